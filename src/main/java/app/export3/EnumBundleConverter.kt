/*
 * Stores an enum property in a Bundle as an int and restores the constant at that index, so the
 * enum's constant order must stay the same between writing and reading.
 */
package app.export3

import android.os.Bundle
import app.capture2.ContentViewFactory
import com.melsanor.apputils.appcompat.ui.SavedStateProperty

internal class EnumBundleConverter<Y : Enum<Y>>(
    enumClass: Class<Y>,
    contentViewFactory: ContentViewFactory,
) : SavedStateProperty<Y>(contentViewFactory) {
    val values: Array<Y> = enumClass.enumConstants!!

    // The enum is stored by its ordinal
    override fun Bundle.readValue(key: String): Y {
        // Bundle.getInt returns 0 for a missing key, so an absent value reads back as the first
        // constant.
        return values[getInt(key)]
    }

    override fun Bundle.writeValue(key: String, value: Y) {
        putInt(key, value.ordinal)
    }
}
