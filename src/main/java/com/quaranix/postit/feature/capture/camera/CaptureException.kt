/*
 * Turns a camera2 capture failure into an exception, mapping its integer reason code to one of two
 * sealed reason objects.
 */
package com.quaranix.postit.feature.capture.camera

import android.hardware.camera2.CaptureFailure
import crashreporting.CrashReporting

class CaptureException private constructor(reason: Reason) : Exception() {
    constructor(failure: CaptureFailure) : this(
        when (failure.reason) {
            CaptureFailure.REASON_ERROR -> Reason.ReasonError
            CaptureFailure.REASON_FLUSHED -> Reason.ReasonFlushed
            else -> {
                CrashReporting.logException(null, 
                    IllegalArgumentException("Unknown reason ${failure.reason}")
                )
                Reason.ReasonError
            }
        }
    )

    sealed class Reason {
        object ReasonFlushed : Reason()
        object ReasonError : Reason()
    }
}
