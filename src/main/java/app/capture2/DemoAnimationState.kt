/*
 * Parcelable state that carries the rectangle a demo animation starts from. Equality and the hash
 * depend only on that rectangle, and writeToParcel stores just the rectangle with the given flags,
 * so the creator has to read back exactly one parcelable.
 */
package app.capture2

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.callbacks.ParcelableCreators

class DemoAnimationState(val animationSource: Rect) : DemoStateBase(),
    Parcelable {
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DemoAnimationState) return false
        return animationSource == other.animationSource
    }

    override fun hashCode(): Int = animationSource.hashCode()

    override fun toString(): String = "TryDemo(animationSource=$animationSource)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(animationSource, flags)
    }

    companion object {
        // Shared creator, selected by its index
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DemoAnimationState> =
            ParcelableCreators(19) as Parcelable.Creator<DemoAnimationState>
    }
}
