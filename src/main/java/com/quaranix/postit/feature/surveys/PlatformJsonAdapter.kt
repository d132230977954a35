/*
 * Converts a platform entry between JSON and Survey.Platform, whose only field, minVersion, is
 * read and written through a Version adapter taken from the Moshi instance passed to the
 * constructor. Reading turns a JSON null into a null result, skips every key other than
 * minVersion, and throws JsonDataException when minVersion is absent or null.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class PlatformJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Survey.Platform>("KotshiJsonAdapter(Survey.Platform)") {
    val versionAdapter: JsonAdapter<Survey.Platform.Version>
    val options: JsonReader.Options

    init {
        // Looked up once per adapter and shared by fromJson and toJson; the "minVersion" argument
        // is the field name Moshi uses in that adapter's error messages.
        versionAdapter = moshi.adapter(Survey.Platform.Version::class.java, emptySet(), "minVersion")
        options = JsonReader.Options.of("minVersion")
    }

    override fun fromJson(reader: JsonReader): Survey.Platform? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }
        reader.beginObject()
        var minVersion: Survey.Platform.Version? = null
        var missingProperties: StringBuilder? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, so 0 is minVersion and -1 is any
            // other key, whose name and value are both skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    minVersion = versionAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // A JSON null for minVersion also leaves the local null, so it is reported the same way as
        // a missing key.
        if (minVersion == null) {
            missingProperties = missingProperties.appendNullableError("minVersion", "minVersion")
        }

        if (missingProperties != null) {
            throw JsonDataException(missingProperties.append(" (at path ").append(reader.path).append(')').toString())
        }

        return Survey.Platform(minVersion!!)
    }

    override fun toJson(writer: JsonWriter, value: Survey.Platform?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("minVersion")
            versionAdapter.toJson(writer, value.minVersion)
            writer.endObject()
        }
    }
}
