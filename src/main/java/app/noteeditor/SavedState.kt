/*
 * Bundles a parent state, a text input state and a drawing UUID for parceling. writeToParcel
 * writes the two parcelables and then the UUID as two longs, most significant half first. A Parcel
 * must be read in the order it was written, so CREATOR has to take the fields back in this same
 * sequence.
 */
package app.noteeditor

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator
import java.util.UUID

data class SavedState(val parentState: Parcelable?, val textInputState: Parcelable?, val drawingUuid: UUID) : Parcelable {
    override fun equals(other: Any?) =
        this === other || (other is SavedState && parentState == other.parentState && textInputState == other.textInputState && drawingUuid == other.drawingUuid)

    override fun hashCode(): Int {
        var result = parentState?.hashCode() ?: 0
        result = 31 * result + (textInputState?.hashCode() ?: 0)
        result = 31 * result + drawingUuid.hashCode()
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(parentState, flags)
        parcel.writeParcelable(textInputState, flags)
        // A UUID has no parcel method of its own, so it is split into its two 64-bit halves.
        drawingUuid.let {
            parcel.writeLong(it.mostSignificantBits)
            parcel.writeLong(it.leastSignificantBits)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> = ParcelCreator(20) as Parcelable.Creator<SavedState>
    }
}
