/*
 * Writes an activity result as a safe parcel. CREATOR is the field Android reads to rebuild it.
 */
package app.parcel2

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/** An activity result in safe-parcel form: field 1 request code, 2 result code, 3 the data (left out when null). */
class IntentPayload(val requestCode: Int, val resultCode: Int, val data: Intent?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // beginObjectHeader returns where the header sits, and finishObjectHeader then writes the
        // object's length there. Every field must therefore be written between the two calls.
        val start = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeInt(dest, 1, requestCode)
        SafeParcelWriter.writeInt(dest, 2, resultCode)
        data?.let { SafeParcelWriter.writeParcelable(dest, 3, it, flags, false) }
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<IntentPayload> = ParcelCreator(28) as Parcelable.Creator<IntentPayload>
    }
}
