package com.quaranix.postit.feature.miro.export

import analytics.Analytics
import analytics.PendingTrackerError
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import boards.DrawMode
import com.quaranix.postit.R
import app.navigation.ExportStatus
import miro.BoardsExported
import app.miro.export.DoneState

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
    when (index) {
      0 -> {
        val analytics = fragment.analytics as Analytics
        run track@{
          // Tracking is skipped while analytics is disabled; the board still opens afterwards.
          if (analytics.enabled == false) return@track
          val tracker = analytics.tracker ?: synchronized(analytics.lock) {
            // Enabled is checked again under the lock, since it can change between the first check
            // and taking the lock.
            if (analytics.enabled == false) return@track
            analytics.tracker ?: run {
              // No tracker yet: queue the failure instead of logging the event
              analytics.pending.add(PendingTrackerError(IllegalArgumentException(), 20))
              return@track
            }
          }
          tracker.logEvent("Sharing-Miro-BoardOpened", emptyMap())
        }
        // Without a context nothing is started and the parent is not told the export is complete.
        val context = fragment.context ?: return
        val exportData = (exportSelection as BoardsExported).exportedBoards
        val nextIntent = DrawMode.createBoardIntent(context as ContextWrapper, exportData)
        fragment.startActivity(nextIntent)
        (fragment.parentFragment as MiroExportFragment).handleResult(ExportStatus.COMPLETE)
      }
      else -> {
        val analytics = fragment.analytics as Analytics
        run track@{
          // Same tracking as the open path, with its own pending error code so both cases stay
          // apart.
          if (analytics.enabled == false) return@track
          val tracker = analytics.tracker ?: synchronized(analytics.lock) {
            if (analytics.enabled == false) return@track
            analytics.tracker ?: run {
              // No tracker yet: queue the failure instead of logging the event
              analytics.pending.add(PendingTrackerError(IllegalArgumentException(), 21))
              return@track
            }
          }
          tracker.logEvent("Sharing-Miro-LinkShared", emptyMap())
        }
        val context = fragment.context ?: return
        val data = DrawMode.createBoardIntent(context as ContextWrapper, (exportSelection as BoardsExported).exportedBoards)
          .data ?: return
        val shareIntent = Intent(Intent.ACTION_SEND)
          .setType("text/plain")
          .putExtra(Intent.EXTRA_TEXT, data.toString())
        val chooserIntent = Intent.createChooser(shareIntent, fragment.getString(R.string.miroExport_shareMiroLink_action))
        fragment.startActivity(chooserIntent)
      }
    }
  }
}
