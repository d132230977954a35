/*
 * Wires the open and share buttons in the folder-selection fragment's view to the boards of a
 * finished export. Both click handlers log an analytics event first, then build the same
 * exported-boards intent from the fragment's context. Opening starts that intent and reports
 * completion to the parent export fragment. Sharing sends only the intent's data URI as plain text
 * through a chooser.
 */
package com.quaranix.postit.feature.lucid.export

import android.content.Intent
import android.view.View
import android.widget.Button
import app.analytics.AnalyticsTracker
import com.quaranix.postit.R
import exporting.ExportedBoard
import navigation.createExportedBoardsIntent
import app.navigation.ExportResult

/**
 * Both buttons act on the boards of the finished export; the cast to LucidExportFragment as parent
 * throws otherwise.
 */
internal fun LucidSelectFolderFragment.initShareActionListener(
    view:   View,
    exportedBoards: Collection<ExportedBoard>
) {
    val fragment = this

    view
        .findViewById<Button>(R.id.buttonOpenBoard)
        .setOnClickListener {
            (analytics as AnalyticsTracker).trackLucidBoardOpened()
            // A null context leaves the click doing nothing beyond the analytics event logged.
            val boardViewIntent = fragment.context
                ?.let { createExportedBoardsIntent(it, exportedBoards) }
                ?: return@setOnClickListener

            // Completion is reported only after the board activity starts, and the early return
            // above skips both steps.
            fragment.startActivity(boardViewIntent)
            (fragment.parentFragment as LucidExportFragment).handleLinkResult(ExportResult.COMPLETE)
        }

    view
        .findViewById<Button>(R.id.buttonShareLink)
        .setOnClickListener {
            (analytics as AnalyticsTracker).trackLucidLinkShared()
            // If the context is null or the intent carries no data URI, the chain stops and
            // nothing is shared, though the analytics event is already logged.
            fragment.context
                ?.let { createExportedBoardsIntent(it, exportedBoards) }
                ?.data
                ?.let { boardUri ->
                    val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // The shared text is the URI string of the intent's data. Unlike the open
                        // button, sharing never notifies the parent fragment.
                        putExtra(Intent.EXTRA_TEXT, boardUri.toString())
                    }

                    val chooser = Intent.createChooser(
                        shareIntent,
                        fragment.getString(R.string.lucidExport_shareLucidLink_action)
                    )

                    fragment.startActivity(chooser)
                }
        }
}
