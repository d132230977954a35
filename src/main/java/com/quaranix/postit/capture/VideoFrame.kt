package com.quaranix.postit.capture

import android.graphics.ImageFormat
import android.media.ImageReader
import java.nio.ByteBuffer
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Represents a single video frame of a video captured for board capturing.
 *
 *
 * A video frame is represented natively as a YUV 420 888 image.
 */
class VideoFrame(imageReader: ImageReader) :
  NativeHandle(0L), ReadWriteLock {
  external override fun nativeDealloc(nativePointer: Long)
  /**
   * @return The height of the video frame
   */
  val height: Int

  /**
   * @return The image format of the video frame
   */
  val imageFormat: Int
  /**
   * The frame is itself a ReadWriteLock. Both lock views come from this one reentrant lock, shared
   * by everyone holding the frame.
   */
  val rwLock: ReentrantReadWriteLock = ReentrantReadWriteLock()

  override fun readLock(): Lock {
    return rwLock.readLock()
  }

  override fun writeLock(): Lock {
    return rwLock.writeLock()
  }

  /**
   * @return The width of the video frame
   */
  val width: Int

  companion object {
    @JvmStatic
    private external fun nativeInit(width: Int, height: Int): Long

    @JvmStatic
    private external fun setImage(
      nativePtr: Long, yWidth: Int, yByteBuffer: ByteBuffer,
      yRowStride: Int,
      yPixelStride: Int, uByteBuffer: ByteBuffer, uRowStride: Int,
      uPixelStride: Int, vByteBuffer: ByteBuffer, vRowStride: Int,
      vPixelStride: Int
    )

    /**
     * Passes the three planes of a YUV_420_888 image, with their row and pixel strides, to the
     * native video frame.
     *
     * @param nativePtr   The native pointer instance
     * @param luminanceWidth                The image width
     */
    fun setImageData(
      nativePtr: Long, luminanceWidth: Int,
      luminanceChannel: ByteBuffer,
      luminanceChannelStride: Int, luminanceChannelPixelStride: Int,
      redChromaChannel: ByteBuffer, redChromaChannelStride: Int,
      redChromaChannelPixelStride: Int, blueChromaChannel: ByteBuffer,
      blueChromaChannelStride: Int, blueChromaChannelPixelStride: Int
    ) {
      // Arguments are passed by position: the luminance plane, then the second plane, then the
      // third, each with its row and pixel stride.
      setImage(
        nativePtr,
        luminanceWidth, luminanceChannel, luminanceChannelStride,
        luminanceChannelPixelStride, redChromaChannel,
        redChromaChannelStride, redChromaChannelPixelStride,
        blueChromaChannel, blueChromaChannelStride,
        blueChromaChannelPixelStride
      )
    }
  }

  init {
    width = imageReader.getWidth()
    height = imageReader.getHeight()
    imageFormat = imageReader.getImageFormat()
    // The format is checked before nativeInit, so an unsupported reader throws
    // IllegalArgumentException without allocating a native frame.
    if (imageFormat != ImageFormat.YUV_420_888) {
      throw IllegalArgumentException("Only YUV_420_888 is supported for now")
    }
    // The superclass starts with 0. The real pointer is assigned only here, once width, height and
    // format are known.
    nativePtr = nativeInit(width, height)
  }
}
