package com.quaranix.postit.feature.export

import android.os.Parcelable
import app.geo.NoteId
import app.geo.SyncId
import kotlinx.parcelize.Parcelize

/** The note whose recognised text [EditOcrTextDialogFragment] edits: its text, colour and image [noteId]. */
@Parcelize
data class EditOcrTextArgs(
    val noteUuid: SyncId,
    val ocrText: String?,
    val color: Int?,
    val noteId: NoteId,
) : Parcelable
