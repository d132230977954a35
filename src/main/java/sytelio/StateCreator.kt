/*
 * One Parcelable.Creator serves all three state classes, and its type picks which class to rebuild
 * and which array to create.
 */
package sytelio

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

@Suppress("UNCHECKED_CAST")
class StateCreator(val type: Int) : Parcelable.Creator<Any> {
    /**
     * Fields are read in the order each class writes them. Type 0 builds KeepCenterState, type 1
     * builds KeepVisibleState, and any other value builds NestedState.
     */
    override fun createFromParcel(parcel: Parcel): Any = when (type) {
        0 -> KeepCenterState(
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readInt() != 0
        )
        1 -> KeepVisibleState(
            parcel.readParcelable<RectF>(KeepVisibleState::class.java.classLoader),
            parcel.readInt() != 0
        )
        else -> NestedState(
            parcel.readParcelable<Parcelable>(NestedState::class.java.classLoader),
            parcel.readParcelable<BaseKeepState>(NestedState::class.java.classLoader)
        )
    }

    override fun newArray(size: Int): Array<Any?> = when (type) {
        0 -> arrayOfNulls<KeepCenterState>(size) as Array<Any?>
        1 -> arrayOfNulls<KeepVisibleState>(size) as Array<Any?>
        else -> arrayOfNulls<NestedState>(size) as Array<Any?>
    }
}
