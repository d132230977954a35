/*
 * Builds NoteTexts from a uuid and three nullable texts, taken in the order user-provided,
 * digital, detected, so callers must pass them in that order.
 */
package app.sync

import app.note.NoteTexts
import com.quaranix.postit.models.NoteUuid

object NoteFactory : (
    NoteUuid,
    String?,
    String?,
    String?,
) -> NoteTexts {

    override fun invoke(
        p1: NoteUuid,
        p2: String?,
        p3: String?,
        p4: String?,
    ) = NoteTexts(
        uuid = p1,
        userProvidedText = p2,
        digitalText = p3,
        detectedText = p4,
    )
}
