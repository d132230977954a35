package com.quaranix.postit.feature.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import org.robolectric.Shadows.shadowOf

/**
 * Sends the launcher's update for [ids] to [provider]. Robolectric hands an explicit broadcast to
 * every receiver of its action, so the other widget providers are unregistered first.
 */
fun sendWidgetUpdate(app: Application, provider: Class<*>, vararg ids: Int) {
    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider))
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    shadowOf(app).getReceiversForIntent(intent).filter { it.javaClass != provider }.forEach { app.unregisterReceiver(it) }
    app.sendBroadcast(intent)
}
