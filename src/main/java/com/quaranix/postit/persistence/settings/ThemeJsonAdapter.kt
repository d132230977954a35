/*
 * Maps the theme enum to light, dark and follow-system in JSON, with null passed through in both
 * directions. Any unrecognized value falls back to FOLLOW_SYSTEM instead of failing.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * ```
 * JsonAdapter for [Settings.Theme].
 * ```
 */
internal class ThemeJsonAdapter : NamedJsonAdapter<Settings.Theme>("KotshiJsonAdapter(Settings.Theme)") {

    /**
     * Order gives the indexes 0 to 2 used in fromJson; each string must match the one toJson
     * writes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("light", "dark", "follow-system")

    override fun fromJson(reader: JsonReader): Settings.Theme? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        return when (reader.selectString(options)) {
            0 -> Settings.Theme.LIGHT
            1 -> Settings.Theme.DARK
            2 -> Settings.Theme.FOLLOW_SYSTEM
            else -> {
                // The unmatched value is still in the reader after selectString, so it must be
                // skipped or the next read would see it.
                reader.skipValue()
                Settings.Theme.FOLLOW_SYSTEM
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Settings.Theme?) {
        when(value) {
            null -> writer.nullValue()
            Settings.Theme.LIGHT -> writer.value("light")
            Settings.Theme.DARK -> writer.value("dark")
            Settings.Theme.FOLLOW_SYSTEM -> writer.value("follow-system")
        }
    }
}
