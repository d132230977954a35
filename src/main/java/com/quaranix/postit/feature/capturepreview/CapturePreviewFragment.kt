/*
 * Shows a captured or imported picture with its detected notes outlined, lets the user fix note
 * corners in an edit mode, and then creates a board or a group from it, or retakes or cancels. In
 * onCreate the fragment ties the presenter to its lifecycle, delivers Dismissed to
 * CapturePreviewActivity and, for camera captures, postpones the activity's enter transition until
 * replaceCapturedImage runs. onCreateView reads the display rotation to choose the layout.
 * onViewCreated wires the buttons, the insets listeners and a display listener. The public show*
 * and on* methods update the screen, and the two completion methods deliver a result and finish
 * the activity. Inset and rotation state is kept in fields that the static updateInsetPadding
 * reads to pad the canvas and overlays.
 */
package com.quaranix.postit.feature.capturepreview

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionSet
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.di.AppIntents
import whatsnew.ClickHandler as LifecycleAwareClickListener
import com.melsanor.apputils.appcompat.mvp.LifecyclePresenterObserver
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.common.ui.canvasview.CanvasView
import app.ui2.ImageTextConfig as DialogConfig
import common.InitialMargins
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat
import app.content.ParcelableUuid2 as CreatedGroup
import app.content.ErrorReporter
import androidx.exifinterface.media.ExifInterface
import app.capture4.ErrorState
import app.capture4.IdleState
import app.capture4.ProgressEvent
import app.content.OrientedBitmap
import app.navigation.Closed
import app.navigation.Opened
import app.imaging.DetectedNote
import app.sync.ImageRepository
import kotlinx.coroutines.launch
import com.quaranix.postit.feature.capturepreview.databinding.FragmentCapturepreviewBinding
import app.ui2.DialogEvent
import app.util2.showDialogDefault
import dialogresult.dialogContractListener
import fragmentext.asDialog
import androidx.core.graphics.Insets
import insets.InsetsPaddingHandler
import java.util.Optional
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import app.geo.ItemId as BoardUuid
import app.geo.Quadrilateral
import androidx.activity.addCallback
import app.fragment.LazyDelegate
import app.geo.FolderId as ParentId
import app.navigation.BoardCreated2
import app.navigation.BoardTarget
import app.navigation.Capture
import app.navigation.Decoration as CaptureSource
import app.navigation.CaptureTransitionData
import app.navigation.Dismissed
import app.navigation.GroupCreated
import app.navigation.Import
import app.navigation.ShowBoard
import ocr.screens.OcrOnboardingScreen as OcrOnboardingContract
import preview.AppBarInsetsHandler
import app.capture4.AppBarScrollListener
import app.capture4.BoundsTransition
import app.capture4.CapturePreviewCallback
import app.capture4.CapturePreviewClickHandler
import app.capture4.CapturePreviewDisplayListener
import app.capture4.CapturePreviewPresenter
import app.notes.shape.ManualAssistController
import app.capture4.FixedEpicenterExplode
import app.capture4.FocusChangeHandler
import preview.InsetsListener
import app.capture4.LayoutWatcher
import app.capture4.CapturePreviewTipSuspend
import app.capture4.TouchHandler
import progress.progressDialog
import app.animation2.InitialPadding
import app.animation2.applyWindowInsets
import app.animation2.hideSoftInputMethod

/**
 * The base class owns the note-corner edit mode and reaches this screen's views through the
 * overridden getters below. The overrides of exitEditMode and updateDeleteVisibility swap the app
 * bar and bottom bar with the edit bar.
 */
class CapturePreviewFragment : Hilt_CapturePreviewFragment() {

    /**
     * Injected as Optional, so the fragment can be built even when no implementation is bound.
     */
    @Inject
    internal lateinit var ocrOnboardingContract: Optional<@JvmSuppressWildcards OcrOnboardingContract>

    /**
     * Besides the calls this class makes to it, the presenter also serves as editPresenter, and
     * LifecyclePresenterObserver ties it to the lifecycle and saved state in onCreate.
     */
    @Inject
    lateinit var presenter: CapturePreviewPresenter

    /**
     * Its subtype, Capture or Import, picks the retake label, the shared element setup and the
     * transition name. Its boardUuid decides between group and board creation.
     */
    @Inject
    lateinit var captureSource: CaptureSource

