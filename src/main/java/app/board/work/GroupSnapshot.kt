package app.board.work

import app.board.layout.NoteGroup
import app.geo.ItemId
import app.notes2.Group
import app.notes2.GroupTitleNote
import app.notes2.SelectNotesForBoard
import app.sync.groupModel

/** A group as stored: its row, its notes' rows and its title note's row (NoteActionTask reads it). */
class GroupEntity(val group: Group, val notes: List<SelectNotesForBoard>, val titleNote: GroupTitleNote?) {
    val boardUuid: ItemId get() = group.boardUuid
}

/** The group's layout model as the board reads it from [entity], on no board. */
fun groupSnapshot(entity: GroupEntity): NoteGroup = groupModel(entity.group, entity.notes, entity.titleNote)
