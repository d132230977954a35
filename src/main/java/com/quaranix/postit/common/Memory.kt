/*
 * Wraps Reference.reachabilityFence so ref stays strongly reachable up to this call; below API 28
 * nothing happens.
 */
package com.quaranix.postit.common

import android.os.Build
import androidx.annotation.Keep
import java.lang.ref.Reference

@Keep
fun reachabilityFence(ref: Any?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Reference.reachabilityFence(ref)
    }
}
