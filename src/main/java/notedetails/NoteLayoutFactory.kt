package notedetails

import com.quaranix.postit.R
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Builds the constraint set of a note details item: the OCR editing layout for kind 0,
 * the layout without OCR for any other kind.
 */
internal class NoteLayoutFactory(
    private val holder: NoteItemViewHolder,
    private val layoutKind: Int
): () -> ConstraintSet {

    /**
     * A new constraint set is built on every call, so callers may change it without touching the
     * sets of other items.
     */
    override fun invoke(): ConstraintSet {
        when (layoutKind) {
            0 -> {
                val constraintSet = ConstraintSet()
                val context = holder.itemView.context
                // Only kind 0 selects the editing layout; every other value, including negative
                // ones, falls through to the layout without OCR.
                constraintSet.clone(context, R.layout.item_note_details_editing_ocr)
                return constraintSet
            }

            else -> {
                val constraintSet = ConstraintSet()
                val context = holder.itemView.context
                constraintSet.clone(context, R.layout.item_note_details_without_ocr)
                return constraintSet
            }
        }
    }
}
