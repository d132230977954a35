package com.quaranix.postit.feature.lucid.export

import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.widget.Button
import com.quaranix.postit.R
import app.flow.ExportDone
import app.flow.ExportState
import intents.boardIntent
import app.navigation.ExportResult

/**
 * Both buttons assume the export already finished: the casts to ExportDone and to
 * LucidExportFragment as parent throw otherwise.
 */
private fun LucidSelectFolderFragment.initShareActionListener(
    view:   View,
    source: ExportState
) {
    val fragment = this

    view
        .findViewById<Button>(R.id.buttonOpenBoard)
        .setOnClickListener {
            analytics.track { logEvent("Sharing-Lucid-BoardOpened", emptyMap()) }
            // A null context or null board intent leaves the click doing nothing beyond the
            // analytics event already logged.
            val boardViewIntent = (fragment.context as ContextWrapper?)
                ?.boardIntent((source as ExportDone).exportedBoards)
                ?: return@setOnClickListener

            // The result is reported only after the board activity is launched, never when no
            // intent could be built.
            fragment.startActivity(boardViewIntent)
            (fragment.parentFragment as LucidExportFragment).handleLinkResult(ExportResult.COMPLETE)
        }

    view
        .findViewById<Button>(R.id.buttonShareLink)
        .setOnClickListener {
            analytics.track { logEvent("Sharing-Lucid-LinkShared", emptyMap()) }
            (fragment.context as ContextWrapper?)
                ?.boardIntent((source as ExportDone).exportedBoards)
                ?.data
                ?.let { boardUri ->
                    val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // Only the board intent's data URI is shared as plain text; an intent with
                        // no data shares nothing.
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
