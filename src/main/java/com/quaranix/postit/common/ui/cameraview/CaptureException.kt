/*
 * Wraps a camera2 capture failure as an exception; building one reports any failure reason other
 * than error or flushed to the error reporter.
 */
package com.quaranix.postit.common.ui.cameraview

import android.hardware.camera2.CaptureFailure
import app.content.ErrorReporter

internal class CaptureException(captureFailure: CaptureFailure) : Exception() {
    init {
        when (captureFailure.reason) {
            CaptureFailure.REASON_ERROR -> {} // all good
            CaptureFailure.REASON_FLUSHED -> {} // all good
            else -> ErrorReporter.report(IllegalArgumentException("Unknown reason ${captureFailure.reason}"))
        }
    }
}
