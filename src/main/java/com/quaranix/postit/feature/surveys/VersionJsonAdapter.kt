/*
 * Converts a major/minor/patch version object between JSON and Survey.Platform.Version. major and
 * minor are required and tracked with set flags. patch is optional: when it is absent, the adapter
 * calls the Kotlin synthetic defaults constructor by reflection, so the class's own default for
 * patch applies instead of a value chosen here.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class VersionJsonAdapter : NamedJsonAdapter<Survey.Platform.Version>("KotshiJsonAdapter(Survey.Platform.Version)") {
    @Volatile
    var constructorCache: Constructor<Survey.Platform.Version>? = null
    val options: JsonReader.Options

    init {
        options = JsonReader.Options.of("major", "minor", "patch")
    }

    override fun fromJson(reader: JsonReader): Survey.Platform.Version? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        reader.beginObject()

        var major = 0
        var majorSet = false
        var minor = 0
        var minorSet = false
        var patch = 0
        // Bit 2 is cleared once "patch" is read; otherwise the constructor's default is used.
        var mask1 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for major is consumed without setting majorSet, so it fails in
                    // the same way as a missing key; minor follows the same pattern.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        major = reader.nextInt()
                        majorSet = true
                    }
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        minor = reader.nextInt()
                        minorSet = true
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        patch = reader.nextInt()
                        // and -5 clears only the bit worth 4, turning -1 into -5.
                        mask1 = mask1 and -5
                    }
                }
            }
        }

        reader.endObject()

        var majorSetMessage: StringBuilder? = null
        if (!majorSet) {
            majorSetMessage = majorSetMessage.appendNullableError("major", "major")
        }

        if (!minorSet) {
            majorSetMessage = majorSetMessage.appendNullableError("minor", "minor")
        }

        if (majorSetMessage != null) {
            throw JsonDataException(majorSetMessage.append(" (at path ").append(reader.path).append(')').toString())
        }

        // -5 means patch was read, so all three values are known and the ordinary constructor is
        // called directly, with no reflection.
        if (mask1 == -5) {
            return Survey.Platform.Version(major, minor, patch)
        }

        // The synthetic constructor takes the three values, an int mask of the parameters to
        // default, and a marker argument that is passed as null.
        val constructor = constructorCache
            ?: Survey.Platform.Version::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { constructorCache = it }
        // When mask1 is still -1 the patch bit is set, so the 0 passed for patch is ignored and
        // the declared default is used. For example, {"major":2,"minor":5} yields major 2, minor 5
        // and that default patch.
        return constructor.newInstance(major, minor, patch, mask1, null)
    }

    override fun toJson(writer: JsonWriter, value: Survey.Platform.Version?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("major")
            writer.value(value.major.toLong())
            writer.name("minor")
            writer.value(value.minor.toLong())
            writer.name("patch")
            writer.value(value.patch.toLong())
            writer.endObject()
        }
    }
}
