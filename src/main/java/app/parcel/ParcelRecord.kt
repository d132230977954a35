package app.parcel

import android.os.Parcel
import android.os.Parcelable

// Only the ParcelableCreators fallback builds this record; no file says what it holds, so it reads
// and writes nothing.
class ParcelRecord(parcel: Parcel) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
