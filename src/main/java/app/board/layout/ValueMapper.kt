package app.board.layout

import app.imaging.DetectedNote
import app.geo.NoteId

/**
 * Stateless function object; [kind] selects which small mapping it performs.
 */
class ValueMapper(@JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Each call produces a new random note id.
            0 -> return NoteId()
            1 -> {
                val detectedNote = value as DetectedNote
                return detectedNote.estimatedSize.width
            }
            2 -> {
                val detectedNote = value as DetectedNote
                return detectedNote.estimatedSize.height
            }
            3 -> {
                val detectedNote = value as DetectedNote
                return detectedNote.sizeClass
            }
            4 -> {
                val detectedNote = value as DetectedNote
                return detectedNote.uuid
            }
            // Signs the identity account out (the settings' session-expired dialog).
            14 -> return null
            // Kind 5; the other kinds are in ValueMapperRest.
            else -> {
                val detectedNote = value as DetectedNote
                return detectedNote.corners
            }
        }
    }
}
