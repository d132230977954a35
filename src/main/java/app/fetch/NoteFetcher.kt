package app.fetch

import app.geo.ClientId
import app.notes2.OcrRequest
import app.persistence.Database
import app.storage.Processor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the OCR request a client id names (the request that recognised a note's text), or null
 * when no such request was stored.
 */
class NoteFetcher(private val database: Database) : Processor {
    override suspend fun fetch(id: ClientId): OcrRequest? = withContext(Dispatchers.IO) {
        database.noteQueries.selectOcrRequest(id).executeAsOneOrNull()
    }
}
