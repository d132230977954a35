package app.export3

// The rest of ExportBoardResultHandler: the Trello sign-in's result (kind 0), which opens the
// Trello export screen (not in the build). Not in the build (excluded.txt).

/*
            0 -> {
                val authResult = result as BaseAuthResult
                if (authResult is Authenticated) {
                    val args = TrelloArguments(
                        tormeRaUuids = fragment.selectedBoards,
                        token = authResult.token,
                    )
                    fragment.trelloExportScreen.launch(args)
                    return
                }
                // Any auth result other than Authenticated or AuthCanceled fails loudly instead of
                // being ignored.
                if (authResult != AuthCanceled) throw NoWhenBranchMatchedException()
                fragment.analytics.trackTrelloLinking(
                    CanceledState.Canceled,
                    ExportState.Export,
                )
            }
*/