    /**
     * Checked in onCaptureSucceeded. When it is empty, the board is not opened and an
     * IllegalStateException is reported instead.
     */
    @Inject
    lateinit var appIntents: Optional<@JvmSuppressWildcards AppIntents>

    /**
     * Assigned in onCreateView, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentCapturepreviewBinding

    /**
     * Set by showNotes and read again by exitEditMode, which restores the message that edit mode
     * hid.
     */
    var hasNoNotesFound: Boolean = false

    /**
     * Obtained in onAttach. displayListener is registered on it in onViewCreated and unregistered
     * in onDestroyView.
     */
    lateinit var displayManager: DisplayManager

    /**
     * A Surface.ROTATION_* value taken in onCreateView before the layout is chosen, because
     * isReversedLandscape depends on it.
     */
    var rotation = 0

    /**
     * Written to the saved state in onSaveInstanceState and read back in onCreate, so a recreated
     * screen does not prompt again.
     */
    var hasPromptedForLocation: Boolean = false

    /**
     * Taken in onViewCreated before any insets pass. updateInsetPadding adds the canvas padding to
     * these base values, so repeated passes replace the padding rather than stack it.
     */
    lateinit var initialAppBarPadding: InitialPadding

    lateinit var initialHelpMargin: InitialMargins

    lateinit var initialNoNotesFoundMargin: InitialMargins

    /**
     * True only when onCreate ran without saved state, that is, on the first creation and not
     * after a rotation.
     */
    var isFirstLaunch: Boolean = true

    /**
     * Starts empty. updateInsetPadding uses its left and right sides in portrait and all four
     * sides in landscape.
     */
    var windowInsets: Insets = Insets.NONE

