package app.export3

// The rest of ExportBoardCallbacks: the results of the Trello, Miro and Lucid export screens
// (kinds 2 to 4), whose screens and result types (TrelloLinkResult, MiroExportResult,
// LucidExportResult, SharingScope) are not in the build (kind 4, the Lucid screen's ExportResult,
// is in). Not in the build (excluded.txt).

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
            3 -> {
                val miroResult = result as MiroExportResult
                when (miroResult) {
                    MiroExportResult.Cancelled -> {}
                    MiroExportResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeMiro", null)
                        fragment.finishShare()
                    }
                }
            }
*/
