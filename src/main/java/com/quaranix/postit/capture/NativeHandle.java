/*
 * Owns a pointer to a native object and frees it through release, which calls the subclass's
 * nativeDealloc at most once, whether release is called directly or by the finalizer.
 */
package com.quaranix.postit.capture;

import java.util.Locale;

public abstract class NativeHandle {
    public volatile long nativePtr;

    static {
        PostitCaptureSdk.Companion.install(PostitCaptureSdk.Companion.getCallback());
    }

    public NativeHandle(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public abstract void nativeDealloc(long ptr);

    @Override
    public final void finalize() {
        release();
    }

    // Frees the native object once; later calls do nothing.
    public final synchronized void release() {
        if (this.nativePtr == 0) {
            return;
        }
        long ptr = this.nativePtr;
        // Zeroing the field before nativeDealloc means a concurrent or later release sees 0 and
        // returns.
        this.nativePtr = 0;
        nativeDealloc(ptr);
    }

    @Override
    public String toString() {
        Object[] args = {getClass().getSimpleName(), Long.valueOf(this.nativePtr)};
        return String.format(Locale.ROOT, "%s@0x%x", args);
    }
}
