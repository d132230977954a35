/*
 * Base for widget broadcast receivers that hands every broadcast to a WidgetProviderDelegate,
 * which turns the provider callbacks into calls to the suspend handlers below; subclasses must
 * handle updates and deletions, while option and state changes default to doing nothing.
 */
package com.quaranix.postit.feature.widget.common

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

abstract class BaseWidgetReceiver : BroadcastReceiver() {
    val delegate = WidgetProviderDelegate(this)

    override fun onReceive(context: Context, intent: Intent) {
        delegate.onReceive(context, intent)
    }

    abstract suspend fun onWidgetsUpdated(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    )

    open suspend fun onWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) = Unit

    abstract suspend fun onWidgetsDeleted(
        appWidgetIds: IntArray
    )

    /**
     * Called for both the enabled and the disabled broadcast, with nothing telling which of the
     * two occurred.
     */
    open suspend fun onWidgetStateChanged(context: Context) = Unit
}
