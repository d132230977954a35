/*
 * Groups one image with its packed notes, which must not be empty, and the notes still left over.
 */
package app.notes

import com.quaranix.postit.azurebackend.model.AnnotatableImage

internal class NoteImageBatch(
    val image: AnnotatableImage,
    val notes: List<PackedNote>,
    val remainingNotes: List<Note>,
) {
    init {
        require(notes.isNotEmpty())
    }
}
