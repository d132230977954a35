/*
 * Native note detector whose handle comes from nativeInit and is released through nativeDealloc.
 */
package com.quaranix.postit.capture

class NoteDetector : NativeHandle(nativeInit()) {

    override external fun nativeDealloc(handle: Long)

    companion object {
        @JvmStatic
        external fun nativeInit(): Long

        @JvmStatic
        external fun detectNotesInBoardImage(imageHandle: Long, optionsHandle: Long): Long
    }
}
