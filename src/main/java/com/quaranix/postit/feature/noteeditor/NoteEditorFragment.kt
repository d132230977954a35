package com.quaranix.postit.feature.noteeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.noteeditor.NoteEditorButtonHandler
import app.noteeditor.ResizeLabelDecoration
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.content.ContentScaleMode
import app.content.FontChoice
import app.content.NoteColor
import app.core.feature.input.peripheral.PeripheralManager
import app.geo.TextAlignment
import app.navigation.NoteEditArguments
import app.navigation.NavTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.noteeditor.AbstractParcelable
import app.noteeditor.NoteEditorActionHandler
import app.noteeditor.NoteEditorBindingInflater
import app.noteeditor.NoteEditorClickHandler
import app.noteeditor.NoteEditorOutput
import app.noteeditor.NoteEditorViewModel
import app.noteeditor.NoteListItem
import app.noteeditor.EditorMode
import app.noteeditor.NoteEditorCollector
import app.noteeditor.NoteEditorCoroutine
import app.notes.ui.NoteSizeAdapter
import app.drawing.ClipRect
import app.measurement.TaggedHolder
import app.geo.SizeClass
import callbacks.CheckedChangeCallback
import ed.NoteTextUtils
import androidx.lifecycle.lifecycleScope
import app.navigation.EditNote
import flows.collectIn
import app.ui2.AppNavigator
import com.melsanor.apputils.appcompat.ui.UndoHistory
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.databinding.FragmentNoteEditorBinding
import fonts.findOrDefaultById
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The note editor screen (J10): a digital note's text, colour, typeface and drawing, with undo and
 * redo over its history.
 */
class NoteEditorFragment : Hilt_NoteEditorFragment<NoteEditArguments>() {

    lateinit var appNavigator: AppNavigator

    val viewModel: NoteEditorViewModel by viewModels()

    /** The S Pen's session on devices that have one (Hilt_NoteEditorFragment takes it on Samsung devices). */
    var peripheral: PeripheralManager.Peripheral? = null

    lateinit var binding: FragmentNoteEditorBinding

    /** The drawing tool put aside while text is typed; it comes back when the text is left empty. */
    var pendingAction: AbstractParcelable? = null

    /** Set while the editor is being revealed or left: edits wait. */
    var pendingReveal = false

