package app.export3

import android.os.Parcelable

/**
 * Parcelable state item of the export review screen.
 */
abstract class ExportItem : Parcelable
