/*
 * Converts Version objects to and from JSON objects with the keys major, minor and development for
 * Moshi. Reading requires major and minor and tracks in a bit mask whether development appeared.
 * When it did not, reading falls back to a cached synthetic constructor so that development takes
 * its default.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class KotshiVersionJsonAdapter : NamedJsonAdapter<Version>("KotshiJsonAdapter(Version)") {
    @Volatile
    private var defaultConstructor: Constructor<Version>? = null

    private val options = JsonReader.Options.of("major", "minor", "development")

    override fun fromJson(reader: JsonReader): Version? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        reader.beginObject()

        // Only bit 0x4 (development) is ever cleared, and it is cleared even when the value is
        // null. For example, {"major":7,"minor":0} leaves mask = -1 and takes the synthetic
        // constructor path.
        var mask = -1
        var major: Int? = null
        var minor: Int? = null
        var development: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null major is skipped and stays null, so it is reported as missing below.
                    if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else major = reader.nextInt()
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else minor = reader.nextInt()
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else development = reader.nextInt()
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing major and minor are gathered into one message before a single JsonDataException
        // is thrown.
        var missingProperties: StringBuilder? = null
        if (major == null) {
            missingProperties = missingProperties.appendNullableError(
                    "major",
                    "major"
            )
        }
        if (minor == null) {
            missingProperties = missingProperties.appendNullableError(
                    "minor",
                    "minor"
            )
        }
        if (missingProperties != null) {
            throw JsonDataException("$missingProperties (at path ${reader.path})")
        }
        // -5 is -1 with only 0x4 cleared, meaning development appeared, so its value (possibly
        // null) is passed to the constructor directly.
        if (mask == -5) {
            return Version(
                    major!!, minor!!, development
            )
        }
        // "development" was absent: the synthetic constructor applies its default value.
        val localConstructor = this.defaultConstructor ?: Version::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
        ).also { this.defaultConstructor = it }
        // The arguments follow the synthetic constructor's signature: a boxed Integer for the
        // nullable development, then the mask and a null marker.
        return localConstructor.newInstance(major, minor, development, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Version?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("major").value(value.major)
        writer.name("minor").value(value.minor)
        // development is written even when it is null; whether it then appears depends on the
        // writer's serializeNulls setting.
        writer.name("development").value(value.development)
        writer.endObject()
    }
}
