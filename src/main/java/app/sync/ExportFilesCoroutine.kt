package app.sync

import app.enhance.data.ImageSize
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId

/** Hands the image files of [notes] in every [ImageSize], then those of [groups] and [items], to the file manager. */
suspend fun exportFiles(
    notes: List<NoteId>,
    imageRepository: ImageRepository,
    groups: Iterable<TagId>,
    items: Iterable<ResourceId>,
) {
    val imageStore = imageRepository.store
    val tmps = imageRepository.fileManager
    // Every size is visited, so a note with fewer stored sizes still gets a call per size.
    notes.forEach { note ->
        ImageSize.entries.forEach { size ->
            val noteFile = imageStore.getNoteFile(note, size)
            tmps.deleteTempFile(noteFile)
        }
    }
    groups.forEach { group ->
        val groupFile = imageStore.getGroupFile(group)
        tmps.deleteTempFile(groupFile)
    }
    items.forEach { item ->
        val itemFile = imageStore.getItemFile(item)
        tmps.deleteTempFile(itemFile)
    }
}
