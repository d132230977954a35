package com.quaranix.postit.feature.capturedetails

import actions.ViewActions
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.Lifecycle
import androidx.transition.Slide
import androidx.transition.TransitionSet
import boards.BoardSelectionRouting
import app.capture.detail.AlphaUpdateListener
import app.capture.detail.CaptureDetailsActionHandler
import app.capture.detail.CaptureDetailsPresenter
import app.capture.detail.CaptureDetailsSupplier
import capturedetail.EditingNoteState
import capturedetail.ManualAssistLike
import app.capture.detail.ScrollChangeListener
import clicks.LifecycleClickListener
import com.melsanor.apputils.appcompat.mvp.LifecyclePresenterObserver
import com.melsanor.apputils.appcompat.ui.LazyProperty
import com.google.android.material.transition.MaterialContainerTransform
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.contracts.CaptureDetailsContract
import com.quaranix.postit.feature.capturedetails.databinding.FragmentCapturedetailsBinding
import app.ui2.ActionResult
import commonui.AlertDialogConfig
import app.ui2.DialogResultCode
import commonui.navigateBack
import commonui.registerExportLauncher
import contracts.CaptureDetailsArgs
import dialogresults.dialogResultListener
import dialogs.contractDialog
import dialogs.withDialog
import insets.InsetsHelper
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import navigation.deliverResult
import navigation.getArgs
import routing.CaptureDetailsNavigation
import shape.ElevationDrawable
import uiutils.setupBackNavigation
import uiutils.setupMenu
import uiutils.show

class CaptureDetailsFragment : Hilt_CaptureDetailsFragment(), ManualAssistLike {
    val binding by BaseFragment.viewBinding(this, FragmentCapturedetailsBinding::bind)
    /**
     * The enter transition waits for both of these signals, as well as for its 500 ms postpone
     * limit to run out.
     */
    val imageReady = CompletableDeferred<Unit>()
    val layoutReady = CompletableDeferred<Unit>()
    val exportLauncher = registerExportLauncher(this::exportActivityResultContract)
    val confirmCaptureDeleteDialog =
        dialogResultListener("dialog:confirmCaptureDeletion", CaptureDetailsActionHandler(this, 0))
            .withDialog(AlertDialogConfig().apply {
                title(R.string.captureDetails_confirmDeleteCapture_title)
                message(R.string.captureDetails_confirmDeleteCapture_text)
                negativeButtonRes = R.string.captureDetails_createNewBoard_action
                negativeButtonText = null
                positiveButton(R.string.captureDetails_delete_action)
            })
    val confirmNoteDeleteDialog =
        dialogResultListener("dialog:confirmNoteDeletion", CaptureDetailsActionHandler(this, 1))
            .withDialog(AlertDialogConfig().apply {
                title(R.string.captureDetails_confirmDeleteNote_title)
                message(R.string.captureDetails_confirmDeleteNote_text)
                positiveButton(R.string.captureDetails_delete_action)
            })
    /**
     * This dialog's title uses the "delete last note in group" key, so it differs from the plain
     * note-deletion dialog.
     */
    val confirmDeleteLastNoteDialog = contractDialog(
        "dialog:confirmDeleteLastNoteInGroupTitle",
        CaptureDetailsSupplier(this, 0),
        CaptureDetailsActionHandler(this, 2)
    )
    /**
     * A positive answer calls the base commitCorners directly. Calling the override here would
     * find the same unsaved edits and show this dialog again.
     */
    val discardEditsDialog =
        dialogResultListener("dialog:confirmDiscardNoteEdits") { result: ActionResult ->
            if (result.action == DialogResultCode.POSITIVE) {
                super.commitCorners()
            }
        }.withDialog(AlertDialogConfig().apply {
            title(R.string.captureDetails_discardDigitalEdits_title)
            message(R.string.captureDetails_discardDigitalEdits_text)
            positiveButton(R.string.captureDetails_confirmAndDiscard_action)
        })
    /**
     * The result is built lazily, so it reflects the state at the moment it is first read in
     * onDestroy.
     */
    val result: CaptureDetailsContract.Result by LazyProperty(3, CaptureDetailsSupplier(this, 1))

    override val rotateButton: ImageButton
        get() = binding.rotate

    override val canvasView: CanvasView
        get() = binding.canvasView

    override val confirmButton: ImageButton
        get() = binding.confirm

    override val exitButton: ImageButton
        get() = binding.exitEditAction

