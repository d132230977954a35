package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this type, by valueOf; no caller names a constant.
enum class SurveyState : Parcelable {
    ;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyState> = ParcelCreator(6) as Parcelable.Creator<SurveyState>
    }
}
