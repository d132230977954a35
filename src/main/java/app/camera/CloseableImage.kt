package app.camera

import android.media.Image
import okio.Buffer
import okio.BufferedSink

/**
 * Wrapper for an image captured from the camera.
 */
class CloseableImage private constructor(
  private val kind: Int,
  private val closeable: AutoCloseable
) : AutoCloseable {
  /**
   * Image-backed wrappers close the underlying Image.
   */
  constructor(image: Image) : this(KIND_IMAGE, image)
  constructor(buffer: Buffer) : this(KIND_BUFFER, buffer)

  /**
   * Only image-backed wrappers release anything; a buffer-backed close() returns without closing
   * the buffer.
   */
  override fun close() {
      when (kind) {
        KIND_IMAGE -> (closeable as Image).close()
        else -> return
      }
  }

  private fun release() {
  }

  /** Writes the JPEG data out: an image's first plane, or the whole buffer. */
  fun writeTo(sink: BufferedSink) {
    when (kind) {
      KIND_IMAGE -> sink.write((closeable as Image).planes[0].buffer)
      else -> sink.writeAll(closeable as Buffer)
    }
  }

  companion object {
    private const val KIND_IMAGE = 0
    private const val KIND_BUFFER = 1
  }
}
