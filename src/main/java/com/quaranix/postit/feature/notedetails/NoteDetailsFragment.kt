/*
 * Runs a horizontal carousel of notes that snaps to one note at a time, and keeps the toolbar
 * counter, favourite button, action buttons and keyboard in step with the selected note. The view
 * model drives the screen. onStart collects its action, notes, selected-note and editing-state
 * flows, and the click, scroll and dialog handlers call back into it through selectNote,
 * toggleFavorite, deleteNote, pickNote and runOcr. selectedNoteUuid is the shared state: it starts
 * from the arguments, and it changes when the carousel settles, when the selected note is deleted,
 * or when the selected-note flow emits. navigateTo and createViewModel set the enter and exit
 * transitions, and the enter transition waits until the notes load or the selected note's picture
 * appears.
 */
package com.quaranix.postit.feature.notedetails

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnNextLayout
import androidx.core.view.drawToBitmap
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.Explode
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import analytics.WidgetAction as NoteInteraction
import app.animation2.applyWindowInsets
import app.animation2.hideSoftInputMethod as hideKeyboard
import app.animation2.showSoftInputMethod as showKeyboard
import app.board.NoteExport
import app.board.ShareArguments
import app.board.ShareIntentContract
import app.content.ErrorReporter.Companion.hideKeyboard as dismissKeyboard
import app.fragment.requireArgs
import app.navigation.EditNote
import app.navigation.InitiatedFrom
import app.navigation.NavTarget
import app.navigation.PickNoteDestination
import app.navigation.ScreenshotArguments
import app.navigation.ShowBoardDestination as BrowseNotesDestination
import app.navigation.NoteDetailsInput
import app.navigation2.BoardDestination
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.navigation2.LibraryDestination
import app.navigation2.LibraryTarget
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteDetailsTarget
import app.navigation2.NoteEditorTarget
import app.notedetails.debuginfo.DebugInfoFragmentFactory
import app.ui2.ActionResult
import app.ui2.AppNavigator
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.util2.inflateMenu
import app.util2.show
import app.util2.dismiss
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.common.ui.transition.ElevationTransition
import com.quaranix.postit.common.ui.transition.FixedExplode
import com.quaranix.postit.common.ui.transition.FixedFade
import com.quaranix.postit.common.ui.transition.ScalingChangeBounds
import com.quaranix.postit.feature.notedetails.databinding.FragmentNoteDetailsBinding
import app.geo.SyncId as NoteUuid
import dialogresult.dialogContractListener
import flows.collectIn
import fragmentext.asDialog
import kotlinx.coroutines.launch
import app.ui2.viewBinding
import notedetails.DisplayTextMode
import notedetails.NoteDetailsAdapter
import notedetails.NoteDetailsNote
import notedetails.NoteDetailsSharedElementCallback
import notedetails.NoteDetailsTransitionListener
import notedetails.NoteItemViewHolder
import notedetails.TapListener as NoteTapListener
import ocr.screens.OcrApprovalScreen as OcrApprovalContract
import ocr.screens.OcrErrorDialogScreen as OcrResultDialogContract
import ocr.screens.OcrOnboardingScreen as OcrOnboardingContract
import progress.progressDialog
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Shows the notes of a selection in a horizontal carousel where each note can be viewed and edited.
 */
class NoteDetailsFragment : Hilt_NoteDetailsFragment<NoteDetailsInput>() {
    /**
     * Opens the editor and the view model's destinations, and goes back when the last note is gone
     * or a pick is answered. It is lateinit, so it must be assigned before onViewCreated or
     * onStart read it.
     */
    lateinit var appNavigator: AppNavigator

    /**
     * Builds the share intent and parses its result for shareLauncher. It is only read when the
     * launcher fires.
     */
    lateinit var shareIntentContract: ShareIntentContract

    /**
     * The screen that runOcr pushes when OCR is not yet approved and its onboarding has not been
     * shown.
     */
    internal lateinit var ocrOnboardingScreen: OcrOnboardingContract

