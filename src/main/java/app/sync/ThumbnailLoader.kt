package app.sync

import android.graphics.Bitmap
import app.board.layout.OverlayController
import app.geo.NoteId
import app.geo.SyncId
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal fun thumbnailLoader(
	semaphore: Semaphore,
	renderer: BoardRenderer,
	bitmapOf: Map<SyncId, NoteId>,
	note: OverlayController,
	style: StyleConfig,
	activeDpSize: Float,
): suspend CoroutineScope.() -> Bitmap? = {
	semaphore.withPermit {
		val documentMeatSpacePosition = note.frame
		// getValue throws if the note has no entry in bitmapOf.
		val noteId = bitmapOf.getValue(note.state.uuid)
		val imageRepository = renderer.imageRepository as ImageRepository

		// The stored size that covers the note as drawn: for example, 40 by 30 bounds at 2.5 give
		// 100 by 75 pixels.
		val imageSize = imageRepository.pickSize(
			(ViewGeometry.width(documentMeatSpacePosition) * activeDpSize).roundToInt(),
			(ViewGeometry.height(documentMeatSpacePosition) * activeDpSize).roundToInt()
		)

		imageRepository.loadBitmap(noteId, imageSize, false)
	}
}
