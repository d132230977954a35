package app.noteeditor

import com.quaranix.postit.feature.noteeditor.NoteEditorFragment

/**
 * One suspend handler per caseIndex; the two-argument constructor sets saveOnExit to false. Kind 1 is
 * here; the others are in NoteEditorExitCoroutineRest.
 */
class NoteEditorExitCoroutine(
    private val saveOnExit: Boolean,
    private val fragment: NoteEditorFragment,
    private val caseIndex: Int
) : suspend (Any?) -> Unit {

    constructor(fragment: NoteEditorFragment, caseIndex: Int) : this(false, fragment, caseIndex)

    override suspend fun invoke(value: Any?) {
        when (caseIndex) {
            1 -> {
                // The value must be a Boolean here; any other type makes the cast throw.
                val isEnabled = value as Boolean
                if (isEnabled) {
                    // The S Pen's pointer, on devices that have one: its air movements scroll the colours.
                    fragment.peripheral?.pointer?.positions?.collect(NoteEditorCollector(fragment, 0))
                }
            }
        }
    }
}