    /**
     * Registered in a field initializer, so it runs while the fragment is constructed, before it
     * is created, which the Activity Result API requires.
     */
    val locationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            CapturePreviewCallback(this, 0)(granted)
        }

    /**
     * Launched by requestImportCapture with READ_EXTERNAL_STORAGE. The granted flag goes to the
     * callback variant built with 1.
     */
    val storagePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            CapturePreviewCallback(this, 1)(granted)
        }

    /**
     * The result for the "onboarding:locationPermission" key is routed to the callback built with
     * 2. The config sets the header drawable and three string resources and leaves the config
     * disabled.
     */
    val locationPermissionDialog =
        asDialog(
            dialogContractListener(
                "onboarding:locationPermission",
                CapturePreviewCallback(this, 2),
            ),
            DialogConfig().also { config ->
                config.startIconResId = R.drawable.header_location_dialog
                config.setStartTextRes(R.string.capturePreview_locationPermission_title)
                config.setEndTextRes(R.string.capturePreview_locationPermission_text)
                config.setTopTextRes(R.string.capturePreview_showDialog_action)
                config.enabled = false
            },
        )

    val captureDemoOnboarding =
        dialogContractListener(
            "onboarding:captureDemoForMissingNotes",
            CapturePreviewCallback(this, 3),
        )

    val manualAssistOnboarding =
        dialogContractListener(
            "onboarding:manualAssist",
            CapturePreviewCallback(this, 4),
        )

    /**
     * Cancelling the progress dialog forwards DialogEvent.Canceled to the callback built with 5.
     */
    val importProgressDialog =
        progressDialog(
            "dialog:capturePreview:importProgress",
            R.string.capturePreview_importingImageProgress_label,
        ) { CapturePreviewCallback(this, 5)(DialogEvent.Canceled) }

    /**
     * The dialog is built lazily by the lambda from the listener for
     * "dialog:captureCreationFailed". showCaptureEnabled shows it.
     */
    val captureFailedDialog =
        LazyDelegate(dialogContractListener("dialog:captureCreationFailed")) {
            CapturePreviewClickHandler(this)(it) as app.fragment.FragmentFactory<*, *>
        }

    /**
     * Kept in a field so that the same instance registered in onViewCreated can be unregistered in
     * onDestroyView.
     */
    val displayListener = CapturePreviewDisplayListener(this)

    /**
     * True only for landscape at ROTATION_270. For example, landscape at ROTATION_90 gives false.
     * This decides the layout, the slide edge and which side gets the bar padding.
     */
    val isReversedLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            rotation == Surface.ROTATION_270

    /**
     * Mirrors updateDeleteVisibility. It shows the app bar, the bottom bar and, in landscape only,
     * the help view again.
     */
    override fun exitEditMode() {
        super.exitEditMode()

        binding.appBar.visibility = View.VISIBLE

        binding.bottomBar.visibility = View.VISIBLE

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.help.visibility = View.VISIBLE
        }

        // INVISIBLE rather than GONE, so the edit bar keeps its place in the layout while hidden.
        binding.editBar.visibility = View.INVISIBLE

        binding.noNotesFound.visibility = if (hasNoNotesFound) View.VISIBLE else View.GONE
    }

    override val exitButton: ImageButton
        get() = binding.actionCancelCornerEdit

    override val canvasView: CanvasView
        get() = binding.canvasView

    override val confirmButton: ImageButton
        get() = binding.actionDeleteCorner

    override val rotateButton: ImageButton
        get() = binding.actionSaveCornerEdit

    override val editPresenter: ManualAssistController
        get() = presenter

    /**
     * The bars slide toward the edge they sit on: START in reversed landscape, END in normal
     * landscape, BOTTOM in portrait.
     */
    override fun createTransition(): TransitionSet {
        val gravity =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isReversedLandscape) {
                    Gravity.START
                } else {
                    Gravity.END
                }
            } else {
                Gravity.BOTTOM
            }

        // noNotesFound gets both a fade-in and a fade-out, so it fades whichever way its
        // visibility changes.
        return super.createTransition().apply {
            addTransition(
                Fade(Fade.IN).apply {
                    addTarget(binding.noNotesFound)
                },
            )

            addTransition(
                Fade(Fade.OUT).apply {
                    addTarget(binding.noNotesFound)
                },
            )

            addTransition(
                Slide(Gravity.TOP).apply {
                    addTarget(binding.appBar)
                },
            )

            // The help view gets a transition only in landscape, matching the visibility rules in
            // exitEditMode and updateDeleteVisibility.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                addTransition(
                    Slide(Gravity.BOTTOM).apply {
                        addTarget(binding.help)
                    },
                )
            }

            addTransition(
                Slide(
                    gravity,
                ).apply {
                    addTarget(binding.bottomBar)
                },
            )

            addTransition(
                Slide(
                    gravity,
                ).apply {
                    addTarget(binding.editBar)
                },
            )
        }
    }

    /**
     * Switches to edit mode: the overlay canvas and the normal bars are hidden and the edit bar is
     * shown. The confirm button appears only when canDeleteNote is true.
     */
    override fun updateDeleteVisibility() {
        getCaptureImageView().canvas.visibility = View.INVISIBLE
        confirmButton.visibility = if (canDeleteNote) View.VISIBLE else View.GONE

        binding.appBar.visibility = View.INVISIBLE
        binding.bottomBar.visibility = View.INVISIBLE

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.help.visibility = View.INVISIBLE
        }

        binding.editBar.visibility = View.VISIBLE

        binding.noNotesFound.visibility = View.GONE
    }

    override fun replaceCapturedImage(capture: OrientedBitmap) {
        super.replaceCapturedImage(capture)

        // Pairs with supportPostponeEnterTransition in onCreate. The activity's enter transition
        // starts only once the picture has been placed.
        requireActivity().supportStartPostponedEnterTransition()
    }

    /**
     * Asks once for this screen (the flag survives rotation) for location access, so the capture
     * can be tagged with where it was taken; the dialog's action asks the system.
     */
    fun promptForLocation() {
        if (hasPromptedForLocation) return
        hasPromptedForLocation = true
        locationPermissionDialog.showDialogDefault(0)
    }

    /** Importing needs storage read access: asks for it, and imports again once it is granted. */
    fun requestImportCapture() {
        storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * An import refused for want of storage access asks for it; any other failure ends the screen
     * with its ImportError (unsupported image or failed import), which the caller shows.
     */
    fun onImportFailed(event: ProgressEvent) {
        // The events are compared by identity against the singleton instances. ErrorState asks for
        // storage access again and keeps the screen open.
        if (event === ErrorState.INSTANCE) {
            requestImportCapture()
            return
        }
        // IdleState maps to Closed, and every other event maps to Opened before the activity
        // finishes.
        CapturePreviewActivity.deliverResult(this, if (event === IdleState.INSTANCE) Closed else Opened)
        activity?.finish()
    }

    /** Shows the picture of the capture under review. */
    fun showCapture(captureUuid: ParentId) {
        // Runs in viewCreatedScope. When loadUri returns null, the coroutine ends and the current
        // image stays.
        viewCreatedScope.launch {
            val bitmap = (imageProcessor as ImageRepository).loadUri(captureUuid) ?: return@launch
            // The bitmap is wrapped with ORIENTATION_NORMAL, so no further rotation is applied to
            // it.
            replaceCapturedImage(OrientedBitmap(bitmap, ExifInterface.ORIENTATION_NORMAL))
        }
    }

    /**
     * Outlines the detected notes on the capture and allows creating from them; with none, says that
     * no notes were found.
     */
    fun showNotes(notes: List<DetectedNote>) {
        val imageView = getCaptureImageView()
        imageView.setNotes(notes)
        hasNoNotesFound = notes.isEmpty()
        binding.noNotesFound.visibility = if (hasNoNotesFound) View.VISIBLE else View.GONE
        // Create is enabled even when the list is empty. The user can still create, and
        // noNotesFound tells them nothing was detected.
        setViewEnabledAnimated(binding.actionCreate, true)
    }

    /**
     * The right and bottom edges add the scaled size to the on-screen origin. For example, origin
     * (0, 200) with width 1080, height 1440 and scale 0.5 gives Rect(0, 200, 540, 920).
     */
    fun getPreviewBounds(): Rect {
        val location = IntArray(2)
        getCaptureImageView().getLocationOnScreen(location)

        val boundsX = location[0]
        val boundsY = location[1]
        val boundsRight =
            (getCaptureImageView().scaleX * getCaptureImageView().width + boundsX).roundToInt()
        val boundsBottom =
            (getCaptureImageView().scaleY * getCaptureImageView().height + location[1].toFloat()).roundToInt()

        return Rect(boundsX, boundsY, boundsRight, boundsBottom)
    }

    /**
     * Reverses showCaptureDisabled. It re-enables retake, hides the progress view and sets the
     * create label again, which portrait had emptied.
     */
    fun showRetakeState() {
        setViewEnabledAnimated(binding.actionRetake, true)
        binding.createProgress.visibility = View.GONE

        (binding.actionCreate as TextView).setText(
            if (isGroupCreation()) {
                R.string.capturePreview_createGroup_action
            } else {
                R.string.capturePreview_createBoard_action
            },
        )
    }

    /**
     * Any board id in the capture source makes this a group creation. The result drives the
     * labels, the hint and the create action text.
     */
    fun isGroupCreation(): Boolean =
        captureSource.boardUuid != null

    /**
     * Clicks are ignored while retake is disabled, that is, between showCaptureDisabled and
     * showRetakeState or showCaptureEnabled.
     */
    fun onCaptureClicked() {
        if (!binding.actionRetake.isEnabled) {
            return
        }

        // The work runs in startedScope, so it is tied to the fragment being started.
        startedScope.launch { CapturePreviewTipSuspend(this@CapturePreviewFragment)() }
    }

    /**
     * Returns early when the state is unchanged, so repeated calls do not restart the animation.
     * 0.12 is the same disabled alpha that onViewCreated sets on create.
     */
    fun setViewEnabledAnimated(view: View, isEnabled: Boolean) {
        if (view.isEnabled == isEnabled) return

        view.isEnabled = isEnabled
        val alpha =
            if (isEnabled) 1.0f else 0.12f

        // When the fragment is not resumed, any running animation is cancelled and the alpha is
        // set at once, so a stale animation cannot overwrite it later.
        if (isResumed) {
            view.animate().alpha(alpha)
        } else {
            view.animate().cancel()
            view.alpha = alpha
        }
    }

    /**
     * Re-enables retake and shows captureFailedDialog. Unlike showRetakeState, it leaves
     * createProgress and the create label untouched.
     */
    fun showCaptureEnabled() {
        setViewEnabledAnimated(binding.actionRetake, true)

        captureFailedDialog.showDialogDefault(7)
    }

    /**
     * Disables retake and shows createProgress. The create text is cleared only outside landscape.
     */
    fun showCaptureDisabled() {
        setViewEnabledAnimated(binding.actionRetake, false)
        binding.createProgress.visibility = View.VISIBLE

        // The label is kept while in landscape
        val orientation = context?.resources?.configuration?.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return
        }

        (binding.actionCreate as TextView).text = ""
    }

    /**
     * The result is delivered first, carrying the number of notes. The board is then opened, and
     * the activity finishes with a fade.
     */
    fun onCaptureSucceeded(
        uuid: BoardUuid,
        parentId: ParentId,
        result: NoteDetectionResult,
    ) {
        CapturePreviewActivity.deliverResult(
            this,
            BoardCreated2(parentId, uuid, result.notes.size),
        )

        if (appIntents.isPresent) {
            startActivity(
                appIntents.get().boardViewRoute.createIntent(
                requireContext(),
                ShowBoard(
                    uuid,
                    parentId,
                    if (result.notes.isEmpty()) {
                        null
                    } else {
                        CaptureTransitionData(
                            parentId,
                            LinkedHashMap<String, Parcelable>(getCaptureImageView().computeNoteBounds(result.notes)),
                            getPreviewBounds(),
                        )
                    },
                ),
                ),
            )
        } else {
            // Without app intents the board is not opened, but the activity below still finishes.
            ErrorReporter.report(IllegalStateException("Capture was triggered but FullAppContract isn't available"))
        }

        activity?.finish()
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Group flow: the result carries the optional created group, the note count and, when notes
     * exist, the transition data. No board screen is started here.
     */
    fun onCaptureCompleted(
        group: CreatedGroup?,
        parentId: ParentId,
        result: NoteDetectionResult,
    ) {
        // Returns silently when detached, in which case nothing beyond the Dismissed delivered in
        // onCreate is sent.
        val activity = activity ?: return

        val notePositions = LinkedHashMap<String, Parcelable>(getCaptureImageView().computeNoteBounds(result.notes))
        CapturePreviewActivity.deliverResult(
            this,
            GroupCreated(
                parentId,
                group,
                result.notes.size,
                if (result.notes.isEmpty()) null else CaptureTransitionData(parentId, notePositions, getPreviewBounds()),
            ),
        )
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * All three colours are 0, which is a fully transparent ARGB value, so the system bars show
     * the content under them.
     */
    override val navigationBarColor: Int
        get() = 0

    override val navigationBarDividerColor: Int
        get() = 0

    override val statusBarColor: Int
        get() = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The !! throws if the activity has no DisplayManager service.
        displayManager = ContextCompat.getSystemService(requireActivity(), DisplayManager::class.java)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(
            LifecyclePresenterObserver(
                presenter,
                this,
                savedStateRegistry,
            ),
        )

        // Delivered on every create, ahead of the deliverResult calls in onImportFailed,
        // onCaptureSucceeded and onCaptureCompleted.
        CapturePreviewActivity.deliverResult(this, Dismissed)

        // Read from the saved state, so the prompt flag survives recreation.
        isFirstLaunch = savedInstanceState == null
        hasPromptedForLocation =
            savedInstanceState != null && savedInstanceState.getBoolean(STATE_HAS_PROMPTED_FOR_LOCATION)

        val source = captureSource

        // Only camera captures get the shared element setup. The enter transition waits for
        // replaceCapturedImage, and the picture grows from the source's on-screen rectangle to the
        // view that onViewCreated names with source.transitionName.
        if (source is Capture) {
            val activity = requireActivity()
            activity.supportPostponeEnterTransition()

            val window = checkNotNull(activity.window)
            window.enterTransition = FixedEpicenterExplode(activity)
            window.sharedElementsUseOverlay = false
            window.sharedElementEnterTransition =
                BoundsTransition(source.globalVisibleRect).addTarget(source.transitionName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Read before the layout is chosen, because isReversedLandscape depends on this value.
        rotation = ContextCompat.getDisplayOrDefault(inflater.context).rotation

        // The reverse layout is used only for landscape at ROTATION_270. For example, ROTATION_90
        // in landscape and any portrait rotation both inflate fragment_capturepreview.
        val layout = if (isReversedLandscape) {
            if (resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
            ) {
                R.layout.fragment_capturepreview_reverse
            } else {
                R.layout.fragment_capturepreview
            }
        } else {
            R.layout.fragment_capturepreview
        }

        return inflater.inflate(
            layout,
            container,
            false,
        ).also {
            binding = FragmentCapturepreviewBinding.bind(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with registerDisplayListener at the end of onViewCreated, so each view instance
        // registers and unregisters once.
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_HAS_PROMPTED_FOR_LOCATION, hasPromptedForLocation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Captured before any insets listener is installed below, so the stored values are the
        // layout's own.
        initialAppBarPadding = InitialPadding(binding.appBar)
        initialHelpMargin = InitialMargins(binding.help)
        initialNoNotesFoundMargin = InitialMargins(binding.noNotesFound)

        // Clicks go through a handler built with the view lifecycle and Lifecycle.State.STARTED.
        // The last argument of CapturePreviewClickHandler selects retake (0) or create (1).
        val retake = binding.actionRetake
        retake.setOnClickListener(
            LifecycleAwareClickListener(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
                { view -> CapturePreviewClickHandler(retake, this, 0)(view) },
            ),
        )

        (binding.actionRetake as TextView).setText(
            when (captureSource) {
                is Import -> R.string.general_cancel_action
                is Capture -> R.string.capturePreview_retake_action
            },
        )

        (binding.actionCreate as TextView).setText(
            if (isGroupCreation()) {
                R.string.capturePreview_createGroup_action
            } else {
                R.string.capturePreview_createBoard_action
            },
        )

        val create = binding.actionCreate
        create.setOnClickListener(
            LifecycleAwareClickListener(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
                { view -> CapturePreviewClickHandler(create, this, 1)(view) },
            ),
        )

        // Create starts disabled at alpha 0.12. The first showNotes call animates it to 1.
        binding.actionCreate.isEnabled = false

        binding.actionCreate.alpha = 0.12f

        // The name hint and focus handling apply only when the capture targets BoardTarget.Board.
        if (captureSource.captureContext == BoardTarget.Board) {
            binding.boardName.setHint(
                if (isGroupCreation()) {
                    R.string.capturePreview_defaultGroupName_label
                } else {
                    R.string.capturePreview_defaultBoardName_label
                },
            )

            binding.boardName.onFocusChangeListener = FocusChangeHandler(0, this)
        }

        // Touches on the capture image go to TouchHandler variant 0.
        getCaptureImageView().setOnTouchListener(TouchHandler(0, this))

        // The scroll listener is added only when the app bar lifts on scroll.
        if (binding.appBar.isLiftOnScroll) {
            canvasView.setOnScrollChangeListener(AppBarScrollListener(this))
        }

        // Listen for future attaches and handle the current one right away
        val layoutWatcher = LayoutWatcher(view, this)
        view.addOnAttachStateChangeListener(layoutWatcher)
        if (view.isAttachedToWindow) {
            layoutWatcher.onViewAttachedToWindow(view)
        }

        // Window insets reaching the root view go to InsetsListener variant 0.
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(0, this))

        // Import sources have no transition name, so the image view gets null and takes no part in
        // the shared element transition.
        getCaptureImageView().transitionName = (captureSource as? Capture)?.transitionName

        // In landscape the app bar padding is set by updateInsetPadding instead of this handler.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            binding.appBar.applyWindowInsets(AppBarInsetsHandler(0))
        }

        // One handler instance serves both the bottom bar and the edit bar.
        val insetsPaddingHandler = InsetsPaddingHandler(2, this)
        binding.bottomBar.applyWindowInsets(insetsPaddingHandler)
        binding.editBar.applyWindowInsets(insetsPaddingHandler)

        // Display changes are followed to detect a switch into reverse landscape
        displayManager.registerDisplayListener(
            displayListener,
            Handler(Looper.getMainLooper()),
        )
    }

    /** Back first pops a child screen or leaves through the capture click; the edit's own back callbacks come after, so they go first while enabled. */
    override fun setupStates() {
        // addCallback(this) binds the callback to the fragment's lifecycle, so it is removed when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) { CapturePreviewCallback(this@CapturePreviewFragment, 6)(this) }
        super.setupStates()
    }

    /**
     * After the base class enters edit mode, the board name loses focus and the keyboard is
     * hidden.
     */
    override fun enterEditMode(
        corners: Quadrilateral,
        hasContent: Boolean,
    ) {
        super.enterEditMode(corners, hasContent)

        binding.boardName.clearFocus()

        binding.boardName.hideSoftInputMethod()
    }

    companion object {

        /**
         * Bundle key used by onSaveInstanceState and onCreate.
         */
        private const val STATE_HAS_PROMPTED_FOR_LOCATION = "hasPromptedForLocation"

        /**
         * Static, taking the fragment, so it can be called from listener objects. Portrait and
         * landscape pad differently, and any other orientation value changes nothing.
         */
        @JvmStatic
        fun updateInsetPadding(fragment: CapturePreviewFragment) {
            // The view may already be gone by the time this runs
            if (fragment.view == null) return

            val canvasView = fragment.canvasView

            when (fragment.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    // In portrait the vertical padding is the overlap with each bar. For example,
                    // appBar.bottom 200 with canvas top 0 gives a top padding of 200, and canvas
                    // bottom 2000 with bottomBar top 1800 gives a bottom padding of 200.
                    canvasView.setPadding(
                        fragment.windowInsets.left,
                        fragment.binding.appBar.bottom - canvasView.top,
                        fragment.windowInsets.right,
                        canvasView.bottom - fragment.binding.bottomBar.top,
                    )
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    val isRightToLeft =
                        fragment.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

                    val start: Int
                    val end: Int

                    // The bar sits at the end edge when isReversedLandscape equals isRightToLeft.
                    // For example, normal landscape with LTR gives a start of 56dp plus the left
                    // inset, and an end equal to the bottom bar's overlap.
                    if (fragment.isReversedLandscape == isRightToLeft) {
                        // 56dp is converted to pixels with the current density. For example, at
                        // density 2.75 it becomes 154px before the left inset is added.
                        start = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            56.0f,
                            canvasView.resources.displayMetrics,
                        ).toInt() + fragment.windowInsets.left
                        end = canvasView.right - fragment.binding.bottomBar.left
                    } else {
                        // In the other case the overlap with the bar goes on the start side, and
                        // the 56dp plus the right inset go on the end side.
                        start = fragment.binding.bottomBar.right - canvasView.left
                        end = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            56.0f,
                            canvasView.resources.displayMetrics,
                        ).toInt() + fragment.windowInsets.right
                    }

                    // The larger vertical inset is used on both sides. For example, top 60 and
                    // bottom 0 give 60 and 60.
                    val verticalInsets =
                        max(fragment.windowInsets.top, fragment.windowInsets.bottom)

                    canvasView.setPadding(
                        start,
                        verticalInsets,
                        end,
                        verticalInsets,
                    )

                    val appBar = fragment.binding.appBar
                    // The app bar follows the canvas padding horizontally and at the top, starting
                    // from its original padding, and keeps its current bottom padding.
                    appBar.setPadding(
                        fragment.initialAppBarPadding.left + canvasView.paddingLeft,
                        fragment.initialAppBarPadding.top + canvasView.paddingTop,
                        fragment.initialAppBarPadding.right + canvasView.paddingRight,
                        appBar.paddingBottom,
                    )

                    // The last argument marks which margins keep their defaults
                    ViewGeometry.updatePadding(
                        fragment.binding.noNotesFound,
                        fragment.initialNoNotesFoundMargin.left + canvasView.paddingLeft,
                        0,
                        fragment.initialNoNotesFoundMargin.right + canvasView.paddingRight,
                        0,
                        10,
                    )

                    // The help view is offset like the canvas, from its original values, and also
                    // at the bottom. Its top is passed as 0.
                    ViewGeometry.updatePadding(
                        fragment.binding.help,
                        fragment.initialHelpMargin.left + canvasView.paddingLeft,
                        0,
                        fragment.initialHelpMargin.right + canvasView.paddingRight,
                        fragment.initialHelpMargin.bottom + canvasView.paddingBottom,
                        2,
                    )
                }
                else -> {
                }
            }
        }
    }
}
