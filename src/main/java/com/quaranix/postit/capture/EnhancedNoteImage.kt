package com.quaranix.postit.capture

import android.graphics.Bitmap

/**
 * Represents the enhanced note image and its background color.
 */
class EnhancedNoteImage(
  /**
   * The enhanced image for this note.
   */
  val image: Bitmap,
  /**
   * The background color for this note.
   */
  val backgroundColor: Int) {

  companion object {
    @JvmStatic
    private external fun dealloc(nativePointer: Long)

    @JvmStatic
    private external fun getBackgroundColor(nativePointer: Long): Int

    @JvmStatic
    private external fun getImage(nativePointer: Long): Bitmap
    /**
     * Releases the underlying native image object
     * @param nativePointer The native handle that represents the native object
     */
    fun release(nativePointer: Long) {
      dealloc(nativePointer)
    }

    /**
     * Obtains the background color of the note image.
     * See [backgroundColor].
     * @param nativePointer The native handle that represents the native object
     * @return The background color.
     */
    fun readBackgroundColor(nativePointer: Long): Int {
      return getBackgroundColor(nativePointer)
    }

    /**
     * Obtains the image of a raw image from a given handle.
     * @param nativePointer The native handle that represents the native object
     * @return The image bitmap
     */
    fun readImage(nativePointer: Long): Bitmap {
      // Read the image and the color before release. NoteDetectionResult reads both, then releases
      // the handle in a finally block.
      return getImage(nativePointer)
    }
  }

  /**
   * Bitmap does not override equals, so two images match only when they are the same Bitmap
   * object, not when their pixels are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is EnhancedNoteImage) {
      return false
    }
    return image == other.image && backgroundColor == other.backgroundColor
  }

  override fun hashCode(): Int {
    // Combines the same two fields that equals compares, so equal instances hash alike.
    return image.hashCode() * 31 + backgroundColor.hashCode()
  }

  override fun toString(): String {
    return "EnhancedNoteImage(image=$image, backgroundColor=$backgroundColor)"
  }
}
