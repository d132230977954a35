package app.export3

import android.os.Parcelable

/**
 * Where a board is exported to: a file format (Other) or Trello, Lucid or Miro; the label names it
 * in analytics.
 */
abstract class ExportFormat : Parcelable {
    abstract fun getLabel(): String
}
