package app.capture.detail

import android.os.Parcelable

/**
 * The note a tap on the capture picked for a corner edit: one already in the capture ([Existing]),
 * one the engine suggested ([Suggested]) or none ([NoSelection]).
 */
sealed class CaptureSelection : Parcelable
