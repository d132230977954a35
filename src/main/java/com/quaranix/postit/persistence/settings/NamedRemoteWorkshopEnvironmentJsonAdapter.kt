/*
 * Converts the named remote workshop environment, whose only required field is name, to and from a
 * JSON object. fromJson accepts and discards a "type" entry and skips unknown keys. It throws if
 * name is absent or null. toJson writes "type" as "named" ahead of the name, so the parent
 * environment adapter can route the object back here.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * ```
 * JsonAdapter for [Settings.SelectedRemoteWorkshopEnvironment.Named].
 * ```
 */
internal class NamedRemoteWorkshopEnvironmentJsonAdapter : NamedJsonAdapter<Settings.SelectedRemoteWorkshopEnvironment.Named>("KotshiJsonAdapter(Settings.SelectedRemoteWorkshopEnvironment.Named)") {

    /**
     * Index 0 fills name and index 1 consumes the discriminator; the when branches in fromJson
     * rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "type")

    override fun fromJson(reader: JsonReader): Settings.SelectedRemoteWorkshopEnvironment.Named? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        reader.beginObject()

        var name: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is skipped and leaves name null, so it fails the check below
                    // just like a missing key.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        name = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                // The type value must be a string; it is read only to move the reader past it.
                1 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With one required field the builder holds at most one entry, and the path appended below
        // locates the failing object.
        var builder: StringBuilder? = null
        if (name == null) {
            builder = builder.appendNullableError("name", "name")
        }
        if (builder != null) {
            builder.append(" (at path ").append(reader.getPath()).append(')')
            throw JsonDataException(builder.toString())
        }
        @Suppress("LocalVariableName")
        val _result = Settings.SelectedRemoteWorkshopEnvironment.Named(
                name = name!!
        )

        return _result
    }

    override fun toJson(writer: JsonWriter, value: Settings.SelectedRemoteWorkshopEnvironment.Named?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()

        writer.name("type").value("named")

        writer.name("name").value(value.name)

        writer.endObject()
    }
}
