/*
 * Selection carrying no data and standing for a new note without a suggestion; only a fixed int is
 * parceled.
 */
package app.capture.detail

import android.os.Parcel
import app.parcel.ParcelCreator

internal object NoSelection : CaptureSelection() {

    @JvmField
    val CREATOR = ParcelCreator(4)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int = 0
    }
