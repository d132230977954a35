/*
 * Feeds note details into a RecyclerView. submit replaces the list, rebuilds a uuid-to-position
 * index and rebinds everything, then onBindViewHolder lays out each item. For each bind it picks
 * one of three constraint sets from the ocrEnabled and selectedIndex fields and the note's OCR
 * mode, and applies it, animating only when the holder is rebound to the same note. It then
 * springs the image toward the note's rotation, starts an image load when needed and copies the
 * display text into the input. ocrEnabled and selectedIndex are read only at bind time, so a
 * change shows after the affected items are rebound, as the click listener does with
 * notifyItemRangeChanged.
 */
package notedetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import bindings.NoteItemBinding
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.quaranix.postit.feature.notedetails.NoteDetailsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.geo.SyncId
import app.support.AppUtils.Companion as MathUtils

internal class NoteDetailsAdapter(
        context: Context,
        private val scope: CoroutineScope,
        private val fragment: NoteDetailsFragment,
        private val viewModel: NoteDetailsViewModel
) : BaseRecyclerAdapter(context) {

    /**
     * Replaced by submit. positionsByUuid indexes into this list, so assigning it directly leaves
     * that index stale.
     */
    var notes: List<NoteDetailsNote> = emptyList()

    // Adapter positions of the notes, keyed by note uuid
    private val positionsByUuid = HashMap<SyncId, Int>()

    /**
     * Returns null for a uuid absent from the last submitted list. The positions are valid only
     * for that list.
     */
    fun getPositionByUuid(uuid: SyncId): Int? = positionsByUuid.getOrDefault(uuid, null)

    /**
     * Null when the uuid is unknown; otherwise the note at its recorded position.
     */
    fun getItemByUuid(uuid: SyncId) = getPositionByUuid(uuid)?.let { notes[it] }

    /** Whether a note's text is being edited (the view model's editing state). */
    val isEditing: Boolean get() = viewModel.editingState.value

    /** Shows [newNotes]; the first submission after a start binds at once, later ones rebind what changed. */
    fun submit(newNotes: List<NoteDetailsNote>, isFirstUpdate: Boolean) {
        notes = newNotes
        positionsByUuid.clear()
        // If two notes share a uuid, the later index overwrites the earlier one.
        newNotes.forEachIndexed { index, note -> positionsByUuid[note.uuid] = index }
        // Every item is rebound, whatever actually changed.
        notifyDataSetChanged()
    }


    var ocrEnabled = true
    var selectedIndex = 0
    var focusedUuid: SyncId? = null

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_note_details, parent, false)
        return NoteItemViewHolder(NoteItemBinding.bind(view), scope, fragment, viewModel)
    }

    override fun getItemCount() = notes.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as NoteItemViewHolder
        val note = notes[position]
        val showOcr = ocrEnabled
        val selected = selectedIndex
        val onImageLoaded = { fragment.onNoteImageLoaded(note) }
        val root = holder.root
        val imageView = holder.image
        val ocrInput = holder.ocrInput
        val displayText = note.displayText
        val image = note.contentImageUuid
        val uuid = note.uuid
        val mode = note.ocrState
        // Layout changes are only animated when the same note is bound again
        val animate = holder.boundNote != null && holder.requireNote().uuid == uuid && holder.itemView.isAttachedToWindow
        // This is assigned only after animate is computed, so the comparison above still sees the
        // previously bound note.
        holder.note = note
        if (animate) {
            TransitionManager.beginDelayedTransition(root, holder.transitionSet)
        }
        // A positive selectedIndex selects the editing layout; zero or less uses the holder's own
        // constraintSet.
        val isEditing = selected > 0
        val constraintSet: ConstraintSet
        if (!showOcr) {
            constraintSet = holder.secondaryLazy.value
        } else if (isEditing) {
            constraintSet = holder.primaryLazy.value
            if (mode != DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                constraintSet.setVisibility(ocrInput.id, View.GONE)
            } else {
                constraintSet.setVisibility(ocrInput.id, View.VISIBLE)
            }
        } else {
            constraintSet = holder.constraintSet
            // Display modes are matched by their declaration order
            constraintSet.setVisibility(ocrInput.id, when (mode.ordinal) {
                0, 1 -> View.GONE
                2, 3 -> View.VISIBLE
                else -> throw NoWhenBranchMatchedException()
            })
            // Only ordinal 1 shows the progress bar.
            constraintSet.setVisibility(holder.progressBar.id, when (mode.ordinal) {
                0 -> View.GONE
                1 -> View.VISIBLE
                2, 3 -> View.GONE
                else -> throw NoWhenBranchMatchedException()
            })
            // Only ordinal 0 shows the primary button.
            constraintSet.setVisibility(holder.primaryButton.id, when (mode.ordinal) {
                0 -> View.VISIBLE
                1, 2, 3 -> View.GONE
                else -> throw NoWhenBranchMatchedException()
            })
            val retryId = holder.secondaryButton.id
            // The secondary button shows only in editable mode with null or empty detected text.
            // Even then it needs fewer than two recorded OCR runs (null counts as 0) or an
            // out-of-date OCR. For example, two runs on an up-to-date note keep it hidden.
            val retryVisibility = if (mode == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                val ocrText = note.detectedText
                if (ocrText == null || ocrText.length == 0) {
                    if ((note.ocrRunsCnt ?: 0) < 2 || !note.isOcrUpToDate) View.VISIBLE else View.GONE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
            constraintSet.setVisibility(retryId, retryVisibility)
        }
        // applyTo also writes the transform stored in the constraint set, including rotation, so
        // the current spring-driven rotation is saved first and restored afterwards.
        val rotation = imageView.rotation
        constraintSet.applyTo(root)
        imageView.rotation = rotation
        // note.rotation is in radians. It is converted to degrees and passed to roundToStep with a
        // step of 90, and an exact 180 is replaced by 179.9 before normalizing.
        val snapped = MathUtils.roundToStep(Math.toDegrees(note.rotation.toDouble()).toFloat(), 90f)
        val targetRotation = MathUtils.normalizeDegrees(if (snapped == 180f) 179.9f else snapped)
        val spring = holder.springAnimation
        val force = spring.spring
        val currentRotation = force.finalPosition
        if (targetRotation != currentRotation) {
            // Without animation and with no spring running, the rotation jumps straight to the
            // target.
            if (!animate && !spring.isRunning) {
                force.finalPosition = targetRotation
                imageView.rotation = targetRotation
            } else {
                // Otherwise the spring's final position moves (delta + 360) % 360 below its
                // current value. For example, if normalizeDegrees leaves 270 as is, current 270
                // and target 0 give delta 270 and a final position of 0.
                val delta = MathUtils.normalizeDegrees(currentRotation) - targetRotation
                val fullTurn = 360f
                spring.animateToFinalPosition(currentRotation - (delta + fullTurn) % fullTurn)
            }
        }
        val isPreview = !isEditing
        // The preview flag is the inverse of the editing layout choice; drawable state is
        // refreshed only when the flag actually flips.
        if (ocrInput.isPreview != isPreview) {
            ocrInput.isPreview = isPreview
            ocrInput.drawableStateChanged()
        }
        imageView.transitionName = uuid.toString()
        // A new image load starts only when the holder's boundNote differs from the note's
        // contentImageUuid. The previous job is cancelled after the new one is launched, and
        // loadJob keeps the newest.
        if (holder.boundNote != image) {
            holder.boundNote = image
            val job = holder.launch { holder.loadImage(note, onImageLoaded) }
            holder.loadJob?.cancel(null)
            holder.loadJob = job
        }
        // Only the editable mode lets the field take focus; other modes also drop any focus it
        // still holds.
        if (mode == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
            ocrInput.isFocusableInTouchMode = true
        } else {
            ocrInput.isFocusable = false
            ocrInput.clearFocus()
        }
        // Text is written only while the holder is not flagged isBound and the display text
        // differs from the field; a null display text counts as different. When the field is
        // focused, the cursor then moves to the end.
        if (!holder.isBound && !(displayText != null && displayText.contentEquals(ocrInput.text ?: ""))) {
            ocrInput.setText(displayText)
            if (ocrInput.isFocused) {
                ocrInput.setSelection(ocrInput.text?.length ?: 0)
            }
        }
        holder.itemView.tag = uuid
    }

}
