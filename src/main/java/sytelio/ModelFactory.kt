package sytelio

import android.view.View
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
import com.quaranix.postit.common.ui.canvasview.CanvasView
import java.time.Instant

/** Zooms the canvas around the focus point to its minimum scale when nearly fully zoomed in, else to its maximum. */
val toggleZoom: CanvasView.(View, Float, Float) -> Unit = { _, focusX, focusY ->
    scaleChangeDepth++
    try {
        // Above 0.9 of the way from minScale to maxScale zooms out to minScale; otherwise zooms in
        // to maxScale.
        zoomTo(if (w7.h_2.b(minScale, maxScale, currentScale) > 0.9F) minScale else maxScale, focusX, focusY)
    } finally {
        // Decremented in finally so a throwing zoomTo cannot leave the depth counter raised.
        scaleChangeDepth--
    }
}

/**
 * Constructor references kept as lambdas so query results can be mapped row by row into these
 * types.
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
 * Capture and text may be null for a note without them.
 */
val groupedNoteMapper = { uuid_: NoteId, groupUuid: GroupId, captureUuid: CaptureId?, text: String? ->
    GroupedNote(uuid_, groupUuid, captureUuid, text)
}

/**
 * Up to three text entries per board; each may be null.
 */
val boardTextsMapper = { boardUuid: BoardId, firstText: String?, secondText: String?, thirdText: String? ->
    BoardTexts(boardUuid, firstText, secondText, thirdText)
}

val noteTextsMapper = { uuid: NoteId, firstText: String?, secondText: String?, thirdText: String? ->
    NoteTexts(uuid, firstText, secondText, thirdText)
}

val serviceConnectionMapper = { uuid: ConnectionId, timestamp: Instant, service: String, client: String ->
    ServiceConnection(uuid, timestamp, service, client)
}
