/*
 * Selection for a note already in the capture, identified by its SyncId; only that id is written
 * to the parcel.
 */
package app.capture.detail

import android.os.Parcel
import app.geo.SyncId
import app.parcel.ParcelCreator

internal data class Existing(
    val uuid: SyncId,
) : CaptureSelection() {

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(3)

    }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uuid, flags)
        }

        override fun describeContents(): Int = 0

        override fun toString(): String =
            "Existing(" +
                "uuid=$uuid" +
            ")"
    }
