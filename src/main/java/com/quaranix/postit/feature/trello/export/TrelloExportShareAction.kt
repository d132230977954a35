/*
 * Click handler that shares the finished export's Trello boards through a share intent started
 * from the fragment, then sets Arguments.COMPLETE as the navigation result.
 */
package com.quaranix.postit.feature.trello.export

import android.content.ContextWrapper
import android.view.View
import app.trello.export.ExportDoneState
import common.ExportState
import app.navigation.Arguments
import navigation.setNavigationResult
import sharing.createShareIntent

class TrelloExportShareAction(
    private val exportButton: View,
    private val fragment: TrelloExportFragment,
    private val shareInfoProvider: ExportState
) : (View) -> Unit {

    override fun invoke(v: View) {
        // With no context, because the fragment is detached, the click does nothing; the state
        // must be an ExportDoneState or the cast throws.
        fragment.context?.also { context ->
            val shareSubject = (shareInfoProvider as ExportDoneState).trelloBoards
            createShareIntent(context as ContextWrapper, shareSubject).also { intent ->
                fragment.startActivity(intent, null)

                setNavigationResult(fragment, Arguments.COMPLETE)
            }
        }
    }
}
