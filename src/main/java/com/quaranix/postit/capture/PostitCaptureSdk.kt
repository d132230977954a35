package com.quaranix.postit.capture

import callback.NativeCallback
import app.notes2.QueryCallbackMapper

/**
 * Entry point for the base sdk.
 */
abstract class PostitCaptureSdk {
  companion object {
    /**
     * Installs a callback in this library and loads the native library once.
     */
    fun install(callback: NativeCallback) {
      // Replaced on every call, even when the library is already loaded. The last callback wins.
      PostitCaptureSdk.callback = callback
      // Double-checked locking. The volatile flag skips the lock once the library is loaded, and
      // the second check keeps loadLibrary to one call.
      if (!libraryLoaded) {
        synchronized(PostitCaptureSdk::class.java) {
          if (!libraryLoaded) {
            System.loadLibrary("mmmengine")
            libraryLoaded = true
          }
        }
      }
    }

    /** Triggers a crash inside the native (C) part of this library.  */
    @JvmStatic
    external fun triggerNativeCrash()
    /** A flag to indicate whether the library has been loaded.  */
    @Volatile
    var libraryLoaded = false
      private set
    /** The callback last passed to [install].  */
    var callback: NativeCallback =
      QueryCallbackMapper(
        28
      )
      private set
  }
}
