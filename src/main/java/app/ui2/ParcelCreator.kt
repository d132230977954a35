/*
 * A single Parcelable.Creator serves several parcelable types, with the integer type choosing
 * which one. createFromParcel reads each type's fields back in the order its writer emits them,
 * and newArray allocates an array of the matching class. The result is cast unchecked to T, so
 * pairing a type number with the wrong T only fails later with a ClassCastException where the
 * value is used.
 */
package app.ui2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.widget.ImageView

class ParcelCreator<T>(private val type: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T {
        // Types 0 through 8 have their own branches; any other number is decoded as a DialogEvent.
        val result: Any? = when (type) {
            // Enums are stored by name, and a null name throws through !!.
            0 -> DialogResultCode.valueOf(parcel.readString()!!)
            1 -> {
                // Mirrors ImageTextConfig.writeToParcel field for field, so reordering either side
                // corrupts every field after the change.
                val enabled = parcel.readInt() != 0
                // A 0 flag means null, and no value is read; otherwise the next int is the value.
                // For example, the stream 1, 42 gives 42.
                val startIconResId = if (parcel.readInt() == 0) null else parcel.readInt()
                val scaleType = ImageView.ScaleType.valueOf(parcel.readString()!!)
                val startTextResId = if (parcel.readInt() == 0) null else parcel.readInt()
                // TextUtils.CHAR_SEQUENCE_CREATOR reads back what TextUtils.writeToParcel wrote,
                // including a null text.
                val creator = TextUtils.CHAR_SEQUENCE_CREATOR
                val startText: CharSequence? = creator.createFromParcel(parcel)
                val endTextResId = if (parcel.readInt() == 0) null else parcel.readInt()
                val endText: CharSequence? = creator.createFromParcel(parcel)
                val topTextResId = if (parcel.readInt() == 0) null else parcel.readInt()
                val topText: CharSequence? = creator.createFromParcel(parcel)
                val bottomTextResId = if (parcel.readInt() == 0) null else parcel.readInt()
                val bottomText: CharSequence? = creator.createFromParcel(parcel)
                val trailingTextResId = if (parcel.readInt() == 0) null else parcel.readInt()
                val trailingText: CharSequence? = creator.createFromParcel(parcel)
                val showDivider = parcel.readInt() != 0
                val extraParcelable = parcel.readParcelable<Parcelable>(ImageTextConfig::class.java.classLoader)
                val itemCount = parcel.readInt()
                // The count written before the items sizes the list, and each item is decoded by
                // ListItem2's own creator.
                val items = ArrayList<ListItem2>(itemCount)
                for (index in 0 until itemCount) {
                    items.add(ListItem2.CREATOR.createFromParcel(parcel))
                }
                val label = parcel.readString()
                val priority = parcel.readInt()
                val extraResId = if (parcel.readInt() == 0) null else parcel.readInt()
                ImageTextConfig(
                    enabled, startIconResId, scaleType, startTextResId, startText, endTextResId, endText,
                    topTextResId, topText, bottomTextResId, bottomText, trailingTextResId, trailingText,
                    showDivider, extraParcelable, items, label, priority, extraResId,
                )
            }
            2 -> {
                val key = parcel.readString()!!
                val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                ListItem2(text, key)
            }
            3 -> {
                val resultCode = DialogResultCode.CREATOR.createFromParcel(parcel)
                val parcelable = parcel.readParcelable<Parcelable>(ActionResult::class.java.classLoader)
                val readString = parcel.readString()
                // Uses the same flag-then-value encoding for a nullable Int.
                val number = if (parcel.readInt() == 0) null else parcel.readInt()
                ActionResult(resultCode, parcelable, readString, number)
            }
            4 -> {
                // The Uri is read with BoardTemplate's class loader.
                val uri = parcel.readParcelable<Uri>(BoardTemplate::class.java.classLoader)
                BoardTemplate(uri)
            }
            5 -> {
                val count = parcel.readInt()
                val list = ArrayList<Parcelable?>(count)
                for (index in 0 until count) {
                    // Each element can be any Parcelable, or null.
                    list.add(parcel.readParcelable(ParcelableList::class.java.classLoader))
                }
                ParcelableList(list)
            }
            6 -> {
                // Reads and discards one int so the parcel position moves past it, then returns
                // the shared ParcelableMarker.
                parcel.readInt()
                ParcelableMarker
            }
            7 -> TextItem(parcel.readString())
            8 -> {
                val selected = parcel.readInt() != 0
                val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                val number = if (parcel.readInt() == 0) null else parcel.readInt()
                // The selected flag, the text and a nullable number are read in that order.
                SelectionState(selected, text, number)
            }
            else -> DialogEvent.valueOf(parcel.readString()!!)
        }
        return result as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> {
        // newArray follows the same type numbering as createFromParcel, and unknown numbers again
        // map to DialogEvent.
        val array: Array<*> = when (type) {
            0 -> arrayOfNulls<DialogResultCode>(size)
            1 -> arrayOfNulls<ImageTextConfig>(size)
            2 -> arrayOfNulls<ListItem2>(size)
            3 -> arrayOfNulls<ActionResult>(size)
            4 -> arrayOfNulls<BoardTemplate>(size)
            5 -> arrayOfNulls<ParcelableList>(size)
            6 -> arrayOfNulls<ParcelableMarker>(size)
            7 -> arrayOfNulls<TextItem>(size)
            8 -> arrayOfNulls<SelectionState>(size)
            else -> arrayOfNulls<DialogEvent>(size)
        }
        return array as Array<T?>
    }
}
