package notedetails

import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import bindings.NoteItemBinding
import com.melsanor.apputils.recyclerview.q_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.notedetails.OcrInputEditText
import com.quaranix.postit.models.Note
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import text.TextChangeWatcher
import ui.ViewHolderCallback

/**
 * Holder for one note page. It is its own CoroutineScope by borrowing the given scope's context,
 * so its jobs end when that scope is cancelled.
 */
class NoteItemViewHolder(
    binding: NoteItemBinding,
    val scope: CoroutineScope,
    listener: NoteDetailsFragment,
    val viewModel: NoteDetailsViewModel
) : q_2(binding.rootView as ConstraintLayout), CoroutineScope {
    /**
     * boundNote is cleared on recycle while note is lateinit and kept, so note must be read only
     * while a note is bound.
     */
    var boundNote: Note? = null
    var isBound: Boolean = false
    var isExpanded: Boolean = false
    lateinit var note: NoteDetailsNote
    var loadJob: Job? = null
    val listener: NoteItemListener = listener
    val root: ConstraintLayout = binding.rootView as ConstraintLayout
    val image: GrowingSquareImageView = binding.image as GrowingSquareImageView
    val ocrInput: OcrInputEditText = binding.ocrInput as OcrInputEditText
    val progressBar: ProgressBar = binding.progressBar as ProgressBar
    val primaryButton: MaterialButton = binding.primaryButton as MaterialButton
    val secondaryButton: MaterialButton = binding.secondaryButton as MaterialButton
    /**
     * One set animates layout moves and fades of the same views when the constraint set is
     * applied. setOrdering(0) runs both transitions together rather than one after the other.
     */
    val transitionSet: TransitionSet = TransitionSet().apply {
        setOrdering(0)
        addTransition(ChangeBounds().apply {
            targets.add(secondaryButton)
            targets.add(image)
            targets.add(ocrInput)
        })
        addTransition(Fade().apply {
            targets.add(secondaryButton)
            targets.add(ocrInput)
            targets.add(progressBar)
            targets.add(primaryButton)
        })
    }
    /**
     * A damping ratio of 0.625 is below 1, so the image overshoots slightly and settles; stiffness
     * 800 makes it settle quickly.
     */
    val springAnimation: SpringAnimation = SpringAnimation(image, ImageSpringProperty).setSpring(
        SpringForce().setDampingRatio(0.625f).setStiffness(800.0f)
    )
    /**
     * Cloned from the inflated layout, so it starts as the layout's own constraints.
     */
    val constraintSet: ConstraintSet = ConstraintSet().apply {
        clone(root)
    }
    /**
     * Not thread safe, so these must only be touched on the main thread.
     */
    val primaryLazy = lazy(LazyThreadSafetyMode.NONE, NoteItemLazyInit(this, 0))
    val secondaryLazy = lazy(LazyThreadSafetyMode.NONE, NoteItemLazyInit(this, 1))

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Ending running animations first lets the holder be reused at once; returning true tells the
     * list to recycle it anyway.
     */
    override fun onFailedToRecycle(): Boolean {
        TransitionManager.endTransitions(root)
        springAnimation.m()
        ocrInput.jumpDrawablesToCurrentState()
        return true
    }

    override fun onRecycled() {
        // The pending load is cancelled before the image is cleared, so a late result cannot set a
        // bitmap on a holder that now shows another note.
        loadJob?.cancel(null)
        loadJob = null
        boundNote = null
        image.setImageDrawable(null)
        springAnimation.m()
        isExpanded = false
        ocrInput.jumpDrawablesToCurrentState()
        TransitionManager.endTransitions(root)
    }

    /**
     * The click listeners take the scope so their work runs under the holder's scope.
     */
    init {
        h4_2.e(root, ViewHolderCallback(1, this))
        image.setOnClickListener(NoteItemClickListener(this, scope, 0))
        ocrInput.setOnFocusChangeListener(OcrFocusListener(this, 0, scope))
        ocrInput.setOnClickListener(NoteItemClickListener(this, scope, 1))
        primaryButton.setOnClickListener(NoteItemClickListener(this, scope, 2))
        secondaryButton.setOnClickListener(NoteItemClickListener(this, scope, 3))
        secondaryButton.setOnLongClickListener(ButtonLongClickListener(root, secondaryButton))
        secondaryButton.setOnTouchListener(ButtonTouchListener(root, secondaryButton))
        ocrInput.addTextChangedListener(TextChangeWatcher(1, this))
    }
}
