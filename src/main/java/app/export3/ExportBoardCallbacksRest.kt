package app.export3

// The rest of ExportBoardCallbacks: the results of the Trello and Lucid export screens (kinds 2
// and 4), whose result types (TrelloLinkResult, LucidExportResult) are not in the build; the
// Miro screen's (kind 3, ExportStatus, SharingScope = ExportObject) is in ExportBoardCallbacks.
// Not in the build (excluded.txt).

/*
            2 -> {
                val trelloResult = result as TrelloLinkResult
                when (trelloResult) {
                    // Cancelling the external share leaves the screen open and tracks nothing.
                    TrelloLinkResult.Cancelled -> {}
                    TrelloLinkResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeTrello", null)
                        fragment.finishShare()
                    }
                }
            }
            else -> {
                val lucidResult = result as LucidExportResult
                when (lucidResult) {
                    LucidExportResult.Cancelled -> {}
                    LucidExportResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeLucid", null)
                        fragment.finishShare()
                    }
                }
            }
*/