    override fun createTransition(): TransitionSet {
        val set = super.createTransition()

        set.addTransition(Slide(Gravity.TOP).apply { addTarget(binding.appBar) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.title) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.content) })
        set.addTransition(Slide(Gravity.BOTTOM).apply { addTarget(binding.bottomBar) })

        return set
    }

    /**
     * While editing, only the bottom bar and, when confirmEnabled is set, the confirm button
     * remain visible. The surrounding chrome is hidden but keeps its layout space.
     */
    override fun updateDeleteVisibility() {
        controls.panel.visibility = View.INVISIBLE
        confirmButton.visibility = if (confirmEnabled) View.VISIBLE else View.GONE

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

        binding.bottomBar.visibility = View.INVISIBLE
    }

    override fun close() {
        navigateBack()
    }

    /**
     * The result is delivered only when the fragment is really leaving, not when it is destroyed
     * for a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (isRemoving) {
            deliverResult(result)
        }
    }

    override lateinit var presenter: CaptureDetailsPresenter

    lateinit var router: CaptureDetailsNavigation

    lateinit var deepLinks: BoardSelectionRouting

    /**
     * The presenter is a lateinit field set by inject in onAttach, which runs before onCreate, so
     * it is initialised by the time it is read here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(LifecyclePresenterObserver(presenter, this, savedStateRegistry))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transition starts when both the image and the layout are ready, or after 500 ms at
        // the latest, so a slow load cannot stall navigation indefinitely.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)
        viewCreatedScope.launch {
            imageReady.await()
            layoutReady.await()
            startPostponedEnterTransition()
        }

        // A shared-element container transform is used when the caller asked for a transition, and
        // a Z-axis shared-axis transition otherwise.
        if (getArgs<CaptureDetailsArgs>().transition) {
            sharedElementEnterTransition = MaterialContainerTransform().apply {
                fadeMode = MaterialContainerTransform.FADE_MODE_CROSS
                duration = 400
            }
        } else {
            enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
            returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        }

        setCaptureId(getArgs<CaptureDetailsArgs>().uuid)
        // The transition name is the capture uuid, so it must match the name the source view used
        // for the container transform to pair them.
        view.transitionName = getArgs<CaptureDetailsArgs>().uuid.toString()

        // Without a shared element, the whole view animates as one unit under the shared-axis
        // transition.
        if (!getArgs<CaptureDetailsArgs>().transition) {
            (view as ViewGroup).isTransitionGroup = true
        }

        val elevationBoosted = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            view.resources.displayMetrics
        )

        // Both backgrounds start at zero elevation. The update listeners keep the drawables in
        // step with the elevation animators while scrolling.
        val contentBackground = ElevationDrawable.create(binding.content.context, 0f)
        binding.content.background = contentBackground

        val bottomBarBackground = ElevationDrawable.create(binding.content.context, 0f)
        binding.bottomBar.background = bottomBarBackground

        val contentElevationAnim = ObjectAnimator.ofFloat(
            binding.content, "elevation", elevationBoosted
        )
        contentElevationAnim.addUpdateListener(AlphaUpdateListener(contentBackground, 0))
        val bottomElevationAnim = ObjectAnimator.ofFloat(
            binding.bottomBar, "elevation", elevationBoosted
        )
        bottomElevationAnim.addUpdateListener(AlphaUpdateListener(bottomBarBackground, 1))
        // Shared by the scroll listener to track whether the bars are currently lifted, so the
        // animators run only when that state changes.
        val liftedState = Ref.BooleanRef()

        if (binding.appBar.isLiftOnScroll) {
            canvasView.setOnScrollChangeListener(
                ScrollChangeListener(this, liftedState, contentElevationAnim, bottomElevationAnim, elevationBoosted)
            )
        }

        InsetsHelper.applyPadding(binding.appBar, 191, false)
        InsetsHelper.applyPadding(binding.canvasView, 175, false)
        InsetsHelper.applyPadding(binding.content, 239, false)
        InsetsHelper.applyPadding(binding.bottomBar, 239, false)
        InsetsHelper.applyMargins(binding.title, 175)

        binding.toolbar.setupBackNavigation()
        binding.toolbar.setupMenu(R.menu.capturedetails, CaptureDetailsActionHandler(this, 4))

        viewCreatedScope.launch {
            presenter.observeView(this@CaptureDetailsFragment)
        }

        val deleteAction = view.findViewById<View>(R.id.action_delete)
        val viewLifecycle = viewLifecycleOwner.lifecycle
        val deleteClick = ViewActions(deleteAction, this, 11)
        // Clicks are only handled while the view lifecycle is at least started
        deleteAction.setOnClickListener(LifecycleClickListener(viewLifecycle, Lifecycle.State.STARTED, deleteClick))
    }

    /**
     * Only the note currently being edited is checked. A null noteId, when not editing, matches
     * only if editedNoteIds contains null.
     */
    override fun commitCorners() {
        val presenter = presenter
        val editedNoteIds = presenter.editedNoteIds
        val state = presenter.state
        val editingState = if (state is EditingNoteState) state else null

        // The note being edited has unsaved edits, so ask before discarding them
        if (editedNoteIds.contains(editingState?.noteId)) {
            discardEditsDialog.show()
            return
        }

        super.commitCorners()
    }
}
