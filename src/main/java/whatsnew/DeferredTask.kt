/*
 * A no-argument task whose action depends on kind. Kind 0 tells a WhatsNewAdapter that the row at
 * position changed. Any other kind builds a PendingIntent that opens the note widget configuration
 * screen, with position used as the widget id.
 */
package whatsnew

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import app.notewidget.NoteWidgetUpdater
import app.shape.IntentUtils
import com.quaranix.postit.feature.widget.note.NoteWidgetConfigActivity

class DeferredTask(private val target: Any, private val position: Int, private val kind: Int) : () -> Any {
    override operator fun invoke(): Any = when (this.kind) {
        0 -> (this.target as WhatsNewAdapter).notifyItemChanged(this.position)
        else -> { val updater=this.target as NoteWidgetUpdater
            // Every intent uses request code 0. The data URI carries the widget id, so intents for
            // different widgets still get distinct PendingIntents.
            IntentUtils.prepare(Intent(updater.context, NoteWidgetConfigActivity::class.java).setData(Uri.fromParts("post-it", "pick/note/${this.position}", null)).putExtra("appWidgetId", this.position)).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).let { PendingIntent.getActivity(updater.context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) } }
    }
}
