/*
 * Carries the inputs for a capture screen across a Parcel by writing five fields in a fixed order.
 * Its CREATOR is a ParcelCreators instance from the measurement package, built with type 15.
 */
package app.navigation

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.measurement.ParcelCreators

public class CaptureArguments(
    public val initiatedFrom: String,
    public val board: ItemId? = null,
    public val enabled: Boolean = false,
    public val intent: Intent? = null,
    public val captureContext: BoardTarget = BoardTarget.Board,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(initiatedFrom)
        dest.writeParcelable(board, flags)
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeParcelable(intent, flags)
        // The enum is stored as its constant name rather than its ordinal, so renaming a
        // BoardTarget constant changes what gets written.
        dest.writeString(captureContext.name)
    }

    public companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        public val CREATOR: Parcelable.Creator<CaptureArguments> =
            ParcelCreators(15) as Parcelable.Creator<CaptureArguments>
    }
}
