package com.quaranix.postit.capture

/**
 * This class hosts utility methods for validating the shape of a note.
 *
 */
abstract class NoteShapeValidator {
  /**
   * Corners are whole pixel coordinates in the capture image, in the order top-left, top-right,
   * bottom-right, bottom-left, with the image size passed alongside.
   */
  companion object {
    /**
     * Use this value to not use any options when performing note shape validation.
     */
    const val NO_OPTIONS = 0

    /**
     * The companion init runs on first use of the companion, so the native library is loaded
     * before isValidNoteShape is called.
     */
    init {
      // Load the sdk library
      PostitCaptureSdk.install(PostitCaptureSdk.callback)
    }

    /**
     * Check whether the given note (defined by 4 corners) is a valid note
     * @param topLeftCornerX x coordinate (in image) of the top-left corner
     * @param topLeftCornerY y coordinate (in image) of the top-left corner
     * @param topRightCornerX x coordinate (in image) of the top-right corner
     * @param topRightCornerY y coordinate (in image) of the top-right corner
     * @param bottomRightCornerX x coordinate (in image) of the bottom-right corner
     * @param bottomRightCornerY y coordinate (in image) of the bottom-right corner
     * @param bottomLeftCornerX x coordinate (in image) of the bottom-left corner
     * @param bottomLeftCornerY y coordinate (in image) of the bottom-left corner
     * @param captureImageWidth the width of the image
     * @param captureImageHeight the height of the image
     * @return true if the note is a valid one, false otherwise
     */
    @JvmStatic
    external fun isValidNoteShape(
      topLeftCornerX: Int,
      topLeftCornerY: Int,
      topRightCornerX: Int,
      topRightCornerY: Int,
      bottomRightCornerX: Int,
      bottomRightCornerY: Int,
      bottomLeftCornerX: Int,
      bottomLeftCornerY: Int,
      captureImageWidth: Int,
      captureImageHeight: Int
    ): Boolean
  }
}
