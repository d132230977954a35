package com.quaranix.postit.common.ui.contracts

import app.content.ParcelableUuid2
import app.geo.SyncId

/** Where the note editor was opened from. */
sealed interface EditorSource

/** A new note with no note or group to start from. */
object EmptyEditorSource : EditorSource

/** An existing note of the board, in its group. */
class NoteEditorSource(val groupUuid: ParcelableUuid2?, val noteUuid: SyncId) : EditorSource

/** A new note in a group, from the group's note [noteUuid] if the editor starts from one. */
class GroupEditorSource(val groupUuid: ParcelableUuid2, val noteUuid: SyncId?) : EditorSource

/** A note from the capture screen. */
object CaptureEditorSource : EditorSource

/** A note from an imported image. */
object ImportEditorSource : EditorSource
