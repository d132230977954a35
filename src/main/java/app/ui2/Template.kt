package app.ui2

import android.os.Parcelable

/**
 * What a new board starts from; passed as the main screen's argument.
 */
abstract class Template : ParcelableBase()
