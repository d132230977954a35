/*
 * Defines lambdas that each take four typed values and pass them, in the same order, to the
 * constructor of an app.db or app.notes2 row type. No value is checked or converted.
 */
package sytelio

import app.db.BoardTexts
import app.db.BoardWithThumbnail
import app.db.CaptureInfo
import app.db.GroupedNote
import app.db.NameAndCreationDate
import app.notes2.NoteTexts
import app.db.ServiceConnection
import app.ids.BoardId
import app.ids.CaptureId
import app.ids.ConnectionId
import app.ids.NoteId
import app.model.GroupId
import app.model.ThumbnailId
import java.time.Instant

/**
 * position stays a Long, exactly as received.
 */
val boardWithThumbnailMapper = { uuid_: BoardId, name: String, thumbnailUuid: ThumbnailId, position: Long ->
    BoardWithThumbnail(uuid_, name, thumbnailUuid, position)
}

val nameAndCreationDateMapper = { name: String, creationDate: Instant, noteCount: Long, groupCount: Long ->
    NameAndCreationDate(name, creationDate, noteCount, groupCount)
}

val captureInfoMapper = { uuid: CaptureId, captureDate: Instant, width: Int, height: Int ->
    CaptureInfo(uuid, captureDate, width, height)
}

/**
 * Null captureUuid and text are passed through unchanged.
 */
val groupedNoteMapper = { uuid_: NoteId, groupUuid: GroupId, captureUuid: CaptureId?, text: String? ->
    GroupedNote(uuid_, groupUuid, captureUuid, text)
}

val boardTextsMapper = { boardUuid: BoardId, firstText: String?, secondText: String?, thirdText: String? ->
    BoardTexts(boardUuid, firstText, secondText, thirdText)
}

val noteTextsMapper = { uuid: NoteId, firstText: String?, secondText: String?, thirdText: String? ->
    NoteTexts(uuid, firstText, secondText, thirdText)
}

/**
 * service and client are plain strings passed as given.
 */
val serviceConnectionMapper = { uuid: ConnectionId, timestamp: Instant, service: String, client: String ->
    ServiceConnection(uuid, timestamp, service, client)
}
