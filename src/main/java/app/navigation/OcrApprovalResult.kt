package app.navigation

import android.os.Parcel
import android.os.Parcelable

/** What the user answered when asked to approve a note's OCR text. */
enum class OcrApprovalResult : Parcelable {
    OCR_APPROVED,
    NOT_NOW,
    CANCELLED;

    override fun describeContents(): Int = 0

    // Written by name; the shared creator reads it back with valueOf.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<OcrApprovalResult> = ParcelCreator(1) as Parcelable.Creator<OcrApprovalResult>
    }
}
