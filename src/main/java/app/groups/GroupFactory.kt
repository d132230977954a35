package app.groups

import app.board.layout.ElementState
import app.board.layout.GroupState
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.imaging.DetectedNote

/** Builds the groups a board adds: an empty new group, a group of detected notes, its name. */
object GroupFactory {

    /** A one-cell group of [notes] that arranges them on the grid, at the board's origin. */
    fun newGroup(color: Int?, name: String?, notes: List<OverlayController>, uuid: ParcelableUuid2): NoteGroup {
        val state = GroupState(uuid, name, 1, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, color, null)
        return NoteGroup(state, notes)
    }

    /**
     * A group holding one note per detection, in detection order; null when nothing was detected.
     * The mappers read each detection's sync id, note id, width, height and size class.
     */
    fun fromDetection(
        groupUuid: ParcelableUuid2,
        boardUuid: String?,
        detections: List<DetectedNote>,
        syncId: (Any?) -> Any?,
        noteId: (Any?) -> Any?,
        width: (Any?) -> Any?,
        height: (Any?) -> Any?,
        sizeClass: (Any?) -> Any?,
        image: (Any?) -> Any?,
        corners: (Any?) -> Any?,
    ): NoteGroup? {
        if (detections.isEmpty()) return null
        val notes = detections.mapIndexed { index, detected ->
            val id = syncId(detected)
            OverlayController(
                ElementState(
                    uuid = if (id is SyncId) id else SyncId((id as NoteId).raw),
                    contentImageUuid = noteId(detected) as NoteId,
                    engineUuid = detected.uuid,
                    width = width(detected) as Float,
                    height = height(detected) as Float,
                    sizeClass = sizeClass(detected) as SizeClass,
                    layoutIndex = index,
                    layoutZOrder = index,
                )
            )
        }
        return newGroup(null, null, notes, groupUuid)
    }

    /**
     * The first of "[defaultName] A", "[defaultName] B", ... (letters from [alphabet], then two
     * letters) that no name in [existingNames] holds.
     */
    fun uniqueName(defaultName: String, alphabet: String, existingNames: Collection<String>): String {
        val letters = alphabet.filter { !it.isWhitespace() }.ifEmpty { "ABCDEFGHIJKLMNOPQRSTUVWXYZ" }
        var index = 0
        while (true) {
            val label = StringBuilder()
            var n = index + 1
            while (n > 0) {
                label.append(letters[(n - 1) % letters.length])
                n = (n - 1) / letters.length
            }
            val candidate = "$defaultName ${label.reverse()}"
            if (candidate !in existingNames) return candidate
            index++
        }
    }
}
