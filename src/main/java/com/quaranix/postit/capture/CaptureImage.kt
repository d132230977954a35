package com.quaranix.postit.capture

import android.graphics.Bitmap
import app.imaging.FontImageLoader
import java.io.File

/**
 * Represents a single image captured for board capturing.
 */
class CaptureImage : NativeHandle {
  /**
   * Construct a new capture image from an image file.
   * @param file The image file. NonNull
   */
  constructor(file: File) : super(FontImageLoader.getImageSize(file))

  /**
   * Construct a new capture image from an existing native handle.
   * @param nativePointer A pointer that represents the native handle
   */
  constructor(nativePointer: Long) : super(nativePointer)

  external override fun nativeDealloc(nativePointer: Long)

  companion object {
    /**
     * Does not use any special flags when creating a capture image.
     */
    const val DEFAULT_FLAGS = 0

    /**
     * Obtains the allocation byte count for a native capture image handle.
     * @param nativePointer The native handle that references the capture image object
     */
    fun getAllocationByteCount(nativePointer: Long): Long {
      // These readers take a raw pointer, so they also work on handles that are not yet wrapped in
      // a CaptureImage.
      return nativeGetAllocationByteCount(nativePointer)
    }

    /**
     * Obtains the height of a native capture image handle.
     * @param nativePointer The native handle that references the capture image object
     */
    fun getHeight(nativePointer: Long): Int {
      return nativeGetHeight(nativePointer)
    }

    /**
     * Obtains the width of a native capture image handle.
     * @param nativePointer The native handle that references the capture image object
     */
    fun getWidth(nativePointer: Long): Int {
      return nativeGetWidth(nativePointer)
    }

    /**
     * Creates a new capture image from bitmap.
     * @param bitmap The Bitmap source. NonNull
     * @param flags  The creation flags, see [DEFAULT_FLAGS]
     * @return A pointer to the capture image.
     */
    fun createFromBitmap(bitmap: Bitmap, flags: Int): Long {
      // Returns a raw pointer, not a CaptureImage. Passing it to the Long constructor wraps it in
      // an instance.
      return nativeInit(bitmap, flags)
    }

    @JvmStatic
    private external fun nativeGetAllocationByteCount(nativePointer: Long): Long

    @JvmStatic
    private external fun nativeGetHeight(nativePointer: Long): Int

    @JvmStatic
    private external fun nativeGetWidth(nativePointer: Long): Int

    @JvmStatic
    private external fun nativeInit(bitmap: Bitmap, flags: Int): Long
  }
}
