package com.quaranix.postit.feature.noteeditor

import androidx.fragment.app.viewModels
import app.core.feature.input.peripheral.PeripheralManager
import app.navigation.AudioData
import app.navigation.NavTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.noteeditor.NoteEditorViewModel
import app.ui2.AppNavigator
import com.melsanor.apputils.appcompat.ui.ViewModelEvents

/**
 * The note editor screen (J10): a digital note's text, colour, typeface and drawing, with undo and
 * redo over its history. Members land here with the files that call them.
 */
class NoteEditorFragment : Hilt_NoteEditorFragment<AudioData>() {

    lateinit var appNavigator: AppNavigator

    val viewModel: NoteEditorViewModel by viewModels()

    /** The S Pen's session on devices that have one (Hilt_NoteEditorFragment takes it on Samsung devices). */
    var peripheral: PeripheralManager.Peripheral? = null

    /** Leaving the editor for another screen: the transition lands there with no shared elements. */
    override fun createViewModel(destination: Destination): FragmentTransitionData =
        FragmentTransitionData(object : NavTarget() {
            override fun destination(): Destination = destination
        })

    override fun navigateTo(destination: NavTarget, animated: Boolean) {
        appNavigator.navigate(destination.destination())
    }

    /** Undo and redo are offered while the history has an entry for them. */
    fun onHistoryChanged(history: ViewModelEvents) {
    }
}
