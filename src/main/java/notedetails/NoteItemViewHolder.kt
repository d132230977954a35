/*
 * Holds and drives the views of one note item in the details list: it wires click, focus, touch
 * and text listeners to the item's views once, loads the note's picture, and animates layout
 * changes between item states. Coroutines launched on the holder run in the scope passed in, since
 * its coroutine context is that scope's. Recycling cancels the load job, clears the bound note and
 * image, collapses the item and ends running transitions and springs, so a reused holder starts
 * from a blank state.
 */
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
import com.quaranix.postit.feature.notedetails.NoteDetailsViewModel
import app.geo.NoteId
import app.ui3.MultiTextWatcher as TextChangeWatcher
import com.melsanor.apputils.recyclerview.RecycleAwareHolder
import com.melsanor.apputils.recyclerview.RecycleFailureAware
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.notedetails.OcrInputEditText
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class NoteItemViewHolder(
    binding: NoteItemBinding,
    val scope: CoroutineScope,
    listener: NoteDetailsFragment,
    val viewModel: NoteDetailsViewModel
) : RecyclerView.ViewHolder(binding.root), RecycleAwareHolder, RecycleFailureAware, CoroutineScope {
    /**
     * Id of the note the holder currently shows; reset to null on recycle.
     */
    var boundNote: NoteId? = null
    var isBound: Boolean = false
    var isExpanded: Boolean = false
    /**
     * Must be assigned before use; reading it, including through requireNote, before any
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var note: NoteDetailsNote
    /**
     * Job of the running load; recycling cancels it and sets it back to null.
     */
    var loadJob: Job? = null
    val listener: NoteDetailsFragment = listener
    val root: ConstraintLayout = binding.root
    val image: GrowingSquareImageView = binding.image
    val ocrInput: OcrInputEditText = binding.ocrInput
    val progressBar: ProgressBar = binding.progressBar
    val primaryButton: MaterialButton = binding.primaryButton
    val secondaryButton: MaterialButton = binding.secondaryButton
    val transitionSet: TransitionSet = TransitionSet().apply {
        // Ordering 0 is ORDERING_TOGETHER, so the bounds changes and fades run at the same time;
        // the secondary button and OCR input are in both, moving and fading at once.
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
     * Springs the image's rotation; a damping ratio of 0.625 is below 1, so it overshoots and
     * settles with a small bounce.
     */
    val springAnimation: SpringAnimation = SpringAnimation(image, androidx.dynamicanimation.animation.DynamicAnimation.ROTATION).setSpring(
        SpringForce().setDampingRatio(0.625f).setStiffness(800.0f)
    )
    val constraintSet: ConstraintSet = ConstraintSet().apply {
        // Captures the root's constraints as they stand when the holder is created.
        clone(root)
    }
    /**
     * NONE skips locking, so these lazies must only be read from one thread.
     */
    val primaryLazy = lazy(LazyThreadSafetyMode.NONE, NoteLayoutFactory(this, 0))
    val secondaryLazy = lazy(LazyThreadSafetyMode.NONE, NoteLayoutFactory(this, 1))

    fun requireNote(): NoteDetailsNote = note

    /** Loads the note's picture at the screen's size; [onLoaded] runs once it shows. */
    suspend fun loadImage(note: NoteDetailsNote, onLoaded: () -> Unit) {
        val metrics = itemView.resources.displayMetrics
        // The bitmap is requested at the display's full pixel width and height; a missing file
        // leaves the image empty and onLoaded still runs, while any other exception skips
        // onLoaded.
        try {
            image.setImageBitmap(viewModel.loadBitmap(note.contentImageUuid, metrics.widthPixels, metrics.heightPixels))
        } catch (e: java.io.FileNotFoundException) {
            image.setImageDrawable(null)
        }
        onLoaded()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onFailedToRecycle(): Boolean {
        // Ends running transitions, the spring and drawable state animations so the views are not
        // left mid-animation.
        TransitionManager.endTransitions(root)
        springAnimation.cancel()
        ocrInput.jumpDrawablesToCurrentState()
        return true
    }

    override fun onRecycled() {
        loadJob?.cancel(null)
        loadJob = null
        boundNote = null
        image.setImageDrawable(null)
        springAnimation.cancel()
        // Resetting isExpanded makes a reused holder start collapsed.
        isExpanded = false
        ocrInput.jumpDrawablesToCurrentState()
        TransitionManager.endTransitions(root)
    }

    init {
        // Listeners are built once per holder, with type codes 0 to 3 choosing the image, OCR
        // input, primary and secondary button actions; they receive the holder itself, so they act
        // on whatever note is bound when triggered.
        image.setOnClickListener(NoteDetailsClickListener(this, scope, 0))
        ocrInput.setOnFocusChangeListener(NoteDetailsFocusListener(this, 0, scope))
        ocrInput.setOnClickListener(NoteDetailsClickListener(this, scope, 1))
        primaryButton.setOnClickListener(NoteDetailsClickListener(this, scope, 2))
        secondaryButton.setOnClickListener(NoteDetailsClickListener(this, scope, 3))
        secondaryButton.setOnLongClickListener(OcrRetryLongClickListener(root, secondaryButton))
        secondaryButton.setOnTouchListener(OcrRetryTouchListener(root, secondaryButton))
        ocrInput.addTextChangedListener(TextChangeWatcher(1, this))
    }
}
