package app.pending

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import app.parcel3.ParcelCreator

/**
 * A pending intent with one flag; read back by ParcelCreator(15), which names it also ImageCopier.
 */
class PendingIntentHolder(val intent: PendingIntent?, val flag: Boolean) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
        dest.writeInt(if (flag) 1 else 0)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(15) as Parcelable.Creator<PendingIntentHolder>
    }
}

typealias ImageCopier = PendingIntentHolder
