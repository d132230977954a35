/*
 * Finishes handling of a widget broadcast: for any case index other than 0 it tells the receiver
 * the widget state changed, then finishes any pending result.
 */
package com.quaranix.postit.feature.widget.common

import android.content.BroadcastReceiver
import android.content.Context
import timber.log.Timber

internal class WidgetFinishCoroutine(
  private val caseIndex: Int,
  private val updater: BaseWidgetReceiver,
  private val pendingResult: BroadcastReceiver.PendingResult?,
  private val context: Context
) {
  suspend fun run() {
    try {
      // Case 0 only finishes the pending result.
      if (caseIndex != 0) {
        updater.onWidgetStateChanged(context)
      }
    } finally {
      // An IllegalStateException from finish is only logged, so it cannot escape the finally
      // block.
      try {
        pendingResult?.finish()
      } catch (e: IllegalStateException) {
        Timber.w(e)
      }
    }
  }
}
