package app.notes

import app.geo.ItemId
import app.persistence.Database
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStream

/**
 * Only holds the database.
 */
class NoteRepository(
    val database: Database,
) {
    /**
     * Writes the OCR requests made for the notes of a board as an HTTP archive (HAR) log: one
     * entry a request, with its time, the service it went to and the client that sent it.
     */
    fun exportRequests(boardUuid: ItemId, out: OutputStream) {
        val entries = JSONArray()
        for (request in database.noteQueries.selectOcrRequestsForExport(boardUuid).executeAsList()) {
            entries.put(
                JSONObject()
                    .put("startedDateTime", request.timestamp.toString())
                    .put("request", JSONObject().put("method", "POST").put("url", request.service))
                    .put("comment", "${request.client} ${request.uuid}"),
            )
        }
        val log = JSONObject().put("version", "1.2").put("creator", JSONObject().put("name", "Post-it")).put("entries", entries)
        out.write(JSONObject().put("log", log).toString(2).toByteArray())
    }
}
