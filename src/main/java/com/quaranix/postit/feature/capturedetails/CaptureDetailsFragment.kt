/*
 * Shows one capture's picture with the note editing inherited from the manual assist base, and
 * hands the board a navigation result when the screen is removed. The enter transition is
 * postponed until the picture has been loaded and the layout deferred has completed, with a cap of
 * 500 ms. Dialog and menu results go to CaptureDetailsActionHandler, each source with its own
 * code, while committing corners may first ask whether to discard digital edits. Entering edit
 * mode hides the surrounding chrome and shows the bottom bar; leaving it does the reverse. The
 * presenter and the share contract are assigned by the generated base at attach, before onCreate
 * reads the presenter.
 */
package com.quaranix.postit.feature.capturedetails

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.transition.Slide
import androidx.transition.TransitionSet
import app.board.CaptureExport
import app.board.ShareArguments
import app.board.ShareIntentContract
import app.capture.detail.CaptureDetailsActionHandler
import app.capture.detail.CaptureDetailsPresenter
import app.capture.detail.Existing
import app.content.OrientedBitmap
import app.fragment.requireArgs
import app.fragment.resultCallbacks as deliverResult
import app.geo.FolderId
import app.navigation.BoardAction
import app.navigation.CaptureDestination
import app.navigation.HomeDestination
import app.sync.ImageRepository
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.ui2.viewBinding
import app.util2.inflateMenu
import app.util2.show
import com.melsanor.apputils.appcompat.mvp.LifecyclePresenterObserver
import com.google.android.material.transition.MaterialContainerTransform
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.feature.capturedetails.databinding.FragmentCapturedetailsBinding
import dialogresult.dialogContractListener
import fragmentext.asDialog
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import whatsnew.ClickHandler

class CaptureDetailsFragment : Hilt_CaptureDetailsFragment() {
    private val bindingProperty = viewBinding(FragmentCapturedetailsBinding::inflate)
    /**
     * Reads through the delegate on each access instead of keeping its own copy of the binding.
     */
    val binding: FragmentCapturedetailsBinding get() = bindingProperty.getValue(this, ::binding)
    /**
     * Completed by setCaptureId even when no bitmap is loaded, so a missing picture never holds
     * the transition back.
     */
    val imageReady = CompletableDeferred<Unit>()
    /**
     * This class only awaits it; the enter transition needs both deferreds complete.
     */
    val layoutReady = CompletableDeferred<Unit>()

    lateinit var exportActivityResultContract: ShareIntentContract

    /**
     * Given the property reference rather than its value, because the contract is assigned by
     * inject at attach, after this initializer runs. The share result is ignored.
     */
    val exportLauncher = registerContract(::exportActivityResultContract) { }

    val confirmNoteDeleteDialog =
        dialogContractListener("dialog:confirmNoteDeletion") { CaptureDetailsActionHandler(this, 1)(it) }
    val confirmDeleteLastNoteDialog =
        dialogContractListener("dialog:confirmDeleteLastNoteInGroupTitle") { CaptureDetailsActionHandler(this, 2)(it) }
    val discardEditsDialog =
        dialogContractListener("dialog:confirmDiscardNoteEdits") { result: ActionResult? ->
            if (result?.action == DialogResultCode.POSITIVE) {
                // Calls the base version directly; going through this class's override would find
                // the same edits and show the dialog again.
                super.commitCorners()
            }
        }

    /**
     * What the board is told when this screen closes: the notes added to a group, or nothing to
     * do (going home) when none were added or the capture lost all its notes.
     */
    var navigationResult: BoardAction = HomeDestination

    override val rotateButton: ImageButton
        get() = binding.rotate

    override val canvasView: CanvasView
        get() = binding.canvasView

    override val confirmButton: ImageButton
        get() = binding.confirm

    override val exitButton: ImageButton
        get() = binding.exitEditAction

    override val editPresenter: CaptureDetailsPresenter
        get() = presenter

