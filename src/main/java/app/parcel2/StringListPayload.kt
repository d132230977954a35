/*
 * Writes a callback name and its arguments as a safe parcel, each field only when it is not null.
 */
package app.parcel2

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/** A callback name and its string arguments in safe-parcel form: field 1 the arguments, 2 the callback. */
class StringListPayload(val callback: String?, val args: List<String>?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.beginObjectHeader(dest)
        // Fields go in id order, arguments first, although the constructor takes the callback
        // first. An empty list is still written; only null is left out.
        args?.let { SafeParcelWriter.writeStringList(dest, 1, it, false) }
        callback?.let { SafeParcelWriter.writeString(dest, 2, it, false) }
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<StringListPayload> = ParcelCreator(29) as Parcelable.Creator<StringListPayload>
    }
}
