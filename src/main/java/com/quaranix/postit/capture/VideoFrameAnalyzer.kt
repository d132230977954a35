package com.quaranix.postit.capture

class VideoFrameAnalyzer constructor(nativePtr: Long) : NativeHandle(nativePtr) {
  external override fun nativeDealloc(nativePointer: Long)

  companion object {
    @JvmStatic
    private external fun averageNoteAreaInVideoFrame(frameAnalyzer: Long): Float

    @JvmStatic
    private external fun analyzeVideoFrame(analyzer: Long, frame: Long)

    @JvmStatic
    private external fun createNative(): Long

    @JvmStatic
    private external fun numberOfNotesInVideoFrame(frameAnalyzer: Long): Int

    /**
     * Analyzes a single video frame.
     */
    fun analyzeFrame(frameAnalyzer: Long, frame: Long) {
      // These helpers take raw handles, so they work whether or not a handle is wrapped in an
      // instance.
      analyzeVideoFrame(frameAnalyzer, frame)
    }

    /**
     * Returns the average note area in the analyzed video frame.
     */
    fun averageNoteArea(frameAnalyzer: Long): Float {
      return averageNoteAreaInVideoFrame(frameAnalyzer)
    }

    /**
     * Creates a new instance of an analyzer.
     */
    fun createAnalyzer(): Long {
      // Returns a raw handle. The Long constructor wraps it in an instance.
      return createNative()
    }

    /**
     * Returns the number of notes in the analyzed video frame.
     */
    fun numberOfNotes(frameAnalyzer: Long): Int {
      return numberOfNotesInVideoFrame(frameAnalyzer)
    }
  }
}
