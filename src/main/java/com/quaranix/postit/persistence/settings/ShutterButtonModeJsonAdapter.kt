/*
 * Maps the shutter button mode enum to the JSON strings touch-and-hold and tap, reading and
 * writing null as null. Any other stored value is consumed and read as TOUCH_AND_HOLD, so unknown
 * values do not fail parsing.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * ```
 * JsonAdapter for [Settings.ShutterButtonMode].
 * ```
 */
internal class ShutterButtonModeJsonAdapter : NamedJsonAdapter<Settings.ShutterButtonMode>("KotshiJsonAdapter(Settings.ShutterButtonMode)") {

    /**
     * Indexes 0 and 1 match the when branches in fromJson, and each string must equal what toJson
     * writes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("touch-and-hold", "tap")

    override fun fromJson(reader: JsonReader): Settings.ShutterButtonMode? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        return when (reader.selectString(options)) {
            0 -> Settings.ShutterButtonMode.TOUCH_AND_HOLD
            1 -> Settings.ShutterButtonMode.TAP
            else -> {
                // selectString leaves an unmatched value unread, so it is skipped before the
                // fallback is returned; a non-string value such as a number also takes this path.
                reader.skipValue()
                Settings.ShutterButtonMode.TOUCH_AND_HOLD
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Settings.ShutterButtonMode?) {
        when(value) {
            null -> writer.nullValue()
            Settings.ShutterButtonMode.TOUCH_AND_HOLD -> writer.value("touch-and-hold")
            Settings.ShutterButtonMode.TAP -> writer.value("tap")
        }
    }
}
