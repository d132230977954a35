package app.navigation

import android.os.Parcelable

/** What the board container is told to do: add notes to a board, or go home. */
abstract class BoardAction : Parcelable
