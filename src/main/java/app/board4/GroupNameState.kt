package app.board4

import android.os.Parcelable

/** Saved state of one group's name field. */
typealias GroupNameState = Parcelable
