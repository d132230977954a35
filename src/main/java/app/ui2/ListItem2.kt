/*
 * Pairs a display text with a string key. It is a parcelable value with equality defined by both
 * fields, and ParcelCreator(2) rebuilds it from a parcel.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class ListItem2(val text: CharSequence, val key: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two items are equal only when both key and text match. The text comparison uses CharSequence
     * equals, so it depends on the concrete text type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ListItem2) {
            return false
        }
        if (key != other.key) {
            return false
        }
        if (text != other.text) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal items hash alike.
        return text.hashCode() + (key.hashCode() * 31)
    }

    override fun toString(): String {
        return "ListItem(key=" + key + ", text=" + text + ")"
    }

    /**
     * Key first, then text, which is the order ParcelCreator(2) reads. The key is read back with
     * !!, so it must be non-null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        TextUtils.writeToParcel(text, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListItem2> = ParcelCreator(2)
    }
}