    /** Back closes the colour picker while it is open. */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            binding.colorPicker.setExpanded(false)
        }
    }

    /** Whether the colour picker holds the screen. */
    val loadingFlow = MutableStateFlow(false)

    /** The note editor's menu while it is open (NoteEditorButtonHandler). */
    var popupWindow: PopupWindow? = null

    /** The sizes offered while the note is resized. */
    internal lateinit var sizeAdapter: NoteSizeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NoteEditorBindingInflater(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        binding.noteEditor.fragment = this
        binding.tools.noteEditorFragment = this
        binding.colorPicker.listener = this
        binding.noteEditor.textContainer.listStyleListener = NoteEditorActionHandler(this, 4)
        binding.textToolsBar.alignmentListener = { checkedId ->
            NoteEditorActionHandler(this, 1)(when (checkedId) {
                R.id.text_alignment_left -> TextAlignment.LEFT
                R.id.text_alignment_right -> TextAlignment.RIGHT
                else -> TextAlignment.CENTER
            })
        }
        binding.textToolsBar.typefaceListener = { id ->
            NoteEditorActionHandler(this, 2)(viewModel.noteTypefaces.findOrDefaultById(id))
        }
        // The typeface button offers the built-in typefaces and the board's own, the text's one selected.
        viewModel.typefaceFlow.collectIn(viewLifecycleOwner.lifecycleScope) { typefaces ->
            val items = typefaces.map { NoteListItem(getString(it.labelId), it.id) }
            val current = binding.noteEditor.textContainer.typeface?.id
            binding.textToolsBar.binding.actionTypeface.setItems(ArrayList(items), items.firstOrNull { it.itemId == current } ?: items.first())
        }
        binding.textToolsBar.toolbarListener = { id ->
            NoteEditorActionHandler(this, 3)(binding.textToolsBar.markerFor(id))
        }
        binding.textToolsBar.textListener = { binding.noteEditor.textContainer.hideEditor() }
        binding.actionText?.let { it.setOnClickListener(NoteEditorButtonHandler(it, this, 1)) }
        binding.actionColor?.let { it.setOnClickListener(NoteEditorButtonHandler(it, this, 0)) }
        binding.actionMenu?.let { it.setOnClickListener(NoteEditorButtonHandler(it, this, 3)) }
        binding.actionRotate?.setOnClickListener { viewModel.undoRedo.rotateStroke() }
        binding.actionUndo.setOnClickListener(NoteEditorClickHandler(binding.actionUndo, this, 1))
        binding.actionRedo.setOnClickListener(NoteEditorClickHandler(binding.actionRedo, this, 2))
        binding.actionQuickAdd.setOnClickListener(NoteEditorClickHandler(binding.actionQuickAdd, this, 3))
        sizeAdapter = NoteSizeAdapter(requireContext(), this)
        binding.sizeSelector.adapter = sizeAdapter
        binding.sizeSelector.addItemDecoration(ResizeLabelDecoration(requireContext()))
        binding.noteResizeView.noteEditorViewModel = viewModel
        binding.editorResizeToggle?.onCheckedChangeListener = CheckedChangeCallback { checked ->
            applyMode(if (checked) EditorMode.RESIZE else EditorMode.DRAW)
        }
        binding.actionChangeContentScaleMode.setOnClickListener {
            val scaleMode = viewModel.alignmentFlow.value
            viewModel.alignmentFlow.value = if (scaleMode == ContentScaleMode.CENTER) ContentScaleMode.FIT else ContentScaleMode.CENTER
        }
        viewModel.alignmentFlow.collectIn(viewLifecycleOwner.lifecycleScope, NoteEditorCollector(this, 1))
        viewModel.sizeClassFlow.collectIn(viewLifecycleOwner.lifecycleScope, NoteEditorCollector(this, 2))
        // While the colour picker is open, the S Pen's air moves scroll its colours.
        viewLifecycleOwner.lifecycleScope.launch(block = NoteEditorCoroutine(this, 2))
        binding.toolbar.inflateMenu(R.menu.note_editor)
        binding.toolbar.setOnMenuItemClickListener { NoteEditorActionHandler(this, 5)(it) as Boolean }
        binding.toolbar.setNavigationOnClickListener { NoteEditorActionHandler(this, 0)(null) }
        viewModel.history.listeners.add(this)
        onHistoryChanged(viewModel.history)
        updateToolsVisibility(fixList = false)
        // Note details' "edit text" (EditNote.editText) opens the loaded note with its text being typed.
        if (savedInstanceState == null && (viewModel.input as? EditNote)?.editText == true) {
            viewLifecycleOwner.lifecycleScope.launch { viewModel.imageLoadJob.join(); binding.noteEditor.textContainer.showEditor() }
        }
    }

    override fun onDestroyView() {
        viewModel.history.listeners.remove(this)
        super.onDestroyView()
    }

    /** Leaving the editor for another screen: the transition lands there with no shared elements. */
    override fun createViewModel(destination: Destination): FragmentTransitionData =
        FragmentTransitionData(object : NavTarget() {
            override fun destination(): Destination = destination
        })

    /** Shown from another screen: the editor enters with the plain forward transition, which the navigator postponed until now. */
    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        applyForwardTransition()
        startPostponedEnterTransition()
    }

    /** Undo and redo are offered while the history has an entry for them. */
    fun onHistoryChanged(history: UndoHistory) {
        binding.actionUndo.isEnabled = history.enabled && viewModel.undoRedo.canUndo()
        binding.actionRedo.isEnabled = history.enabled && viewModel.undoRedo.canRedo()
    }

    /** The text tools show while the note's text is typed, the drawing tools otherwise. */
    fun updateToolsVisibility(fixList: Boolean) {
        val typing = binding.noteEditor.textContainer.isTextFocused()
        binding.textToolsBar.isVisible = typing
        binding.tools.isVisible = !typing
        if (fixList && typing) {
            binding.noteEditor.textContainer.textSync.findListItemAtSelection()
        }
    }

    fun onTextAlignmentChanged(alignment: TextAlignment) {
        binding.textToolsBar.binding.textAlignmentGroup.check(when (alignment) {
            TextAlignment.LEFT -> R.id.text_alignment_left
            TextAlignment.CENTER -> R.id.text_alignment_center
            TextAlignment.RIGHT -> R.id.text_alignment_right
        })
    }

    fun onTypefaceChanged(typeface: FontChoice) {
        binding.textToolsBar.binding.actionTypeface.selectItemById(typeface.id)
    }

    /** Leaves the editor, saving the note when [save] is set. */
    fun onFinishEditing(save: Boolean, animated: Boolean) {
        if (viewModel.isClosing) return
        viewCreatedScope.launch { cleanupAndFinish(save) }
    }

    /** Ends the editing once: the note is saved when [save] is set, then the editor goes up unless told not to. */
    suspend fun cleanupAndFinish(save: Boolean, navigateUp: Boolean = true) {
        if (viewModel.isClosing) return
        viewModel.isClosing = true
        binding.noteEditor.finishTextEditing()
        if (viewModel.drawMode == EditorMode.RESIZE) applyDrawingSize()
        if (save && viewModel.undoRedo.stateStack.isNotEmpty()) {
            viewModel.finishNote(noteOutput(turned = true))
        }
        // Leaving: a note added for a group goes into that group.
        NoteEditorCoroutine(this, 1)(viewCreatedScope)
        if (navigateUp) appNavigator.navigateUp()
    }

    /** A size picked in the size list. */
    fun setSize(size: SizeClass) {
        viewModel.sizeClassFlow.value = size
    }

    /**
     * Resizing shows the note as it is in the resize view, with the size list and the content
     * scale mode; going back to drawing gives the drawer the chosen size.
     */
    fun applyMode(mode: EditorMode) {
        if (mode == viewModel.drawMode || viewModel.undoRedo.stateStack.isEmpty()) return
        if (mode == EditorMode.RESIZE) {
            binding.noteEditor.textContainer.hideEditor()
            val output = noteOutput()
            // The resize view starts from the note as it now is.
            binding.noteResizeView.setOutput(output.copy(contentSizeClass = output.sizeClass))
            binding.noteResizeView.setSizeClass(output.sizeClass)
            viewModel.sizeClassFlow.value = output.sizeClass
        } else {
            applyDrawingSize()
            binding.noteResizeView.reset()
        }
        viewModel.drawMode = mode
        // The menu changes the mode too: the switch shows it either way.
        binding.editorResizeToggle?.isChecked = mode == EditorMode.RESIZE
        updateViewVisibility(mode == EditorMode.RESIZE)
    }

    /**
     * The drawer takes the size chosen while resizing: the note's drawing, text and base image go
     * into it centred, scaled as the content scale mode says.
     */
    fun applyDrawingSize() {
        val drawer = viewModel.undoRedo
        val state = drawer.currentState
        val size = viewModel.sizeClassFlow.value
        if (size == state.sizeClass) return
        val scaleMode = viewModel.alignmentFlow.value
        val scale = NoteTextUtils.scaleFactor(scaleMode, state.sizeClass, size)
        val from = state.sizeClass.size
        val to = size.size
        val clip = state.baseClip
        drawer.startStroke()
        drawer.pushState(state.copy(
            sizeClass = size,
            contentScaleMode = if (size == state.contentSizeClass) null else scaleMode,
            eraseLayer = TaggedHolder(size, state.eraseLayer, scaleMode),
            drawLayer = TaggedHolder(size, state.drawLayer, scaleMode),
            textLayer = state.textLayer?.withSizeClass(size, scaleMode),
            baseClip = ClipRect(
                (clip.left - from.width / 2f) * scale + to.width / 2f,
                (clip.top - from.height / 2f) * scale + to.height / 2f,
                (clip.right - from.width / 2f) * scale + to.width / 2f,
                (clip.bottom - from.height / 2f) * scale + to.height / 2f,
            ),
            baseScaleX = state.baseScaleX * scale,
            baseScaleY = state.baseScaleY * scale,
        ))
    }

    /** While resizing, the resize view and the size list stand in for the note and its tools. */
    fun updateViewVisibility(isResize: Boolean) {
        binding.noteEditor.isVisible = !isResize
        binding.tools.isVisible = !isResize
        binding.drawTitle.isVisible = !isResize
        // Back in drawing, the tools show the slider as their brush needs it.
        if (isResize) binding.brushSizeSlider.isVisible = false
        binding.noteResizeView.isVisible = isResize
        binding.resizeGridView.isVisible = isResize
        binding.resizeTitle.isVisible = isResize
        binding.sizeSelector.isVisible = isResize
        binding.actionChangeContentScaleMode.isVisible = isResize
    }

    /**
     * The note as the drawer holds it: its content and drawing images, colour, size and text; when
     * [turned], as the drawer's rotation turns it (a quarter turn swaps its width and height), as it is saved.
     */
    private fun noteOutput(turned: Boolean = false): NoteEditorOutput {
        val drawer = viewModel.undoRedo
        val state = drawer.currentState
        val rotation = if (turned) state.rotation else 0f
        val quarterTurn = turned && state.isQuarterTurn
        val sizeClass = if (quarterTurn) state.sizeClass.transposed() else state.sizeClass
        val size = viewModel.noteRenderer.computeRenderSize(sizeClass)
        // Note units to pixels, turned about the note's centre.
        fun Canvas.onNote() = apply {
            scale(size.width / sizeClass.size.width, size.height / sizeClass.size.height)
            translate(sizeClass.size.width / 2f, sizeClass.size.height / 2f)
            rotate(Math.toDegrees(rotation.toDouble()).toFloat())
            translate(-state.sizeClass.size.width / 2f, -state.sizeClass.size.height / 2f)
        }
        val editImage = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        Canvas(editImage).onNote().apply {
            drawColor(state.noteColor)
            drawer.bitmap?.let { state.draw(this, drawer.lastState.sizeClass, it, null) }
            state.eraseLayer.withTint(state.noteColor).draw(this)
        }
        val drawing = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        Canvas(drawing).onNote().apply {
            state.drawLayer.draw(this)
        }
        return NoteEditorOutput(
            sizeClass,
            if (quarterTurn) state.contentSizeClass.transposed() else state.contentSizeClass,
            state.contentScaleMode ?: ContentScaleMode.CENTER,
            state.noteColor,
            NoteColor.fromColor(state.noteColor),
            editImage,
            drawing,
            state.textLayer?.rotate(rotation)?.toTextLayout(),
        )
    }
}
