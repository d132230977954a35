/*
 * Converts Placemark objects to and from JSON objects for Moshi, using the reader's name options
 * to pick one branch per key. Reading collects each property into a local, requires latitude and
 * longitude, and records in a bit mask which of the other eleven keys appeared. If all eleven
 * appeared, the public constructor is called. Otherwise a reflected synthetic constructor receives
 * the mask so that absent properties take their declared defaults, and that constructor is cached
 * in a field after the first lookup. Writing emits every key in a fixed order and hands the
 * address lines list to a Moshi list adapter obtained once in the constructor.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class KotshiPostItArchiveJsonModel_PlacemarkJsonAdapter internal constructor(moshi: Moshi) : NamedJsonAdapter<PostItArchiveJsonModel.Placemark>("KotshiJsonAdapter(PostItArchiveJsonModel.Placemark)") {
    /**
     * Holds the cached synthetic constructor, and is volatile so other threads see it once it is
     * stored. Two threads racing here may both look it up, and either stored result works.
     */
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Placemark>? = null

    private val formattedAddressLinesAdapter: JsonAdapter<List<String>>

    init {
        // The list adapter is resolved from the Moshi instance passed in, so adapters registered
        // there for List<String> apply; the last argument names the property in Moshi's error
        // messages.
        formattedAddressLinesAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "formattedAddressLines")
    }

    /**
     * The position of each name in this list is the value selectName returns, and it must match
     * the branches in fromJson; reordering or inserting names would route values into the wrong
     * locals.
     */
    private val options = JsonReader.Options.of("latitude", "longitude", "name", "country", "ISOcountryCode", "postalCode", "thoroughfare", "subThoroughfare", "locality", "subLocality", "administrativeArea", "subAdministrativeArea", "formattedAddressLines")

    /**
     * Reads one Placemark object or a JSON null, and throws JsonDataException when latitude or
     * longitude is missing or null.
     */
    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Placemark? {


        // A JSON null yields a null Placemark rather than an error.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        reader.beginObject()

        // Every bit starts set. The bit for each optional parameter (0x4 for name up to 0x1000 for
        // formattedAddressLines) is cleared when its key appears, even with a null value, so an
        // explicit null is passed through instead of the default.
        var mask = -1
        var latitude: Double? = null
        var longitude: Double? = null
        var name: String? = null
        var country: String? = null
        var isOcountryCode: String? = null
        var postalCode: String? = null
        var thoroughfare: String? = null
        var subThoroughfare: String? = null
        var locality: String? = null
        var subLocality: String? = null
        var administrativeArea: String? = null
        var subAdministrativeArea: String? = null
        var formattedAddressLines: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null latitude is consumed but leaves the local null, so it fails the required
                // check below just as a missing key does; latitude and longitude clear no mask
                // bit.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    latitude = reader.nextDouble()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    longitude = reader.nextDouble()
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        name = reader.nextString()
                    }
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        country = reader.nextString()
                    }
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        isOcountryCode = reader.nextString()
                    }
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        postalCode = reader.nextString()
                    }
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        thoroughfare = reader.nextString()
                    }
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        subThoroughfare = reader.nextString()
                    }
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        locality = reader.nextString()
                    }
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        subLocality = reader.nextString()
                    }
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        administrativeArea = reader.nextString()
                    }
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        subAdministrativeArea = reader.nextString()
                    }
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    // Unlike the string branches, this branch leaves the handling of a null value
                    // to the list adapter.
                    formattedAddressLines = formattedAddressLinesAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }
                -1 -> {
                    // Both the name and the value of an unknown key are skipped, so the reader
                    // stays positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required properties are gathered into one message before a single throw, so a
        // document lacking both reports both.
        var missingProperties: StringBuilder? = null
        if (latitude == null) {
            missingProperties = missingProperties.appendNullableError("latitude", "latitude")
        }
        if (longitude == null) {
            missingProperties = missingProperties.appendNullableError("longitude", "longitude")
        }
        if (missingProperties != null) {
            throw JsonDataException("$missingProperties (at path ${reader.path})")
        }
        // -8189 is -1 with bits 0x4 through 0x1000 cleared (their sum is 0x1FFC = 8188), meaning
        // all eleven optional keys appeared and no defaults are needed. For example, JSON with
        // only latitude, longitude and name leaves mask = -5, which takes the synthetic
        // constructor path.
        if (mask == -8189) {
            return PostItArchiveJsonModel.Placemark(
                    latitude!!, longitude!!, name,
                    country, isOcountryCode, postalCode,
                    thoroughfare, subThoroughfare, locality,
                    subLocality, administrativeArea,
                    subAdministrativeArea, formattedAddressLines
            )
        }
        // Some properties were absent: the synthetic constructor applies their default values.
        val localConstructor = this.defaultConstructor ?: PostItArchiveJsonModel.Placemark::class.java.getDeclaredConstructor(
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
        ).also { this.defaultConstructor = it }
        // The trailing mask tells the synthetic constructor which parameters to replace with their
        // defaults, and the final null fills the DefaultConstructorMarker slot.
        return localConstructor.newInstance(
                latitude, longitude, name,
                country, isOcountryCode, postalCode,
                thoroughfare, subThoroughfare, locality,
                subLocality, administrativeArea,
                subAdministrativeArea, formattedAddressLines,
                mask, null
        )
    }

    override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.Placemark?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // All thirteen keys are written. For null values, whether the name and the null appear
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("latitude").value(value.latitude)
        writer.name("longitude").value(value.longitude)
        writer.name("name").value(value.name)
        writer.name("country").value(value.country)
        writer.name("ISOcountryCode").value(value.ISOcountryCode)
        writer.name("postalCode").value(value.postalCode)
        writer.name("thoroughfare").value(value.thoroughfare)
        writer.name("subThoroughfare").value(value.subThoroughfare)
        writer.name("locality").value(value.locality)
        writer.name("subLocality").value(value.subLocality)
        writer.name("administrativeArea").value(value.administrativeArea)
        writer.name("subAdministrativeArea").value(value.subAdministrativeArea)
        writer.name("formattedAddressLines")
        formattedAddressLinesAdapter.toJson(writer, value.formattedAddressLines)
        writer.endObject()
    }
}
