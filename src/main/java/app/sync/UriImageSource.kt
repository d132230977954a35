/*
 * Loads a bitmap from a Uri as a BitmapLoader whose width and height are not capped. It equals
 * another loader only when the uris match. loadBitmap first waits on SuspendRunner.awaitPipeline
 * and then decodes on Dispatchers.Default. A file uri goes through loadFromFile, while any other
 * scheme is decoded through the ContentResolver and wrapped as a CaptureImage.
 */
package app.sync

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import app.startup.SuspendRunner
import com.quaranix.postit.capture.CaptureImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import sm.ContinuationImpl

data class UriImageSource(val uri: Uri) : BitmapLoader() {
	override fun prefersRgb565() = false

	override val maxWidth: Int
		get() = Int.MAX_VALUE

	override val maxHeight: Int
		get() = Int.MAX_VALUE

	override fun sourceUri(): Uri = uri

	override fun equals(other: Any?): Boolean {
		if (this === other)
			return true
		if (other !is UriImageSource)
			return false

		if (uri != other.uri)
			return false

		return true
	}

	/**
	 * Returns itself, because both size caps are already Int.MAX_VALUE.
	 */
	override fun unscaled(): BitmapLoader = this

	suspend fun loadBitmap(contentResolver: ContentResolver): LoadedImage? {
		suspendCoroutineUninterceptedOrReturn<Any?> { SuspendRunner.awaitPipeline(it as ContinuationImpl) }
		if (uri.scheme != "file") {
			// If decode yields null, loadBitmap returns null instead of a LoadedImage.
			val bitmap: Bitmap = withContext(Dispatchers.Default) { decode(contentResolver) }
				?: return null

			return LoadedImage(CaptureImage(CaptureImage.createFromBitmap(bitmap, 1)))
		} else {
			val image = withContext(Dispatchers.Default) { loadFromFile() }
			return LoadedImage(image)
		}
	}

	override fun toString() = "CaptureImage(uri=$uri)"
}
