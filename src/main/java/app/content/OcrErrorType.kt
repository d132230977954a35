package app.content

import android.os.Parcel
import android.os.Parcelable

/**
 * Outcome of an OCR run. The errors the user is shown a dialog for sit at ordinals 1 to 5, which is
 * what the board menu checks; UNKNOWN is the state before any run.
 */
enum class OcrErrorType : Parcelable {
    UNKNOWN,
    NO_INTERNET,
    NETWORK_ERROR,
    SERVICE_ERROR,
    UNKNOWN_ERROR,
    SHOW_ERROR,
    SUCCESS;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrErrorType> = object : Parcelable.Creator<OcrErrorType> {
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<OcrErrorType>(size)
        }
    }
}
