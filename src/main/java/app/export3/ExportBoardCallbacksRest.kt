package app.export3

// The rest of ExportBoardCallbacks: the result of the Trello export screen (kind 2), whose result
// type (TrelloLinkResult) is not in the build; the Miro (kind 3) and Lucid (kind 4) results are in
// ExportBoardCallbacks. Not in the build (excluded.txt).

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
*/
