package whatsnew

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import app.notewidget.NoteWidgetUpdater
import app.shape.IntentUtils
import com.quaranix.postit.feature.widget.note.NoteWidgetConfigActivity

/** DeferredTask's kind 1: a PendingIntent for NoteWidgetConfigActivity, position being the widget id. */
internal fun deferredTaskRest(target: Any, position: Int): Any = when (1) {
        else -> { val updater=target as NoteWidgetUpdater
            // The data URI carries the widget id, which keeps the intents for different widgets
            // distinct.
            IntentUtils.prepare(Intent(updater.context, NoteWidgetConfigActivity::class.java).setData(Uri.fromParts("post-it", "pick/note/${position}", null)).putExtra("appWidgetId", position)).addFlags(8388608).addFlags(32768).let { PendingIntent.getActivity(updater.context, 0, it, 201326592) } }
}
