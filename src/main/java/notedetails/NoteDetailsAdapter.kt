package notedetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import databinding.NoteDetailsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.geo.SyncId
import util.MathUtils

/**
 * Binds note details items; the OCR fields shown depend on ocrEnabled, selectedIndex and each
 * note's ocrState.
 */
internal class NoteDetailsAdapter(
        context: Context,
        private val scope: CoroutineScope,
        private val fragment: NoteDetailsFragment,
        private val viewModel: NoteDetailsViewModel
) : BaseRecyclerAdapter(context) {

    var notes: List<NoteDetailsNote> = emptyList()

    // Adapter positions of the notes, keyed by note uuid
    private val positionsByUuid = r.e_2<SyncId, Int>(0, 0)

    /**
     * Returns null for a uuid that has no recorded position.
     */
    fun getPositionByUuid(uuid: SyncId): Int? = positionsByUuid.getOrDefault(uuid, null)

    /**
     * Null when the uuid is unknown; a recorded position beyond the current notes list would
     * throw.
     */
    fun getItemByUuid(uuid: SyncId) = getPositionByUuid(uuid)?.let { notes[it] }

    var currentHolder: OcrRetryAction? = null

    var ocrEnabled = true
    var selectedIndex = 0
    var focusedUuid: SyncId? = null

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_note_details, parent, false)
        return NoteItemViewHolder(NoteDetailsBinding.bind(view), scope, fragment, viewModel, )
    }

    override fun getItemCount() = notes.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as NoteItemViewHolder
        val note = notes[position]
        val showOcr = ocrEnabled
        val selected = selectedIndex
        val onImageLoaded = { fragment.onNoteImageLoaded(note) }
        val root = holder.root
        val imageView = holder.imageView
        val ocrInput = holder.ocrInput
        val displayText = note.displayText
        val image = note.image
        val uuid = note.uuid
        val mode = note.ocrState
        // Layout changes are only animated when the same note is bound again
        val animate = holder.note != null && holder.requireNote().uuid == uuid && holder.isAttached
        holder.note = note
        if (animate) {
            c5.l0_2.a(root, holder.layoutTransition)
        }
        // Any selectedIndex above zero counts as editing; zero or a negative value shows the
        // preview layout.
        val isEditing = selected > 0
        val constraintSet: o2.k_2
        if (!showOcr) {
            constraintSet = holder.withoutOcrConstraints.value
        } else if (isEditing) {
            constraintSet = holder.editingConstraints.value
            // The selected index is written into the editing constraint of the ocr input.
            constraintSet.f(ocrInput.id).d.F = selected
            if (mode != DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                // While editing, the input stays visible only for notes whose text is editable.
                constraintSet.f(ocrInput.id).b.a = View.GONE
            }
        } else {
            constraintSet = holder.defaultConstraints
            // Display modes are matched by their declaration order
            constraintSet.f(ocrInput.id).b.a = when (mode.ordinal) {
                0, 1 -> View.GONE
                2, 3 -> View.VISIBLE
                else -> throw NoWhenBranchMatchedException()
            }
            constraintSet.f(holder.ocrProgress.id).b.a = when (mode.ordinal) {
                0 -> View.GONE
                1 -> View.VISIBLE
                2, 3 -> View.GONE
                else -> throw NoWhenBranchMatchedException()
            }
            constraintSet.f(holder.ocrButton.id).b.a = when (mode.ordinal) {
                0 -> View.VISIBLE
                1, 2, 3 -> View.GONE
                else -> throw NoWhenBranchMatchedException()
            }
            val retryId = holder.retryOcrButton.id
            val retryVisibility = if (mode == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                val ocrText = note.ocrText
                if (ocrText == null || ocrText.length == 0) {
                    // Retry shows for an empty OCR text after fewer than two attempts (null counts
                    // as zero), or whenever no OCR result exists.
                    if ((note.ocrAttempts ?: 0) < 2 || !note.hasOcrResult) View.VISIBLE else View.GONE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
            constraintSet.f(retryId).b.a = retryVisibility
        }
        // Applying the constraint set may reset the rotation, so it is saved and restored around
        // the call.
        val rotation = imageView.rotation
        constraintSet.a(root)
        imageView.rotation = rotation
        val snapped = MathUtils.roundToStep(Math.toDegrees(note.rotation).toFloat(), 90f)
        // Rotation snaps to quarter turns; 180 becomes 179.9 so the spring keeps a set turning
        // direction, e.g. 3.2 rad gives 180 then 179.9.
        val targetRotation = MathUtils.normalizeDegrees(if (snapped == 180f) 179.9f else snapped)
        val spring = holder.rotationSpring
        val force = spring.u
        val currentRotation = force.i.toFloat()
        if (targetRotation != currentRotation) {
            // Without animation, and with the spring flag unset, the spring value and view are set
            // directly instead of animating.
            if (!animate && !spring.f) {
                force.i = targetRotation.toDouble()
                imageView.rotation = targetRotation
            } else {
                val delta = MathUtils.normalizeDegrees(currentRotation) - targetRotation
                val fullTurn = 360f
                // The spring target stays within one turn of the current angle, e.g. current 0,
                // target 270: delta -270, (90) % 360 = 90, target -90.
                spring.l(currentRotation - (delta + fullTurn) % fullTurn)
            }
        }
        val isPreview = !isEditing
        if (ocrInput.isPreview != isPreview) {
            ocrInput.isPreview = isPreview
            ocrInput.drawableStateChanged()
        }
        imageView.transitionName = uuid.toString()
        val size = note.content.size
        imageView.setAspectRatio(size.width / size.height)
        // The image is reloaded only when it changes, and the previous load is cancelled after the
        // new one starts, so the latest image wins.
        if (holder.boundImage != image) {
            holder.boundImage = image
            val job = holder.launch { holder.loadImage(note, onImageLoaded) }
            holder.imageJob?.cancel(null)
            holder.imageJob = job
        }
        if (mode == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
            ocrInput.isFocusableInTouchMode = true
        } else {
            ocrInput.isFocusable = false
            ocrInput.clearFocus()
        }
        // Text edited by the user is kept; otherwise the note's text replaces the field only when
        // the contents differ.
        if (!holder.isTextEdited && !(displayText != null && displayText.contentEquals(ocrInput.text))) {
            ocrInput.setText(displayText)
            if (ocrInput.isFocused) {
                // Keeps the caret at the end after replacing the text of a focused field.
                ocrInput.setSelection(ocrInput.text.length)
            }
        }
        holder.itemView.tag = uuid
    }

}
