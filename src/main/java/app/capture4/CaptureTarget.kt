package app.capture4

import android.os.Parcelable

/**
 * Where a capture goes (an existing note, [ExistingRef]); parcelable so it can be kept in saved
 * state.
 */
abstract class CaptureTarget : Parcelable
