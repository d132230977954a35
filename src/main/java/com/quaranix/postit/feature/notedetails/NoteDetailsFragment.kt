package com.quaranix.postit.feature.notedetails

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.Explode
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import analytics.NoteInteraction
import arguments.screenArguments
import arguments.setScreenArguments
import app.ui2.AppNavigator
import base.ProgressDialogOptions
import base.activityResultLauncher
import base.addBackPressedHandler
import boards.BoardDatabase
import com.melsanor.apputils.appcompat.ui.SavedStateProperty
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.common.ui.ProgressDialogFragment
import com.quaranix.postit.common.ui.contracts.OcrApprovalContract
import com.quaranix.postit.common.ui.contracts.OcrOnboardingContract
import com.quaranix.postit.common.ui.contracts.OcrResultDialogContract
import com.quaranix.postit.common.ui.transition.CrossFadeTransition
import com.quaranix.postit.common.ui.transition.ElevationTransition
import com.quaranix.postit.common.ui.transition.FixedExplode
import com.quaranix.postit.common.ui.transition.FixedFade
import com.quaranix.postit.common.ui.transition.ScalingChangeBounds
import com.quaranix.postit.feature.notedetails.databinding.FragmentNoteDetailsBinding
import com.quaranix.postit.models.NoteUuid
import com.quaranix.postit.persistence.export.ExportActivityResultContract
import contracts.withOptions
import dagger.hilt.android.AndroidEntryPoint
import app.notedetails.debuginfo.DebugInfoFragmentFactory
import dialogs.confirmationDialog
import dialogs.dialogResultListener
import flows.collectIn
import fragments.isViewAvailable
import keyboard.hideKeyboard
import keyboard.showKeyboard
import activities.dismissKeyboard
import kotlinx.coroutines.launch
import launchers.MappedDialogContract
import listeners.LifecycleAwareClickListener
import menus.inflateMenu
import navigation.BrowseNotesDestination
import navigation.CrossFadeExtras
import app.navigation.EditNote
import navigation.InitiatedFrom
import navigation.NoteSelection
import app.navigation.PickNoteDestination
import notedetails.CarouselItemDecoration
import notedetails.DisplayTextMode
import notedetails.NoteDetailsActionListener
import notedetails.NoteDetailsAdapter
import notedetails.NoteDetailsNote
import notedetails.NoteDetailsSharedElementCallback
import notedetails.NoteDetailsTransitionListener
import notedetails.NoteDetailsViewModel
import notedetails.NoteItemViewHolder
import notedetails.NoteTapListener
import progress.progressDialog
import routing.navigateTo
import screens.ScreenTransition
import snapping.NoteSnapHelper
import transitions.BoardNoteTransition
import app.navigation2.BoardTarget
import transitions.DefaultTransition
import transitions.ExitTransitionResult
import app.navigation2.LibraryTarget
import app.navigation2.NoteDetailsTarget
import transitions.NoteTransition
import transitions.SharedNoteTransition
import transitions.TransitionTarget
import views.applyWindowInsets
import views.doOnNextLayout
import views.recordInitialPadding
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Shows the notes of a selection in a horizontal carousel where each note can be viewed and edited.
 */
@AndroidEntryPoint
class NoteDetailsFragment : Hilt_NoteDetailsFragment<NoteSelection>(), NoteDetailsActionListener {
    @Inject
    lateinit var boardDatabase: BoardDatabase

    @Inject
    lateinit var appNavigator: AppNavigator

    @Inject
    lateinit var exportActivityResultContract: ExportActivityResultContract

    @Inject
    lateinit var ocrOnboardingContract: OcrOnboardingContract

