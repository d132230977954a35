// Kinds 0, 2 and the default of NoteEditorExitCoroutine (another version's exit, mode switch and text hiding, which
// nothing in the build runs); kind 1 (the S Pen's moves over the open colour picker) is in NoteEditorExitCoroutine.
package app.noteeditor

import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import app.archive.SuspendTask

/**
 * One suspend handler per caseIndex; the two-argument constructor sets saveOnExit to false.
 */
class NoteEditorExitCoroutineRest(
    private val saveOnExit: Boolean,
    private val fragment: NoteEditorFragment,
    private val caseIndex: Int
) : suspend (Any?) -> Unit {

    constructor(fragment: NoteEditorFragment, caseIndex: Int) : this(false, fragment, caseIndex)

    override suspend fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> {
                up.a0_2.m(SuspendTask(24, fragment, null))
                c5_2.E()
                val sharedNavigator = fragment.appNavigator
                // With saveOnExit the editor navigates up; without it, it goes back.
                if (saveOnExit) {
                    (sharedNavigator as AppNavigatorImpl).navigateUp()
                } else {
                    (sharedNavigator as AppNavigatorImpl).goBack()
                }
            }

            2 -> {
                val isResize = value as Boolean
                // true selects RESIZE and false DRAW.
                val targetMode = if (isResize) EditorMode.RESIZE else EditorMode.DRAW
                NoteEditorFragment.applyModeAsync(fragment, targetMode)
            }

            else -> {
                if (saveOnExit) {
                    fragment.binding.noteEditor.awaitTextHidden()
                }
            }
        }
    }
}
