package app.notes

import app.geo.SyncId

/**
 * The notes an OCR run is asked for: [force] takes notes with user-provided text too, [retryOcr]
 * runs again on notes whose text was already recognised from their current image.
 */
data class OcrBatch(val uuids: Collection<SyncId>, val force: Boolean, val retryOcr: Boolean)
