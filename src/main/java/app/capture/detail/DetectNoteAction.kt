/*
 * The action shows a touch indicator, asks the model for a note at the tap, and on a result stores
 * the selection and enters edit mode. It enters with the quad, flagged as suggested or not.
 */
package app.capture.detail

import kotlinx.coroutines.CoroutineScope

// Kind 0 detects a note at (x, y) for the capture details presenter.
public class DetectNoteAction(
	private val target: Any,
	private val x: Float,
	private val y: Float,
	private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		when (kind) {
			0 -> {
				val presenter = target as CaptureDetailsPresenter
				presenter.view().showTouchIndicator(x, y)
				try {
					val decodedImage = presenter.model.detectNote(x, y)
					if (decodedImage != null) {
						val (selection, detectedQuad) = decodedImage
						presenter.selection = selection
						presenter.view().enterEditMode(detectedQuad, selection is Suggested)
					}
				} finally {
					// Runs whether detection succeeds, finds nothing or throws; kinds other than 0
					// do nothing.
					presenter.view().hideCaptureImage()
				}
			}
		}
	}
}
