/*
 * Progress event carrying a successful capture's FolderId; toString prints it as Success.
 */
package app.capture4

import app.geo.FolderId

data class CaptureSuccess(
    val captureUuid: FolderId,
) : ProgressEvent() {
    override fun toString(): String = "Success(captureUuid=$captureUuid)"
}
