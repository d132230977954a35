package com.quaranix.postit.capture

import android.graphics.Bitmap

/**
 * This class hosts utility methods for changing a note image's background color.
 *
 */
abstract class NoteColorReplacer {
  companion object {
    /**
     * Use this value to not use any options when replacing the background color of a note
     * [image][EnhancedNoteImage].
     */
    const val NO_OPTIONS = 0

    /**
     * The companion init runs on first use of the companion, so the native library is loaded
     * before replaceBackgroundColor is resolved.
     */
    init {
      // Load the sdk library
      PostitCaptureSdk.install(PostitCaptureSdk.callback)
    }

    /**
     * Use the native method to change background color
     */
    @JvmStatic
    external fun replaceBackgroundColor(
      bitmap: Bitmap,
      color: Int,
      output: Bitmap
    ): Bitmap
  }
}
