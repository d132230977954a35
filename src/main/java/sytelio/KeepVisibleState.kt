/*
 * Holds a visible rectangle of the child with an insidePadding flag, written into a Parcel and
 * rebuilt by StateCreator with type 1.
 */
package sytelio

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * Keeps a visible rectangle of the child.
 */
class KeepVisibleState(
    val visibleRect: RectF,
    val insidePadding: Boolean
) : BaseKeepState() {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeepVisibleState) return false
        // RectF compares its four coordinates, so equal rectangles held in different objects still
        // match.
        if (visibleRect != other.visibleRect) return false
        if (insidePadding != other.insidePadding) return false
        return true
    }

    override fun hashCode(): Int {
        var result = visibleRect.hashCode()
        result = 31 * result + insidePadding.hashCode()
        return result
    }

    override fun toString(): String =
        "KeepVisible(visibleRect=$visibleRect, insidePadding=$insidePadding)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The rectangle is written as a nested Parcelable ahead of the flag, which is the order
        // type 1 reads back.
        dest.writeParcelable(visibleRect, flags)
        dest.writeInt(if (insidePadding) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeepVisibleState> = StateCreator(1) as Parcelable.Creator<KeepVisibleState>
    }
}