    /**
     * The base transition is kept, and slides are added: the app bar from the top, the title,
     * content and bottom bar from the bottom.
     */
    override fun createTransition(): TransitionSet {
        val set = super.createTransition()

        set.addTransition(Slide(Gravity.TOP).apply { addTarget(binding.appBar) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.title) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.content) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.bottomBar) })

        return set
    }

    /**
     * While editing, only the bottom bar remains visible, with its delete action when the edited
     * note can be deleted. The surrounding chrome is hidden but keeps its layout space.
     */
    override fun updateDeleteVisibility() {
        confirmButton.visibility = if (canDeleteNote) View.VISIBLE else View.GONE

        binding.appBar.visibility = View.INVISIBLE
        binding.content.visibility = View.INVISIBLE
        binding.title.visibility = View.INVISIBLE
        binding.bottomBar.visibility = View.VISIBLE
    }

    override fun exitEditMode() {
        super.exitEditMode()

        binding.appBar.visibility = View.VISIBLE
        binding.content.visibility = View.VISIBLE
        binding.title.visibility = View.VISIBLE

        // INVISIBLE rather than GONE keeps the bar's space, so switching modes does not shift the
        // layout.
        binding.bottomBar.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()

        // isRemoving is true only when the fragment is really leaving, not when it is recreated,
        // so the board gets the result once.
        if (isRemoving) {
            deliverResult(navigationResult)
        }
    }

    lateinit var presenter: CaptureDetailsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is already set here because inject runs in onAttach, before onCreate;
        // earlier access would throw on the lateinit.
        lifecycle.addObserver(LifecyclePresenterObserver(presenter, this, savedStateRegistry))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transition starts when both deferreds complete, or after 500 ms at most.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)
        viewCreatedScope.launch {
            imageReady.await()
            layoutReady.await()
            startPostponedEnterTransition()
        }

        // With the transition flag the view morphs from the shared element with a cross fade;
        // otherwise it enters and returns along the Z axis.
        if (requireArgs<CaptureDestination>().transition) {
            sharedElementEnterTransition = MaterialContainerTransform().apply {
                fadeMode = MaterialContainerTransform.FADE_MODE_CROSS
                duration = 400
            }
        } else {
            enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
            returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        }

        setCaptureId(requireArgs<CaptureDestination>().captureUuid)
        // Named after the capture uuid, the same value used to match the shared element.
        view.transitionName = requireArgs<CaptureDestination>().captureUuid.toString()

        if (!requireArgs<CaptureDestination>().transition) {
            (view as ViewGroup).isTransitionGroup = true
        }

        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        // Menu clicks go to the action handler with its own code, whose result is cast to Boolean.
        binding.toolbar.inflateMenu(R.menu.capturedetails) { CaptureDetailsActionHandler(this, 4)(it) as Boolean }

        // The presenter may have loaded the capture before this view existed.
        presenter.updateHeader()

        val deleteAction = view.findViewById<View>(R.id.action_delete)
        val viewLifecycle = viewLifecycleOwner.lifecycle
        // Clicks are only handled while the view lifecycle is at least started
        deleteAction.setOnClickListener(ClickHandler(viewLifecycle, Lifecycle.State.STARTED) { presenter.reset() })
    }

    /** Shows the capture's picture, and lets the enter transition go once it is shown. */
    fun setCaptureId(captureUuid: FolderId) {
        viewCreatedScope.launch {
            // inject assigns an image repository as imageProcessor, so this cast succeeds; a null
            // bitmap leaves the canvas as it was.
            val bitmap = (imageProcessor as ImageRepository).loadUri(captureUuid)
            if (bitmap != null) replaceCapturedImage(OrientedBitmap(bitmap, ExifInterface.ORIENTATION_NORMAL))
            imageReady.complete(Unit)
        }
    }

    /** Shares the capture's picture. */
    fun shareCapture() {
        // Exports this capture by uuid, passing an empty array and null as the other share
        // arguments.
        exportLauncher.launch(ShareArguments(CaptureExport(requireArgs<CaptureDestination>().captureUuid), emptyArray(), null))
    }

    /**
     * Only the note currently being edited is checked: when it has digital edits, they would be
     * lost by cutting it out again, so the user is asked first.
     */
    override fun commitCorners() {
        val presenter = presenter
        val editing = (presenter.selection as? Existing)?.uuid
        // editing is null when the selection is not an existing note; missing details or notes
        // give false through the comparison with true.
        val hasEdits = presenter.details?.notes?.any { it.uuid == editing && it.hasEdits } == true

        // The note being edited has unsaved edits, so ask before discarding them
        if (hasEdits) {
            asDialog(discardEditsDialog, ImageTextConfig().apply {
                setStartTextRes(R.string.captureDetails_discardDigitalEdits_title)
                setEndTextRes(R.string.captureDetails_discardDigitalEdits_text)
                setTopTextRes(R.string.captureDetails_confirmAndDiscard_action)
                setBottomTextRes(R.string.general_cancel_action)
            }).show()
            return
        }

        super.commitCorners()
    }
}
