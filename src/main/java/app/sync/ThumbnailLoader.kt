package app.sync

import android.graphics.Bitmap
import app.board.layout.ElementState
import app.geo.NoteId
import com.google.android.gms.internal.measurement.h4_2
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal fun thumbnailLoader(
	semaphore: Semaphore,
	renderer: BoardRenderer,
	bitmapOf: LinkedHashMap<UUID, NoteId>,
	note: ElementState,
	style: StyleConfig,
	activeDpSize: Float,
): suspend CoroutineScope.() -> Bitmap = {
	semaphore.withPermit {
		val sticky = note.sticky
		val documentMeatSpacePosition = note.bounds
		// getValue throws if the sticky's note UUID has no entry in bitmapOf.
		val noteId = bitmapOf.getValue(sticky.noteUuid)
		var imageUuid = style.source.imageUuid

		// With no source image, a blank image is sized from the note bounds in dp. For example, 40
		// by 30 bounds at 2.5 give 100 by 75 pixels.
		if (imageUuid == null)
			imageUuid = renderer.imageRepository.blankImage(
				(h4_2.I(documentMeatSpacePosition) * activeDpSize).roundToInt(),
				(h4_2.z(documentMeatSpacePosition) * activeDpSize).roundToInt()
			)

		renderer.imageRepository.loadBitmap(noteId, imageUuid, false)
	}
}
