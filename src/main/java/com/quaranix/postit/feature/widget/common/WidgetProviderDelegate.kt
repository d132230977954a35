/*
 * Each AppWidgetProvider callback here follows the same steps: take the receiver's pending result,
 * launch a GlobalScope coroutine on the main dispatcher, call the matching suspend handler and
 * finish the pending result in finally. The receiver passes its broadcasts to this delegate's
 * onReceive, so AppWidgetProvider's own dispatch picks which callback below runs. Enable and
 * disable share one handler, and a restore is split into an update and a delete.
 */
package com.quaranix.postit.feature.widget.common

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Forwards the provider callbacks to the receiver's suspend handlers and keeps the
// broadcast alive until they have finished.
class WidgetProviderDelegate(
    val receiver: BaseWidgetReceiver,
) : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // goAsync is called on the receiver, whose onReceive is still on the stack, and must
        // happen before this callback returns so the broadcast stays open for the coroutine.
        val pendingResult = receiver.goAsync()
        // Main.immediate runs the handler straight away, without a redispatch, when the caller is
        // already on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                receiver.onWidgetOptionsChanged(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    newOptions
                )
            } finally {
                // Finishing in finally releases the broadcast even when the handler throws or is
                // cancelled.
                pendingResult.finish()
            }
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val pendingResult = receiver.goAsync()
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                receiver.onWidgetsDeleted(appWidgetIds)
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * Shares onWidgetStateChanged with onEnabled, so the handler gets no hint of which state was
     * entered.
     */
    override fun onDisabled(context: Context) {
        val pendingResult = receiver.goAsync()
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                receiver.onWidgetStateChanged(context)
            } finally {
                pendingResult.finish()
            }
        }
    }

    override fun onEnabled(context: Context) {
        val pendingResult = receiver.goAsync()
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                receiver.onWidgetStateChanged(context)
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * onRestored receives no AppWidgetManager, so one is fetched for the update call.
     */
    override fun onRestored(
        context: Context,
        oldWidgetIds: IntArray,
        newWidgetIds: IntArray,
    ) {
        val pendingResult = receiver.goAsync()
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                // Restored widgets are first updated under their new ids, and only after that
                // finishes are the old ids passed on as deleted.
                receiver.onWidgetsUpdated(
                    context,
                    AppWidgetManager.getInstance(context),
                    newWidgetIds
                )
                receiver.onWidgetsDeleted(oldWidgetIds)
            } finally {
                pendingResult.finish()
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        val pendingResult = receiver.goAsync()
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                receiver.onWidgetsUpdated(
                    context,
                    appWidgetManager,
                    appWidgetIds
                )
            } finally {
                pendingResult.finish()
            }
        }
    }
}
