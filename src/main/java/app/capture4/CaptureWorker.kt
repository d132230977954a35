package app.capture4

import app.geo.FolderId

/**
 * The capture work that outlives a preview: a discarded capture's image is deleted.
 */
interface CaptureWorker {
    fun deleteCapture(captureId: FolderId)
}
