/*
 * Holds a child's scale, center point and insidePadding flag as a value that can be written into a
 * Parcel and rebuilt by StateCreator with type 0.
 */
package sytelio

import android.os.Parcel
import android.os.Parcelable

/**
 * Keeps the child's scale and center point.
 */
class KeepCenterState(
    val childScale: Float,
    val childCenterX: Float,
    val childCenterY: Float,
    val insidePadding: Boolean
) : BaseKeepState() {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeepCenterState) return false
        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the Float hash codes used in hashCode.
        if (childScale.compareTo(other.childScale) != 0) return false
        if (childCenterX.compareTo(other.childCenterX) != 0) return false
        if (childCenterY.compareTo(other.childCenterY) != 0) return false
        if (insidePadding != other.insidePadding) return false
        return true
    }

    override fun hashCode(): Int {
        var result = childScale.hashCode()
        result = 31 * result + childCenterX.hashCode()
        result = 31 * result + childCenterY.hashCode()
        result = 31 * result + insidePadding.hashCode()
        return result
    }

    override fun toString(): String =
        "KeepCenter(childScale=$childScale, childCenterX=$childCenterX, childCenterY=$childCenterY, insidePadding=$insidePadding)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here must match the reads for type 0 in StateCreator. The boolean is
        // written as the int 1 or 0.
        dest.writeFloat(childScale)
        dest.writeFloat(childCenterX)
        dest.writeFloat(childCenterY)
        dest.writeInt(if (insidePadding) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeepCenterState> = StateCreator(0) as Parcelable.Creator<KeepCenterState>
    }
}