    // The view model is created as soon as the fragment reaches CREATED.
    private val viewModel: NoteDetailsViewModel by viewModels<NoteDetailsViewModel>().also { viewModelLazy ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer removes itself on the first onCreate, so the view model is forced
            // exactly once per fragment instance and is ready before onViewCreated or onArguments
            // touch it.
            override fun onCreate(owner: LifecycleOwner) {
                this@NoteDetailsFragment.lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    private var scrollTrackingEnabled = false

    private val binding by BaseFragment.viewBinding(this, FragmentNoteDetailsBinding::bind)

    private val exportLauncher = activityResultLauncher(this, ::exportActivityResultContract)

    private val confirmEnhanceNoteDialog = confirmationDialog(
        this,
        "dialog:confirmEnhanceNote",
        "dialog:confirmEnhanceNote"
    ) { enhanceNote(selectedNoteUuid) }

    @Inject
    lateinit var ocrResultDialogContract: OcrResultDialogContract

    private val ocrErrorDialogListener = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrResultDialogContract,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null
    )

    @Inject
    lateinit var debugInfoFragmentFactory: DebugInfoFragmentFactory

    private val confirmNoteDeletionDialog = MappedDialogContract(
        dialogResultListener(this, "dialog:confirmNoteDeletion") { viewModel.deleteNote(selectedNoteUuid) }
    ) { it }

    @Inject
    lateinit var ocrApprovalContract: OcrApprovalContract

    private val ocrApprovalListener = FragmentContractListener(
        this,
        "screen:ocrApproval",
        ::ocrApprovalContract,
        "screen:ocrApproval",
        ::getChildFragmentManager
    ) { result -> viewModel.onOcrApprovalResult(result) }

    private val enhancingNoteDialog = withOptions(
        MappedDialogContract(
            FragmentContractListener(
                this,
                "dialog:noteDetails:enhancing",
                { ProgressDialogFragment },
                "dialog:noteDetails:enhancing",
                ::getChildFragmentManager,
                null
            )
        ) { it },
        ProgressDialogOptions().apply {
            messageRes = R.string.notedetails_enhancingNote_message
            title = null
        }
    )

    private var initialNoteUuid: NoteUuid? = null

    lateinit var pageTransformer: CarouselItemDecoration

    /**
     * Backed by saved state so the selected note survives process death and recreation. The
     * fallback is the initial note of the screen arguments, which must already be set when this is
     * first read.
     */
    private var selectedNoteUuid: NoteUuid by SavedStateProperty(3) {
        (screenArguments(this) as NoteSelection).initialNoteUuid
    }

    var isEnterTransitionRunning = false

    private val cloudSyncDialog = progressDialog(
        this,
        "dialog:performingCloudSync",
        R.string.notedetails_cloud_sync_loader_text
    ) { viewModel.cancelCloudSync() }

    init {
        addBackPressedHandler(this, handler = { handleBackPressed(this) })
    }

    override val enforceNavigationBarContrast: Boolean
        get() = false

    override val navigationBarColor: Int
        get() = 0

    val noteAdapter: NoteDetailsAdapter
        get() = binding.notes.adapter as NoteDetailsAdapter

    override fun onPrepareEnterTransition(result: ScreenTransition, isReturning: Boolean) {
        // Transitions from a previous navigation are cleared first, so only the branch chosen
        // below applies.
        resetFragmentTransitions()
        when (result) {
            is SharedNoteTransition -> {
                applyForwardTransition(this, result, false, 0, 0)
                setEnterSharedElementCallback(NoteDetailsSharedElementCallback(this))
            }
            is DefaultTransition -> applyForwardTransition(this, result, false, 0, 0)
            is NoteTransition -> clearEnterTransition()
            is BoardNoteTransition -> {
                val extras = result.extras
                if (extras is CrossFadeExtras) {
                    // Only CrossFadeExtras carry cross-fade values; any other extras fall back to
                    // no cross-fade with zero ids.
                    applyForwardTransition(this, result, extras.crossFade, extras.crossFadeFrom, extras.crossFadeTo)
                } else {
                    applyForwardTransition(this, result, false, 0, 0)
                }
            }
        }
        // Only a non-null enter transition marks the enter transition as running. While that flag
        // is set, updateSystemBars skips the base update.
        val transition = enterTransition as Transition?
        if (transition != null) {
            isEnterTransitionRunning = true
            // A negative duration means "unset" on a Transition, so the platform medium animation
            // time is used instead, giving the listener a real length to work with.
            val duration = transition.duration.takeIf { it >= 0L }
                ?: resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            transition.addListener(NoteDetailsTransitionListener(this, duration))
        }
    }

    override fun onPrepareExitTransition(target: TransitionTarget): ExitTransitionResult {
        resetFragmentTransitions()
        val set = TransitionSet()
        set.setOrdering(TransitionSet.ORDERING_TOGETHER)
        val fade: Transition = Fade()
        fade.addTarget(R.id.action_show_in_board)
        fade.addTarget(R.id.ocr)
        fade.addTarget(R.id.ocr_progress)
        fade.addTarget(R.id.action_ocr)
        fade.addTarget(R.id.action_retry_ocr)
        set.addTransition(fade)
        val explode: Transition
        // Board and library targets get a plain fade for the rest of the screen. Every other
        // target explodes the remaining views. The action and OCR views are excluded from the
        // explode because the separate fade already animates them.
        if (target !is BoardTarget && target !is LibraryTarget) {
            explode = FixedExplode()
            explode.excludeTarget(R.id.action_show_in_board, true)
            explode.excludeTarget(R.id.ocr, true)
            explode.excludeTarget(R.id.ocr_progress, true)
            explode.excludeTarget(R.id.action_ocr, true)
            explode.excludeTarget(R.id.action_retry_ocr, true)
        } else {
            explode = FixedFade()
        }
        set.addTransition(explode)
        exitTransition = set
        // The carousel decoration is removed before the exit animation, so the item views no
        // longer get its spacing while they animate out.
        binding.notes.removeItemDecoration(pageTransformer)
        val arguments = screenArguments(this) as NoteSelection
        val result = NoteTransition(NoteDetailsTarget(arguments), selectedNoteUuid)
        var sharedView: GrowingSquareImageView? = null
        // A shared element is offered only when the selected note is in the adapter and its view
        // holder is currently laid out; otherwise the exit proceeds with an empty shared-element
        // list.
        val position = noteAdapter.positionOf(selectedNoteUuid)
        if (position != null) {
            val viewHolder = binding.notes.findViewHolderForAdapterPosition(position) as NoteItemViewHolder?
            if (viewHolder != null) {
                sharedView = viewHolder.image
            }
        }
        return ExitTransitionResult(result, listOfNotNull(sharedView))
    }

    fun enhanceNote(noteUuid: NoteUuid) {
        // The progress dialog runs in its own job so it can be cancelled as soon as enhancement
        // returns. If the started scope is cancelled first, both jobs stop together.
        val progressJob = startedScope.launch { enhancingNoteDialog.show() }
        startedScope.launch {
            viewModel.enhanceNote(noteUuid)
            progressJob.cancel()
        }
    }

    fun onSelectedNoteChanged(note: NoteDetailsNote) {
        val previousUuid = selectedNoteUuid
        val noteUuid = note.uuid
        val isFavorite = note.isFavorite
        // A selection change counts as a scroll only after the user has dragged at least once.
        // This keeps the initial selection and programmatic changes out of the analytics.
        if (previousUuid != noteUuid && scrollTrackingEnabled) {
            viewModel.trackEvent(NoteInteraction.SCROLL)
        }
        selectedNoteUuid = noteUuid
        if (isViewAvailable(this)) {
            val groupTitle = binding.groupTitle
            val position = noteAdapter.positionOf(noteUuid)
            val title = getString(
                R.string.notedetails_currentNoteIndex_title,
                (position ?: 0) + 1,
                noteAdapter.notes.size
            )
            val titleBuilder = groupTitle.titleBuilder
            // The title builder is reused and its whole content replaced, rather than a new string
            // being set.
            titleBuilder.replace(0, titleBuilder.length, title)
            (groupTitle.binding.title as TextView).text = titleBuilder
            val notePosition = noteAdapter.positionOf(noteUuid)
            val viewHolder = if (notePosition != null) {
                binding.notes.findViewHolderForAdapterPosition(notePosition) as? NoteItemViewHolder
            } else {
                null
            }
            val currentFocus = activity?.currentFocus
            val focusedId = currentFocus?.id
            val textInputId = viewHolder?.textInput?.id
            // Focus handling runs only when the focused view shares the text input's id but is a
            // different view instance, i.e. focus sits in another holder's text field after the
            // carousel moved.
            if (focusedId == textInputId && currentFocus != viewHolder?.textInput) {
                // When editing continues on an editable note, focus and the keyboard move to the
                // new note's field. A note whose bound text is immutable instead opens the full
                // editor. In any other mode, focus and the keyboard are dropped.
                if (note.displayTextMode == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT && noteAdapter.isEditing) {
                    if (viewHolder != null) {
                        val textInput = viewHolder.textInput
                        if (viewHolder.boundNote.displayTextMode == DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT) {
                            val fragment = viewHolder.listener as NoteDetailsFragment
                            val uuid = viewHolder.boundNote.uuid
                            fragment.viewModel.trackEvent(NoteInteraction.EDIT_TEXT)
                            fragment.openEditNote(uuid, true)
                        } else {
                            textInput.requestFocus()
                            showKeyboard(textInput)
                        }
                    }
                } else if (viewHolder != null) {
                    val textInput = viewHolder.textInput
                    if (textInput.isFocused) {
                        textInput.clearFocus()
                        hideKeyboard(textInput)
                    }
                }
            }
            val favoriteButton = binding.favoriteButton
            favoriteButton.contentDescription = getText(
                if (isFavorite) R.string.notedetails_addToFavorites_voice
                else R.string.notedetails_removeFromFavorites_voice
            )
            favoriteButton.setFavorite(isFavorite)
            // The button is made visible only here, after the first selected note is known.
            // onViewCreated starts it as GONE.
            if (favoriteButton.visibility != View.VISIBLE) {
                favoriteButton.visibility = View.VISIBLE
            }
        }
    }

    fun openEditNote(noteUuid: NoteUuid, editText: Boolean) {
        // Guards against double navigation from repeated taps and against navigating while the
        // fragment is not started.
        if (!isLaunchingNewScreen && isStarted) {
            isLaunchingNewScreen = true
            navigateTo(
                appNavigator,
                EditNote((screenArguments(this) as NoteSelection).noteGroup, noteUuid, editText)
            )
        }
    }

    fun updateNotesPosition() {
        // The show-in-board action is animated only when it is visible, since the spacer change
        // below moves it.
        if (binding.actionShowInBoard.visibility == View.VISIBLE) {
            val root: ConstraintLayout = binding.root
            val changeBounds: Transition = ChangeBounds()
            changeBounds.addTarget(binding.actionShowInBoard)
            TransitionManager.beginDelayedTransition(root, changeBounds)
        }
        val spacer = binding.notesSpacer
        val layoutParams = spacer.layoutParams as ConstraintLayout.LayoutParams
        // While editing, the notes sit higher (bias 0.2) to leave room for the keyboard; otherwise
        // they are centred (0.5).
        layoutParams.verticalBias = if (noteAdapter.isEditing) 0.2F else 0.5F
        spacer.layoutParams = layoutParams
    }

    override suspend fun getScreenViewParameters(): Map<String, String> {
        return when (val arguments = screenArguments(this) as NoteSelection) {
            is BrowseNotesDestination -> {
                val initiatedFrom = when (arguments.initiatedFrom) {
                    InitiatedFrom.LIBRARY -> "library"
                    InitiatedFrom.BOARD -> "board"
                    InitiatedFrom.WIDGET -> "widget"
                }
                mapOf("initiated-from" to initiatedFrom)
            }
            is PickNoteDestination -> emptyMap()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only the first submission after each start is flagged as first. The flag resets on every
        // onStart because the collectors are relaunched in the started scope.
        var isFirstUpdate = true
        viewModel.notes.collectIn(startedScope) { notes ->
            noteAdapter.submit(notes, isFirstUpdate)
            isFirstUpdate = false
        }
        viewModel.selectedNote.collectIn(startedScope) { note -> onSelectedNoteChanged(note) }
        viewModel.editingState.collectIn(startedScope) { updateNotesPosition() }
    }

    override fun onStop() {
        super.onStop()
        // Rotation and other configuration changes are not counted as leaving the app.
        if (!requireActivity().isChangingConfigurations) {
            viewModel.trackEvent(NoteInteraction.CLOSE_APP)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Remembers which note the view was created for, before any scrolling changes the
        // selection.
        initialNoteUuid = selectedNoteUuid
        val initialPadding = recordInitialPadding(view)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            applyWindowInsets(view, initialPadding, insets)
        }
        binding.groupTitle.attachedRecyclerView = binding.notes
        binding.toolbar.setNavigationOnClickListener {
            hideKeyboard(view)
            handleBackPressed(this)
        }
        if (screenArguments(this) is BrowseNotesDestination) {
            // The menu exists only when browsing. The bug-report item's visibility follows the
            // view model for as long as the view exists.
            inflateMenu(binding.toolbar, R.menu.notedetails) { item -> viewModel.onMenuItemClick(item.itemId) }
            val bugReportItem = binding.toolbar.menu.findItem(R.id.action_bugReport)
            viewCreatedScope.launch {
                viewModel.isBugReportEnabled.collect { bugReportItem.isVisible = it }
            }
        }
        val isFavoritesEnabled = viewModel.isFavoritesEnabled
        if (isFavoritesEnabled) {
            val favoriteButton = binding.favoriteButton
            favoriteButton.visibility = View.GONE
            favoriteButton.onFavoriteClickListener = { viewModel.toggleFavorite(selectedNoteUuid) }
        } else {
            binding.favoriteButton.visibility = View.GONE
        }
        // In pick mode the actions bar keeps its space (INVISIBLE) while the pick button is shown.
        binding.actionsBar.visibility =
            if (screenArguments(this) is PickNoteDestination) View.INVISIBLE else View.VISIBLE
        binding.actionPick.visibility =
            if (screenArguments(this) is PickNoteDestination) View.VISIBLE else View.GONE
        binding.actionPick.setOnClickListener { viewModel.pickNote(selectedNoteUuid) }
        val context = binding.notes.context
        val adapter = NoteDetailsAdapter(context, viewCreatedScope, this, viewModel)
        binding.notes.adapter = adapter
        noteAdapter.setItemClickListener { openEditNote(selectedNoteUuid, false) }

        val notes = binding.notes
        val notesAdapter = notes.adapter as NoteDetailsAdapter
        val horizontalMargin = notes.resources.getDimensionPixelOffset(R.dimen.notedetails_note_horizontal_margin)
        val minSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4.0F,
            notes.resources.displayMetrics
        )
        val maxSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16.0F,
            notes.resources.displayMetrics
        )
        // Keeps up to three off-screen pages laid out, so neighbouring notes are ready while
        // swiping.
        val layoutManager = OffscreenLimitLinearLayoutManager(RecyclerView.HORIZONTAL)
        layoutManager.offscreenLimit = 3
        notes.layoutManager = layoutManager
        NoteSnapHelper(2).attachToRecyclerView(notes)
        // Children may draw outside their bounds, which lets the decoration's scaled and spaced
        // neighbours show.
        notes.clipChildren = false
        notes.defaultFocusHighlightEnabled = false
        pageTransformer = CarouselItemDecoration(minSpacing, maxSpacing, horizontalMargin)
        notes.addItemDecoration(pageTransformer)
        // Scrolling waits for the first layout, because an adapter position cannot be scrolled to
        // before the list is measured.
        doOnNextLayout(notes) {
            val position = notesAdapter.positionOf(selectedNoteUuid)
            if (position != null) {
                notes.scrollToPosition(position)
            }
        }
        binding.notes.setOnTouchListener(NoteTapListener(this))
        binding.notes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only scrolls started by the user are tracked.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollTrackingEnabled = true
                }
            }
        })
        // Show in board is offered only while browsing notes and while the current navigation
        // target is a board.
        binding.actionShowInBoard.visibility =
            if ((appNavigator as AppNavigatorImpl).currentTarget() is BoardTarget &&
                screenArguments(this) is BrowseNotesDestination
            ) View.VISIBLE else View.GONE

        val actionShowInBoard = binding.actionShowInBoard
        actionShowInBoard.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                viewModel.showInBoard(selectedNoteUuid)
            }
        )
        val actionExport = binding.actionExport
        actionExport.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                exportLauncher.launch(selectedNoteUuid)
            }
        )
        val actionDelete = binding.actionDelete
        actionDelete.setOnClickListener(
            LifecycleAwareClickListener(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED) {
                confirmNoteDeletionDialog.show(selectedNoteUuid)
            }
        )
        if ((appNavigator as AppNavigatorImpl).currentTarget() is BoardTarget) {
            binding.groupTitle.visibility = View.INVISIBLE
        }
        // The enter transition waits for the notes to load, with a 500 ms upper limit, so shared
        // elements can find their views.
        postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
        viewCreatedScope.launch {
            viewModel.awaitNotesLoaded()
            startPostponedEnterTransition()
        }
    }

    override fun updateSystemBars() {
        if (!isEnterTransitionRunning) {
            super.updateSystemBars()
        }
    }

    override fun onArguments(arguments: NoteSelection) {
        setScreenArguments(this, arguments)
        // Opening from the widget turns scroll tracking off in both the view model and the
        // fragment.
        if (arguments is BrowseNotesDestination && arguments.initiatedFrom == InitiatedFrom.WIDGET) {
            viewModel.trackScrolling = false
            scrollTrackingEnabled = false
        }
        // Loading runs in the started scope, so it starts only once the fragment is started.
        startedScope.launch { viewModel.loadNotes(arguments) }
    }

    companion object {
        /**
         * Clears the focused view first; only without focus the back press goes to the activity.
         */
        fun handleBackPressed(fragment: NoteDetailsFragment) {
            // Back presses are ignored unless the fragment is resumed and attached to an activity.
            if (fragment.isResumed) {
                val activity = fragment.activity
                if (activity != null) {
                    val currentFocus = activity.currentFocus
                    if (currentFocus == null) {
                        activity.onBackPressed()
                        return
                    }
                    // With a focused view, back only clears focus, moves it to the list and hides
                    // the keyboard; the screen stays open.
                    currentFocus.clearFocus()
                    fragment.binding.notes.requestFocus()
                    dismissKeyboard(activity)
                    return
                }
            }
        }

        fun applyForwardTransition(
            fragment: NoteDetailsFragment,
            result: ScreenTransition,
            crossFade: Boolean,
            crossFadeFrom: Int,
            crossFadeTo: Int
        ) {
            val set = TransitionSet()
            set.setOrdering(TransitionSet.ORDERING_TOGETHER)
            val fade: Transition = Fade()
            fade.addTarget(R.id.action_show_in_board)
            fade.addTarget(R.id.ocr)
            fade.addTarget(R.id.ocr_progress)
            fade.addTarget(R.id.action_ocr)
            fade.addTarget(R.id.action_retry_ocr)
            // The action and OCR views fade in 300 ms after the rest, once the explode is under
            // way.
            fade.setStartDelay(300L)
            set.addTransition(fade)
            val explode: Transition = Explode()
            explode.excludeTarget(R.id.action_show_in_board, true)
            explode.excludeTarget(R.id.ocr, true)
            explode.excludeTarget(R.id.ocr_progress, true)
            explode.excludeTarget(R.id.action_ocr, true)
            explode.excludeTarget(R.id.action_retry_ocr, true)
            set.addTransition(explode)
            set.setDuration(300L)
            fragment.enterTransition = set
            val sharedElementSet = TransitionSet()
            sharedElementSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            sharedElementSet.setDuration(300L)
            // The boolean flag of ScalingChangeBounds is false only for board-note transitions.
            sharedElementSet.addTransition(ScalingChangeBounds(5, result !is BoardNoteTransition))
            sharedElementSet.addTransition(ElevationTransition())
            sharedElementSet.addTransition(ChangeClipBounds())
            if (crossFade) {
                sharedElementSet.addTransition(CrossFadeTransition(crossFadeFrom, crossFadeTo))
            }
            sharedElementSet.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // System bars are updated when the shared-element animation ends.
                    fragment.updateSystemBars()
                }
            })
            fragment.sharedElementEnterTransition = sharedElementSet
        }

        /**
         * Builds a measure spec for a note of the given layout size inside the available space
         * minus the paddings; wrap content and unknown sizes are limited to the available space.
         */
        fun measureNoteWidth(size: Int?, availableSize: Int, paddingStart: Int, paddingEnd: Int): Int {
            // Null and WRAP_CONTENT fall through to an AT_MOST spec of the padded available size.
            // MATCH_PARENT gets that same size but EXACTLY. Any other size is taken as a pixel
            // width and made EXACTLY after subtracting the paddings; e.g. size 600 with paddings
            // 20 and 20 gives an EXACTLY spec of 560.
            if (size != null && size != ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
                    return View.MeasureSpec.makeMeasureSpec(
                        availableSize - paddingStart - paddingEnd,
                        View.MeasureSpec.EXACTLY
                    )
                }
                // The paddings are subtracted from the note's own size as well, so a fixed size
                // smaller than the combined paddings yields a negative size in the spec.
                return View.MeasureSpec.makeMeasureSpec(size - paddingStart - paddingEnd, View.MeasureSpec.EXACTLY)
            }
            return View.MeasureSpec.makeMeasureSpec(
                availableSize - paddingStart - paddingEnd,
                View.MeasureSpec.AT_MOST
            )
        }
    }
}
