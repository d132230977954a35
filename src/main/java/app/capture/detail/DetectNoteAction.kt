package app.capture.detail

import app.ui.animation.AnimationState
import app.ui.motion.animateTo
import kotlinx.coroutines.CoroutineScope

// Kind 0 detects a note at (x, y) for a CaptureCallback; other kinds animate an AnimationState to x.
public class DetectNoteAction(
	private val target: Any,
	private val x: Float,
	private val y: Float,
	private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		when (kind) {
			0 -> {
				val presenter = target as CaptureCallback
				presenter.view.showTouchIndicator(x, y)
				try {
					val decodedImage = presenter.model.detectNote(x, y)
					// A null result means nothing was found, so edit mode is not entered.
					if (decodedImage != null) {
						val (selection, detectedQuad) = decodedImage
						presenter.pendingNote = selection
						presenter.view.enterEditMode(detectedQuad, selection is CaptureSelection.SuggestedSelection)
					}
				} finally {
					presenter.view.hideCaptureImage()
				}
			}
			else -> (target as AnimationState).animateTo(x)
		}
	}
}
