/*
 * Turns favorite note items into list rows that show a board name, a rotated image and text, and
 * sends a tap on a row to the picker actions with that row's uuid. Each holder is built from one
 * inflated layout whose four views are looked up by id. Binding then starts an image load in the
 * holder's scope and keeps one tracked load job per holder, so a recycled row's earlier load is
 * cancelled.
 */
package app.board3

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.support.AppUtils
import app.sync.ImageRepository
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MultiViewBinding
import androidx.viewbinding.ViewBindings.findChildViewById
import com.melsanor.apputils.recyclerview.DiffItemAdapter
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.GrowingSquareImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FavoriteNotesAdapter(
    context: Context,
    private val scope: CoroutineScope,
    private val imageRepository: ImageRepository,
    private val pickerActions: FavoritePickerActions
) : DiffItemAdapter(context) {

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = inflater.inflate(R.layout.item_widget_note_favorites, parent, false)
        // id always holds the view currently being looked up, so the exception after the nested
        // checks names the first missing view.
        var id = R.id.board_name
        val boardName = findChildViewById(view, R.id.board_name) as TextView?
        if (boardName != null) {
            id = R.id.image
            val image = findChildViewById(view, R.id.image) as GrowingSquareImageView?
            if (image != null) {
                id = R.id.image_container
                if (findChildViewById(view, R.id.image_container) as FrameLayout? != null) {
                    id = R.id.note_text
                    val noteText = findChildViewById(view, R.id.note_text) as TextView?
                    if (noteText != null) {
                        val binding = MultiViewBinding(view as ConstraintLayout, boardName, image, noteText, 1)
                        // A tap picks the note shown at the tapped position.
                        return NoteViewHolder(scope, imageRepository, binding) { position ->
                            pickerActions((getItem(position) as FavoriteNoteItem).uuid)
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as NoteViewHolder
        with(getItem(position) as FavoriteNoteItem) {
            holder.noteState = uuid
            val bindings = holder.binding
            val imageView = bindings.secondaryView as GrowingSquareImageView
            val tv = bindings.tertiaryView as TextView
            // Clears the old drawable first, so a recycled row shows no image until the new load
            // sets one.
            imageView.setImageDrawable(null)
            val job = holder.scope.launch { holder.loadImage(this@with) }
            // Cancel the previous image load when a new one replaces it
            if (job != holder.boundJob) {
                holder.boundJob?.cancel()
            }
            holder.boundJob = job
            // Rotation is treated as radians and converted to degrees, then passed to roundToStep
            // with a 90 degree step; for example, a rotation of pi/2 becomes 90.0 before rounding.
            imageView.rotation = AppUtils.roundToStep(Math.toDegrees(rotation.toDouble()).toFloat(), 90f)
            // The image's aspect ratio is the size class width divided by its height.
            imageView.aspectRatio = sizeClass.size.width / sizeClass.size.height

            // Null or blank text falls back to a generic note label, so a recycled row never keeps
            // a previous note's text.
            if (!text.isNullOrBlank()) {
                tv.text = text
            } else {
                tv.setText(R.string.noteWidget_note_label)
            }
            (bindings.primaryView as TextView).text = this.boardName
        }
    }
}
