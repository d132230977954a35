/*
 * Holds the settings for an icon-and-text layout: an optional start icon with its scale type, and
 * five text slots (start, end, top, bottom, trailing) that can each come from a resource id or a
 * literal CharSequence. It also carries a divider flag, list items, a label, a priority and extra
 * values. It is parcelable, and writeToParcel must write the fields in exactly the order that
 * ParcelCreator(1) reads them back.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.widget.ImageView
import com.quaranix.postit.R

class ImageTextConfig(
    var enabled: Boolean,
    var startIconResId: Int?,
    var scaleType: ImageView.ScaleType,
    var startTextResId: Int?,
    var startText: CharSequence?,
    var endTextResId: Int?,
    var endText: CharSequence?,
    var topTextResId: Int?,
    var topText: CharSequence?,
    var bottomTextResId: Int?,
    var bottomText: CharSequence?,
    var trailingTextResId: Int?,
    var trailingText: CharSequence?,
    var showDivider: Boolean,
    var extraParcelable: Parcelable?,
    var items: List<ListItem2>,
    var label: String?,
    var priority: Int,
    var extraResId: Int?,
) : Parcelable {

    /**
     * The defaults are enabled, center-crop, divider shown, no items, and priority set to the
     * ThemeOverlay_PostIt_AlertDialog style resource id; everything else is null.
     */
    constructor() : this(
        true, null, ImageView.ScaleType.CENTER_CROP, null, null, null, null, null, null, null, null, null, null,
        true, null, emptyList(), null, R.style.ThemeOverlay_PostIt_AlertDialog, null,
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each of these setters fills one source of a text slot and clears the other, so a slot holds
     * either a resource id or a literal text, never both.
     */
    fun setEndTextRes(resId: Int) {
        endTextResId = resId
        endText = null
    }

    /**
     * Passing null clears both sources of the end text.
     */
    fun replaceEndText(text: CharSequence?) {
        endText = text
        endTextResId = null
    }

    fun setBottomTextRes(resId: Int) {
        bottomTextResId = resId
        bottomText = null
    }

    fun setTopTextRes(resId: Int) {
        topTextResId = resId
        topText = null
    }

    fun setStartTextRes(resId: Int) {
        startTextResId = resId
        startText = null
    }

    /**
     * A nullable Int is written as a 0 flag alone for null, or as a 1 flag followed by the value.
     * For example, startIconResId = 42 writes 1, 42, and null writes just 0. The reader depends on
     * this exact field order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        val startIconResId = startIconResId
        if (startIconResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(startIconResId)
        }
        // The scale type goes in by enum name and is read back with valueOf.
        dest.writeString(scaleType.name)
        val startTextResId = startTextResId
        if (startTextResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(startTextResId)
        }
        TextUtils.writeToParcel(startText, dest, flags)
        val endTextResId = endTextResId
        if (endTextResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(endTextResId)
        }
        TextUtils.writeToParcel(endText, dest, flags)
        val topTextResId = topTextResId
        if (topTextResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(topTextResId)
        }
        TextUtils.writeToParcel(topText, dest, flags)
        val bottomTextResId = bottomTextResId
        if (bottomTextResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(bottomTextResId)
        }
        TextUtils.writeToParcel(bottomText, dest, flags)
        val trailingTextResId = trailingTextResId
        if (trailingTextResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(trailingTextResId)
        }
        TextUtils.writeToParcel(trailingText, dest, flags)
        dest.writeInt(if (showDivider) 1 else 0)
        // The class loader passed on reading must be able to resolve whatever Parcelable is stored
        // here.
        dest.writeParcelable(extraParcelable, flags)
        val list = items
        // Writes the count first and then each item, so the reader can size its list and call
        // ListItem2.CREATOR that many times.
        dest.writeInt(list.size)
        for (item in list) {
            item.writeToParcel(dest, flags)
        }
        dest.writeString(label)
        dest.writeInt(priority)
        val extraResId = extraResId
        // extraResId is the last field, so the early return simply ends the parcel after the null
        // flag.
        if (extraResId == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        dest.writeInt(extraResId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTextConfig> = ParcelCreator(1)

        @JvmStatic
        fun applyIconRes(config: ImageTextConfig, resId: Int) {
            val scaleType = config.scaleType
            config.startIconResId = resId
            config.scaleType = scaleType
        }
    }
}
