/*
 * Handles a click on one of two buttons shown after a Miro export, with index choosing the action.
 * Index 0 records an open event, starts the intent built from the exported boards and then reports
 * COMPLETE to the parent MiroExportFragment. Any other index records a share event and sends that
 * same intent's data URI as plain text through a chooser. Both branches return silently when the
 * fragment has no context, after the event has already been recorded.
 */
package com.quaranix.postit.feature.miro.export

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import com.quaranix.postit.R
import app.navigation.ExportStatus
import app.miro.export.DoneState
import exporting.ExportedBoard
import navigation.createExportedBoardsIntent

/**
 * Click handler for the buttons shown once the Miro export is done.
 * [index] 0 opens the exported boards, any other value shares their link.
 */
class MiroExportClickHandler(
  val button: View,
  val fragment: MiroSelectTeamFragment,
  val exportSelection: DoneState,
  val index: Int,
) : (View) -> Unit {
  
  override fun invoke(_ignoredView: View) {
    @Suppress("UNCHECKED_CAST")
    val exportedBoards = exportSelection.exportedBoards as Collection<ExportedBoard>
    when (index) {
      0 -> {
        (fragment.analytics as AnalyticsTracker).trackMiroBoardOpened()
        val context = fragment.context ?: return
        val nextIntent = createExportedBoardsIntent(context, exportedBoards)
        fragment.startActivity(nextIntent)
        (fragment.parentFragment as MiroExportFragment).handleResult(ExportStatus.COMPLETE)
      }
      else -> {
        (fragment.analytics as AnalyticsTracker).trackMiroLinkShared()
        val context = fragment.context ?: return
        // The open intent is built here only for its data URI; if it has none, nothing is shared.
        val data = createExportedBoardsIntent(context, exportedBoards).data ?: return
        val shareIntent = Intent(Intent.ACTION_SEND)
          .setType("text/plain")
          .putExtra(Intent.EXTRA_TEXT, data.toString())
        val chooserIntent = Intent.createChooser(shareIntent, fragment.getString(R.string.miroExport_shareMiroLink_action))
        fragment.startActivity(chooserIntent)
      }
    }
  }
}
