package app.export3

import android.view.View
import com.melsanor.apputils.recyclerview.RecyclableViewHolder
import kotlinx.coroutines.Job

/** A row of the export review list; [imageJob] loads the preview of its note(s). */
abstract class ReviewExportViewHolder(itemView: View) : RecyclableViewHolder(itemView) {
    var imageJob: Job? = null
}

/** The review list's header row; its text is set when it is made. */
class AutoHolder(itemView: View) : ReviewExportViewHolder(itemView)
