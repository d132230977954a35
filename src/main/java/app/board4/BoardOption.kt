package app.board4

import android.os.Parcel
import android.os.Parcelable
import app.parcel3.ParcelCreator

/**
 * Action picked in the board's action sheet, parceled by name (ParcelCreator(16)).
 */
enum class BoardOption : Parcelable {
    ShowOriginalCaptures, CreateNewGroup, DuplicateBoard, OcrPerformed;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(16) as Parcelable.Creator<BoardOption>
    }
}
