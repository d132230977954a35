package app.notewidget

import android.app.PendingIntent
import android.widget.RemoteViews
import com.quaranix.postit.R

/** A widget's error state: a title, a text and an action button that starts [intent]. */
fun widgetErrorLayout(packageName: String, title: String, text: String, action: String, intent: PendingIntent): RemoteViews =
    RemoteViews(packageName, R.layout.widget_generic_error).apply {
        setTextViewText(R.id.error_title, title)
        setTextViewText(R.id.error_text, text)
        setTextViewText(R.id.error_action, action)
        setOnClickPendingIntent(R.id.error_action, intent)
    }
