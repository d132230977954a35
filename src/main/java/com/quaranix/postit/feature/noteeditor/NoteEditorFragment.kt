package com.quaranix.postit.feature.noteeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.content.ContentScaleMode
import app.content.FontChoice
import app.content.NoteColor
import app.core.feature.input.peripheral.PeripheralManager
import app.geo.TextAlignment
import app.navigation.AudioData
import app.navigation.NavTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.noteeditor.AbstractParcelable
import app.noteeditor.NoteEditorActionHandler
import app.noteeditor.NoteEditorBindingInflater
import app.noteeditor.NoteEditorClickHandler
import app.noteeditor.NoteEditorOutput
import app.noteeditor.NoteEditorViewModel
import app.ui2.AppNavigator
import com.melsanor.apputils.appcompat.ui.ViewModelEvents
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.databinding.FragmentNoteEditorBinding
import fonts.findOrDefaultById
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The note editor screen (J10): a digital note's text, colour, typeface and drawing, with undo and
 * redo over its history.
 */
class NoteEditorFragment : Hilt_NoteEditorFragment<AudioData>() {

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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NoteEditorBindingInflater(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        binding.noteEditor.fragment = this
        binding.tools.noteEditorFragment = this
        binding.colorPicker.listener = this
        binding.noteEditor.textContainer.gestureState = NoteEditorActionHandler(this, 4)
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
        binding.textToolsBar.toolbarListener = { id ->
            NoteEditorActionHandler(this, 3)(binding.textToolsBar.markerFor(id))
        }
        binding.textToolsBar.textListener = { binding.noteEditor.textContainer.hideEditor() }
        binding.actionText?.setOnClickListener { binding.noteEditor.textContainer.showEditor() }
        binding.actionColor?.setOnClickListener { binding.colorPicker.setExpanded(true) }
        binding.actionRotate?.setOnClickListener { viewModel.undoRedo.rotateStroke() }
        binding.actionUndo.setOnClickListener(NoteEditorClickHandler(binding.actionUndo, this, 1))
        binding.actionRedo.setOnClickListener(NoteEditorClickHandler(binding.actionRedo, this, 2))
        binding.actionQuickAdd.setOnClickListener(NoteEditorClickHandler(binding.actionQuickAdd, this, 3))
        binding.toolbar.inflateMenu(R.menu.note_editor)
        binding.toolbar.setOnMenuItemClickListener { NoteEditorActionHandler(this, 5)(it) as Boolean }
        binding.toolbar.setNavigationOnClickListener { NoteEditorActionHandler(this, 0)(null) }
        viewModel.history.b.add(this)
        onHistoryChanged(viewModel.history)
        updateToolsVisibility(fixList = false)
    }

    override fun onDestroyView() {
        viewModel.history.b.remove(this)
        super.onDestroyView()
    }

    /** Leaving the editor for another screen: the transition lands there with no shared elements. */
    override fun createViewModel(destination: Destination): FragmentTransitionData =
        FragmentTransitionData(object : NavTarget() {
            override fun destination(): Destination = destination
        })

    /** Shown from another screen: the editor enters with the plain forward transition. */
    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        applyForwardTransition()
    }

    /** Undo and redo are offered while the history has an entry for them. */
    fun onHistoryChanged(history: ViewModelEvents) {
        binding.actionUndo.isEnabled = history.a && viewModel.undoRedo.canUndo()
        binding.actionRedo.isEnabled = history.a && viewModel.undoRedo.canRedo()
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
        if (save && viewModel.undoRedo.stateStack.isNotEmpty()) {
            viewModel.finishNote(noteOutput())
        }
        if (navigateUp) appNavigator.navigateUp()
    }

    /** The note as the drawer holds it: its content and drawing images, colour, size and text. */
    private fun noteOutput(): NoteEditorOutput {
        val drawer = viewModel.undoRedo
        val state = drawer.currentState
        val size = viewModel.noteRenderer.computeRenderSize(state.sizeClass)
        val scaleX = size.width / state.sizeClass.size.width
        val scaleY = size.height / state.sizeClass.size.height
        val editImage = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        Canvas(editImage).apply {
            scale(scaleX, scaleY)
            drawColor(state.noteColor)
            drawer.bitmap?.let { state.draw(this, drawer.lastState.sizeClass, it, null) }
            state.eraseLayer.withTint(state.noteColor).draw(this)
        }
        val drawing = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        Canvas(drawing).apply {
            scale(scaleX, scaleY)
            state.drawLayer.draw(this)
        }
        return NoteEditorOutput(
            state.sizeClass,
            state.contentSizeClass,
            state.contentScaleMode ?: ContentScaleMode.CENTER,
            state.noteColor,
            NoteColor.fromColor(state.noteColor),
            editImage,
            drawing,
            state.textLayer?.toTextLayout(),
        )
    }
}
