package app.export3

import android.os.Parcelable

/**
 * Where a board export goes (Trello, Miro, Lucid or a file format), with its analytics label.
 */
abstract class DrawTilesContinuation : Parcelable {
    abstract fun getLabel(): String
}