    // The view model is created as soon as the fragment reaches CREATED.
    val viewModel: NoteDetailsViewModel by viewModels<NoteDetailsViewModel>().also { viewModelLazy ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The observer removes itself inside its own callback, so it runs only once.
                this@NoteDetailsFragment.lifecycle.removeObserver(this)
                // Reading value is what creates the view model. The returned instance is
                // discarded.
                viewModelLazy.value
            }
        })
    }

    /**
     * Becomes true once the user drags the carousel. Until then, selection changes log no SCROLL
     * action.
     */
    private var scrollTrackingEnabled = false

    private val bindingProperty = viewBinding(notedetails.NoteDetailsBindingInflater)
    /**
     * Only valid while the fragment's view exists. onSelectedNoteChanged checks view != null
     * before it uses the binding.
     */
    val binding: FragmentNoteDetailsBinding get() = bindingProperty.getValue(this, ::binding)

    /**
     * Wraps ShareIntentContract for the Activity Result API. Launchers must be registered before
     * the fragment is created, which is why this is a field. Its result callback ignores the
     * returned code.
     */
    private val shareLauncher = registerForActivityResult(object : androidx.activity.result.contract.ActivityResultContract<ShareArguments, Int>() {
        override fun createIntent(context: android.content.Context, input: ShareArguments) = shareIntentContract.createIntent(context, input)
        override fun parseResult(resultCode: Int, intent: android.content.Intent?) = shareIntentContract.parseResult(resultCode, intent)
    }) {}

    /**
     * The contract for the dialog that runOcr shows when the recognition status is anything other
     * than SUCCESS.
     */
    lateinit var ocrErrorDialogScreen: OcrResultDialogContract

    /**
     * Shows the OCR error dialog in the child fragment manager under a fixed tag.
     */
    private val ocrErrorDialogListener = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrErrorDialogScreen,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null
    )

    /**
     * Passed to pushFragment together with a screenshot when the view model asks for a bug report.
     */
    lateinit var debugInfoFragmentFactory: DebugInfoFragmentFactory

    /**
     * Only a positive answer deletes. The note id comes back as the dialog's data, set through
     * extraParcelable when the delete button opened the dialog. A selection change while the
     * dialog is open therefore still deletes the note that was shown.
     */
    private val confirmNoteDeletionDialog = dialogContractListener("dialog:confirmNoteDeletion") { result ->
        if (result?.action == DialogResultCode.POSITIVE) viewModel.deleteNote(result.data as NoteUuid)
    }

    lateinit var ocrApprovalScreen: OcrApprovalContract

    /**
     * On approval, OCR runs in startedScope for whichever note is selected at that moment, with
     * retry false.
     */
    private val ocrApprovalListener = FragmentContractListener(
        this,
        "screen:ocrApproval",
        ::ocrApprovalScreen,
        "screen:ocrApproval",
        ::getChildFragmentManager
    ) { result -> if (result == app.navigation.OcrApprovalResult.OCR_APPROVED) startedScope.launch { runOcr(selectedNoteUuid, false) } }

    /**
     * Read and written through BundleValueCodec. Its initial value is the selectedNoteUuid from
     * the fragment arguments.
     */
    var selectedNoteUuid: NoteUuid by BundleValueCodec(3) {
        requireArgs<NoteDetailsInput>().selectedNoteUuid
    }

    /**
     * A snapshot of the selection taken when the view is created.
     */
    private var initialNoteUuid: NoteUuid? = null

    /**
     * The spacing decoration for the carousel pages. It is created in onViewCreated and removed in
     * createViewModel, so reading it before the view exists throws.
     */
    lateinit var pageTransformer: notedetails.CarouselItemDecoration

    /**
     * navigateTo sets this to true when an enter transition is present. While it is true,
     * updateSystemBars skips the base class update.
     */
    var isEnterTransitionRunning = false

    private val cloudSyncDialog = progressDialog(
        "dialog:performingCloudSync",
        R.string.notedetails_cloud_sync_loader_text
    ) {}

    /**
     * Registered enabled in onCreate with the fragment as lifecycle owner, so it goes away with
     * the fragment.
     */
    private val backPressedCallback = object : androidx.activity.OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Off while the press is handled, so a press handed on to the activity leaves the screen.
            isEnabled = false
            handleBackPressed(this@NoteDetailsFragment)
            // Turned back on so the next press reaches this fragment again.
            isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Widget launches switch scroll tracking off here, before any view or flow exists.
        onArguments(requireArgs())
    }

    override val enforceNavigationBarContrast: Boolean
        get() = false

    override val navigationBarColor: Int
        get() = 0

    /**
     * Casts the adapter that onViewCreated sets. It throws before the view exists.
     */
    internal val noteAdapter: NoteDetailsAdapter
        get() = binding.recyclerView.adapter as NoteDetailsAdapter

    /**
     * Chooses the enter transition based on the screen being arrived from. When a transition is
     * set, it marks the transition as running and gives its duration to
     * NoteDetailsTransitionListener.
     */
    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        val result = destination
        // Clears transitions from an earlier navigation before new ones are chosen.
        resetFragmentTransitions()
        when (result) {
            // Coming back from the note editor: no enter transition.
            is NoteEditorTarget -> enterTransition = null
            // From the library: its board thumbnail lands on the note's picture.
            is LibraryTarget -> {
                applyForwardTransition(this, result, false, 0, 0)
                setEnterSharedElementCallback(NoteDetailsSharedElementCallback(this))
            }
            // From a board (and the rest): no cross-fade.
            else -> applyForwardTransition(this, result, false, 0, 0)
        }
        // After the editor branch this is null: no listener is added and isEnterTransitionRunning
        // keeps its value.
        val transition = enterTransition as Transition?
        if (transition != null) {
            isEnterTransitionRunning = true
            // A negative duration means none was set, and the platform medium animation time is
            // used instead. applyForwardTransition sets 300 ms on its set, so 300 is what gets
            // passed on in that case.
            val duration = transition.duration.takeIf { it >= 0L }
                ?: resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            transition.addListener(NoteDetailsTransitionListener(this, duration))
        }
    }

    /**
     * Builds the exit transition for leaving towards target. It returns the target for coming
     * back, plus the selected note's picture as the shared element.
     */
    override fun createViewModel(target: Destination): FragmentTransitionData {
        resetFragmentTransitions()
        val set = TransitionSet()
        // Five views (show-in-board, OCR text, OCR progress, OCR and retry buttons) fade while the
        // rest of the screen leaves at the same time.
        set.setOrdering(TransitionSet.ORDERING_TOGETHER)
        val fade: Transition = Fade()
        fade.addTarget(R.id.action_show_in_board)
        fade.addTarget(R.id.ocr)
        fade.addTarget(R.id.ocr_progress)
        fade.addTarget(R.id.action_ocr)
        fade.addTarget(R.id.action_retry_ocr)
        set.addTransition(fade)
        val explode: Transition
        // Going to a board or the library, everything else just fades. Going elsewhere it explodes
        // away, excluding the five faded views so that no view runs in both transitions.
        if (target !is BoardDestination && target !is LibraryDestination) {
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
        binding.recyclerView.removeItemDecoration(pageTransformer)
        val arguments = requireArgs<NoteDetailsInput>()
        // The returning target carries the same arguments and the currently selected note.
        val result = NoteDetailsTarget(NoteDetailsDestination(arguments), selectedNoteUuid)
        var sharedView: GrowingSquareImageView? = null
        // The selected note's picture is shared only if its view holder is currently bound.
        // Otherwise the list is empty and no shared element is used.
        val position = noteAdapter.getPositionByUuid(selectedNoteUuid)
        if (position != null) {
            val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(position) as NoteItemViewHolder?
            if (viewHolder != null) {
                sharedView = viewHolder.image
            }
        }
        return FragmentTransitionData(result, listOfNotNull<View>(sharedView))
    }

    /**
     * Applies a new selection. It logs SCROLL only when the id changes after a user drag, stores
     * the id, and, while a view exists, refreshes the counter, the focus and keyboard state, and
     * the favourite button.
     */
    fun onSelectedNoteChanged(note: NoteDetailsNote) {
        val previousUuid = selectedNoteUuid
        val noteUuid = note.uuid
        val isFavorite = note.isFavorite
        if (previousUuid != noteUuid && scrollTrackingEnabled) {
            viewModel.logWidgetAction(NoteInteraction.SCROLL)
        }
        selectedNoteUuid = noteUuid
        if (view != null) {
            val groupTitle = binding.toolbarTitle
            val position = noteAdapter.getPositionByUuid(noteUuid)
            // The counter is 1-based: the third of five notes shows 3 and 5. An id the adapter
            // does not hold shows as note 1.
            val title = getString(
                R.string.notedetails_currentNoteIndex_title,
                (position ?: 0) + 1,
                noteAdapter.notes.size
            )
            // The existing subtitle text is overwritten in place, then set on the tertiary view.
            val titleBuilder = groupTitle.subtitleText
            titleBuilder.replace(0, titleBuilder.length, title)
            (groupTitle.titleBinding.tertiaryView as TextView).text = titleBuilder
            val notePosition = noteAdapter.getPositionByUuid(noteUuid)
            val viewHolder = if (notePosition != null) {
                binding.recyclerView.findViewHolderForAdapterPosition(notePosition) as? NoteItemViewHolder
            } else {
                null
            }
            val currentFocus = activity?.currentFocus
            val focusedId = currentFocus?.id
            val textInputId = viewHolder?.ocrInput?.id
            // Focus is only moved when the focused view carries the ocrInput id but is a different
            // view from this holder's field.
            if (focusedId == textInputId && currentFocus != viewHolder?.ocrInput) {
                // For an editable note while the adapter is editing, a holder showing immutable
                // text opens the editor in text mode. Otherwise its field takes focus and shows
                // the keyboard.
                if (note.ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT && noteAdapter.isEditing) {
                    if (viewHolder != null) {
                        val textInput = viewHolder.ocrInput
                        if (viewHolder.requireNote().ocrState == DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT) {
                            val fragment = viewHolder.listener as NoteDetailsFragment
                            val uuid = viewHolder.requireNote().uuid
                            fragment.viewModel.logWidgetAction(NoteInteraction.EDIT_TEXT)
                            fragment.openEditNote(uuid, true)
                        } else {
                            textInput.requestFocus()
                            textInput.showKeyboard()
                        }
                    }
                } else if (viewHolder != null) {
                    val textInput = viewHolder.ocrInput
                    if (textInput.isFocused) {
                        textInput.clearFocus()
                        textInput.hideKeyboard()
                    }
                }
            }
            val favoriteButton = binding.actionFavorite
            favoriteButton.contentDescription = getText(
                if (isFavorite) R.string.notedetails_removeFromFavorites_voice
                else R.string.notedetails_addToFavorites_voice
            )
            favoriteButton.updateChecked(isFavorite)
            // The button starts GONE in onViewCreated. It only appears once a selected note
            // arrives and favourites are enabled.
            if (viewModel.isFavoritesEnabled && favoriteButton.visibility != View.VISIBLE) {
                favoriteButton.visibility = View.VISIBLE
            }
        }
    }

    fun openEditNote(noteUuid: NoteUuid, editText: Boolean) {
        // isLaunchingNewScreen is set before navigating, so repeated taps open only one editor.
        // Nothing happens while the fragment is not started.
        if (!isLaunchingNewScreen && isStarted) {
            isLaunchingNewScreen = true
            appNavigator.navigate(
                app.navigation2.NoteEditorDestination(EditNote(requireArgs<NoteDetailsInput>().boardUuid, noteUuid, editText))
            )
        }
    }

    fun updateNotesPosition() {
        // When the show-in-board button is visible, its move is animated. The delayed transition
        // has to begin before the layout params change.
        if (binding.actionShowInBoard.visibility == View.VISIBLE) {
            val root: ConstraintLayout = binding.root
            val changeBounds: Transition = ChangeBounds()
            changeBounds.addTarget(binding.actionShowInBoard)
            TransitionManager.beginDelayedTransition(root, changeBounds)
        }
        val spacer = binding.noteDummy
        val layoutParams = spacer.layoutParams as ConstraintLayout.LayoutParams
        // A bias of 0.2 lifts the note spacer towards the top while editing, and 0.5 centres it.
        layoutParams.verticalBias = if (noteAdapter.isEditing) 0.2F else 0.5F
        spacer.layoutParams = layoutParams
    }

    override suspend fun getScreenViewParameters(): Map<String, Any?> {
        // This when has no else branch, so every input kind needs its own case. Browsing reports
        // where it was opened from; picking reports nothing.
        return when (val arguments = requireArgs<NoteDetailsInput>()) {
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
        // What the view model asks of the screen: share or report the note, show its board, answer a pick.
        viewModel.stateFlow.collectIn(startedScope) { action -> onAction(action) }
        // Only the first list after each onStart is submitted with true.
        var isFirstUpdate = true
        viewModel.notes.collectIn(startedScope) { notes ->
            // The group's last note deleted: nothing is left to show, and the screen goes back.
            if (notes.isEmpty()) return@collectIn appNavigator.goBack()
            // The position is read before submitting, so a deleted note's old index is still
            // known. Deleting index 4 of 5 leaves lastIndex 3, so note 3 is selected. Deleting
            // index 1 selects the note that moved into index 1.
            val position = noteAdapter.getPositionByUuid(selectedNoteUuid)
            noteAdapter.submit(notes, isFirstUpdate)
            isFirstUpdate = false
            // A deleted note's place shows the note after it (before it, for the last one), which becomes the selected one.
            if (position != null && notes.none { it.uuid == selectedNoteUuid }) viewModel.selectNote(notes[minOf(position, notes.lastIndex)].uuid)
        }
        viewModel.selectedNote.collectIn(startedScope) { note -> onSelectedNoteChanged(note) }
        // Every change in editing state moves the note spacer again.
        viewModel.editingState.collectIn(startedScope) { updateNotesPosition() }
    }

    override fun onStop() {
        super.onStop()
        // A configuration change, such as a rotation, is not logged as closing the app.
        if (!requireActivity().isChangingConfigurations) {
            viewModel.logWidgetAction(NoteInteraction.CLOSE_APP)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialNoteUuid = selectedNoteUuid
        // Padding is the initial padding plus the system bar insets. For example, 16 px of padding
        // and a 48 px status bar give 64 px at the top. The insets are returned unconsumed.
        view.applyWindowInsets { _, insets, initialPadding ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(initialPadding.left + bars.left, initialPadding.top + bars.top,
                initialPadding.right + bars.right, initialPadding.bottom + bars.bottom)
            insets
        }
        binding.toolbarTitle.recyclerView = binding.recyclerView
        binding.toolbar.setNavigationOnClickListener {
            view.hideKeyboard()
            handleBackPressed(this)
        }
        // Only browsing gets the menu. The bug report item follows the view model's flag for as
        // long as the view exists.
        if (requireArgs<NoteDetailsInput>() is BrowseNotesDestination) {
            binding.toolbar.inflateMenu(R.menu.notedetails) { item -> viewModel.onMenuItemClick(item.itemId) }
            val bugReportItem = binding.toolbar.menu.findItem(R.id.action_bugReport)
            viewCreatedScope.launch {
                viewModel.isBugReportEnabled.collect { bugReportItem.isVisible = it }
            }
        }
        val isFavoritesEnabled = viewModel.isFavoritesEnabled
        // The favourite button is hidden in both branches. With favourites enabled it also gets a
        // toggle listener, and onSelectedNoteChanged shows it later.
        if (isFavoritesEnabled) {
            val favoriteButton = binding.actionFavorite
            favoriteButton.visibility = View.GONE
            favoriteButton.onCheckedChangeListener = { _, _ -> viewModel.toggleFavorite(selectedNoteUuid) }
        } else {
            binding.actionFavorite.visibility = View.GONE
        }
        // When picking, the bottom bar keeps its space but is invisible, and the select button
        // shows instead.
        binding.bottomBar.visibility =
            if (requireArgs<NoteDetailsInput>() is PickNoteDestination) View.INVISIBLE else View.VISIBLE
        binding.actionSelectNote.visibility =
            if (requireArgs<NoteDetailsInput>() is PickNoteDestination) View.VISIBLE else View.GONE
        binding.actionSelectNote.setOnClickListener { viewModel.pickNote(selectedNoteUuid) }
        val context = binding.recyclerView.context
        // The adapter gets the view's scope, this fragment as its listener, and the view model.
        val adapter = NoteDetailsAdapter(context, viewCreatedScope, this, viewModel)
        binding.recyclerView.adapter = adapter
        noteAdapter.setItemClickListener { openEditNote(selectedNoteUuid, false) }

        val notes = binding.recyclerView
        val notesAdapter = notes.adapter as NoteDetailsAdapter
        // The decoration gets the margin plus 4 dp and 16 dp converted to pixels. At a density of
        // 2.0 that is 8 px and 32 px.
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
        val layoutManager = LinearLayoutManager(notes.context, RecyclerView.HORIZONTAL, false)
        notes.layoutManager = layoutManager
        // PagerSnapHelper makes every fling stop on exactly one note.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(notes)
        // Children are not clipped, so neighbouring pages can draw outside their bounds.
        notes.clipChildren = false
        notes.defaultFocusHighlightEnabled = false
        pageTransformer = notedetails.CarouselItemDecoration(minSpacing, maxSpacing, horizontalMargin)
        notes.addItemDecoration(pageTransformer)
        // After the first layout the list jumps to the selected note. Before layout there is
        // nothing to scroll to.
        notes.doOnNextLayout {
            val position = notesAdapter.getPositionByUuid(selectedNoteUuid)
            if (position != null) {
                notes.scrollToPosition(position)
            }
        }
        binding.recyclerView.setOnTouchListener(NoteTapListener(this))
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only scrolls started by the user are tracked.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollTrackingEnabled = true
                }
                // The note the carousel settles on becomes the selected one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findSnapView can return null, and a view can have no adapter position yet.
                    // Both cases leave the selection unchanged.
                    val snapped = snapHelper.findSnapView(layoutManager)?.let { recyclerView.getChildAdapterPosition(it) }
                    if (snapped != null && snapped != RecyclerView.NO_POSITION) {
                        viewModel.selectNote(notesAdapter.notes[snapped].uuid)
                    }
                }
            }
        })
        // Show-in-board appears only when browsing and the previous screen was a board.
        binding.actionShowInBoard.visibility =
            if (appNavigator.previousTarget is BoardDestination &&
                requireArgs<NoteDetailsInput>() is BrowseNotesDestination
            ) View.VISIBLE else View.GONE

        val actionShowInBoard = binding.actionShowInBoard
        actionShowInBoard.setOnClickListener {
            if (isStarted) viewModel.showInBoard(selectedNoteUuid)
        }
        val actionEdit = binding.actionEdit
        actionEdit.setOnClickListener {
            if (isStarted) openEditNote(selectedNoteUuid, false)
        }
        val actionDelete = binding.actionDelete
        actionDelete.setOnClickListener {
            // The dialog only opens while the fragment is started.
            if (isStarted) asDialog(confirmNoteDeletionDialog, ImageTextConfig().apply {
                setStartTextRes(R.string.notedetails_deleteNote_title)
                setEndTextRes(R.string.notedetails_deleteNote_message)
                setTopTextRes(R.string.notedetails_deleteNote_action)
                setBottomTextRes(R.string.general_cancel_action)
                // The id travels inside the dialog, so the confirmation deletes the note that was
                // selected when the dialog opened.
                extraParcelable = selectedNoteUuid
            }).show()
        }
        // Arriving from a board, the counter title stays invisible but keeps its space.
        if (appNavigator.previousTarget is BoardDestination) {
            binding.toolbarTitle.visibility = View.INVISIBLE
        }
        // The enter transition waits up to 500 ms. It starts earlier once the notes are loaded or
        // the selected note's picture shows, whichever comes first.
        postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
        viewCreatedScope.launch {
            viewModel.awaitNotesLoaded()
            startPostponedEnterTransition()
        }
    }

    /** Carries out what the view model sent on its actions channel. */
    private fun onAction(action: Any) {
        // Handles integer menu ids, destinations and result pairs. Any other action is ignored.
        when (action) {
            // Shares the selected note under a new random UUID each time, with no extra items.
            R.id.action_share -> shareLauncher.launch(
                ShareArguments(NoteExport(selectedNoteUuid, UUID.randomUUID()), emptyArray(), getText(R.string.notedetails_shareNote_title))
            )
            // The report's mail attaches a screenshot of this screen.
            R.id.action_bugReport -> startedScope.launch {
                // The screenshot is drawn from the current view, so this throws if the view is
                // already gone.
                val screenshot = viewModel.saveScreenshot(requireView().drawToBitmap())
                pushFragment(debugInfoFragmentFactory, ScreenshotArguments(selectedNoteUuid, screenshot))
            }
            is Destination -> appNavigator.navigate(action)
            is Pair<*, *> -> {
                // A pick result: the pair holds the result key and bundle. They are given to the
                // activity's fragment manager before the screen goes back.
                requireActivity().supportFragmentManager.setFragmentResult(action.first as String, action.second as Bundle)
                appNavigator.goBack()
            }
        }
    }

    /**
     * Recognises the note's text, asking first for the user's approval and showing OCR onboarding
     * once, as the settings say; a failed run shows its error.
     */
    suspend fun runOcr(noteUuid: NoteUuid, retry: Boolean) {
        // Settings are read once per call.
        val settings = viewModel.settingsRepository.awaitCurrent()
        if (!settings.isOcrApproved) {
            if (!settings.hasShownOcrOnboarding) {
                pushFragment(ocrOnboardingScreen, app.content.NotesAccess(setOf(app.content.ParcelableUuid2(noteUuid.raw)), false, retry))
            } else {
                ocrApprovalListener.show(app.navigation.BoardDialogArguments(viewModel.boardName(), null, true))
            }
            // Without approval, nothing is recognised in this call. An approval later runs OCR
            // through ocrApprovalListener with retry false.
            return
        }
        val status = viewModel.runOcr(noteUuid, retry)
        // Only statuses other than SUCCESS are shown, and each one goes to the error dialog.
        if (status != app.content.OcrErrorType.SUCCESS) ocrErrorDialogListener.show(status)
    }

    fun openEditor(noteUuid: NoteUuid, editText: Boolean) = openEditNote(noteUuid, editText)

    override fun updateSystemBars() {
        // While an enter transition runs, the base class system bar update is skipped.
        if (!isEnterTransitionRunning) {
            super.updateSystemBars()
        }
    }

    fun onArguments(arguments: NoteDetailsInput) {
        // Only launches from the widget stop scroll tracking, both here and in the view model.
        if (arguments is BrowseNotesDestination && arguments.initiatedFrom == InitiatedFrom.WIDGET) {
            viewModel.trackScrolling = false
            scrollTrackingEnabled = false
        }
        // The view model loads the notes of its own input (the same arguments) as it is created.
    }

    /** The selected note's picture shows: the postponed enter transition can run. */
    fun onNoteImageLoaded(note: NoteDetailsNote) {
        // Pictures of notes other than the selected one are ignored.
        if (note.uuid == selectedNoteUuid) startPostponedEnterTransition()
    }

    companion object {
        /** A tap beside the notes ends text editing: focus and the keyboard go. */
        fun onOutsideTapped(fragment: NoteDetailsFragment) {
            // Nothing happens when the fragment is detached or no view has focus. Otherwise the
            // carousel takes focus and the keyboard is hidden.
            val activity = fragment.activity ?: return
            val currentFocus = activity.currentFocus ?: return
            currentFocus.clearFocus()
            fragment.binding.recyclerView.requestFocus()
            dismissKeyboard(activity)
        }

        /**
         * Clears the focused view first; only without focus the back press goes to the activity.
         */
        fun handleBackPressed(fragment: NoteDetailsFragment) {
            // A back press is ignored unless the fragment is resumed and attached. When a view has
            // focus, the press only ends editing. Without focus the activity handles it, and
            // because the callback is disabled at that moment, the press can leave the screen.
            if (fragment.isResumed) {
                val activity = fragment.activity
                if (activity != null) {
                    val currentFocus = activity.currentFocus
                    if (currentFocus == null) {
                        activity.onBackPressed()
                        return
                    }
                    currentFocus.clearFocus()
                    fragment.binding.recyclerView.requestFocus()
                    dismissKeyboard(activity)
                    return
                }
            }
        }

        fun applyForwardTransition(
            fragment: NoteDetailsFragment,
            result: NavTarget,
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
            // The five views fade in after a 300 ms delay, while the rest explodes in over 300 ms,
            // so they appear once the carousel has arrived.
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
            // The shared picture may rotate while it scales, except when the destination is a
            // board.
            sharedElementSet.addTransition(ScalingChangeBounds(allowRotation = result.destination() !is BoardDestination))
            sharedElementSet.addTransition(ElevationTransition())
            sharedElementSet.addTransition(ChangeClipBounds())
            sharedElementSet.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // This runs when the shared element lands. It still does nothing while
                    // isEnterTransitionRunning is true.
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
            // With availableSize 1080 and paddings of 48 each: MATCH_PARENT gives EXACTLY 984,
            // while WRAP_CONTENT and null give AT_MOST 984. A size of 600 gives EXACTLY 504,
            // because the paddings are subtracted from a fixed size too.
            if (size != null && size != ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
                    return View.MeasureSpec.makeMeasureSpec(
                        availableSize - paddingStart - paddingEnd,
                        View.MeasureSpec.EXACTLY
                    )
                }
                return View.MeasureSpec.makeMeasureSpec(size - paddingStart - paddingEnd, View.MeasureSpec.EXACTLY)
            }
            return View.MeasureSpec.makeMeasureSpec(
                availableSize - paddingStart - paddingEnd,
                View.MeasureSpec.AT_MOST
            )
        }
    }
}
