/*
 * Converts one survey object between JSON and Survey. The constructor resolves adapters for the
 * URL, the trigger set, the expiration Instant and the platform map, and builds the key table.
 * fromJson fills one local per key in a single pass, then checks all fields together and throws
 * one JsonDataException that names every missing field. toJson writes the same eleven keys in a
 * fixed order. Plain strings and numbers are read straight from the reader rather than through
 * adapters.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.time.Instant
import okhttp3.HttpUrl
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat

@OptIn(InternalKotshiApi::class)
class SurveyJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Survey>("KotshiJsonAdapter(Survey)") {
    val expirationDateAdapter: JsonAdapter<Instant>
    val options: JsonReader.Options
    val platformsAdapter: JsonAdapter<Map<String, Survey.Platform>>
    val urlAdapter: JsonAdapter<HttpUrl>

    val triggersAdapter: JsonAdapter<Set<String>>

    init {
        // Each lookup runs once per adapter instance; the third argument is the field name Moshi
        // reports in errors from that adapter.
        urlAdapter = moshi.adapter(HttpUrl::class.java, emptySet(), "url")
        triggersAdapter = moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "triggers")
        expirationDateAdapter = moshi.adapter(Instant::class.java, emptySet(), "expirationDate")
        // platforms maps string keys to Survey.Platform, so each value is decoded by whatever
        // adapter Moshi returns for Survey.Platform.
        platformsAdapter = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Survey.Platform::class.java), emptySet(), "platforms")
        // This order fixes the indices in fromJson, from 0 for id to 10 for probability; a reorder
        // here has to be matched in the when branches.
        options = JsonReader.Options.of("id", "url", "title", "positiveButton", "negativeButton", "description", "triggers", "expirationDate", "platforms", "minDaysSinceLastSurvey", "probability")
    }

    override fun fromJson(reader: JsonReader): Survey? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }
        reader.beginObject()
        var missingProperties: StringBuilder? = null
        // The two numeric fields have no null state, so these flags record whether a value was
        // actually read; without them a missing key would quietly become 0.
        var probabilitySet = false
        var minDaysSinceLastSurveySet = false
        var id: String? = null
        var url: HttpUrl? = null
        var title: String? = null
        var positiveButton: String? = null
        var negativeButton: String? = null
        var description: String? = null
        var triggers: Set<String>? = null
        var expirationDate: Instant? = null
        var platforms: Map<String, Survey.Platform>? = null
        var minDaysSinceLastSurvey = 0
        var probability = 0.0f

        while (reader.hasNext()) {
            // Unknown keys fall to -1 and are skipped together with their values, so extra fields
            // in the input do not break parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is consumed and leaves id null, so the checks after
                    // the loop report it as missing, just as if the key were absent.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        id = reader.nextString()
                    }
                }
                1 -> {
                    // Adapter-backed fields take whatever the adapter returns, including null, and
                    // a null url is caught by the same check below.
                    url = urlAdapter.fromJson(reader)
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        title = reader.nextString()
                    }
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        positiveButton = reader.nextString()
                    }
                }
                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        negativeButton = reader.nextString()
                    }
                }
                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        description = reader.nextString()
                    }
                }
                6 -> {
                    triggers = triggersAdapter.fromJson(reader)
                }
                7 -> {
                    expirationDate = expirationDateAdapter.fromJson(reader)
                }
                8 -> {
                    platforms = platformsAdapter.fromJson(reader)
                }
                9 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // Moshi's nextInt throws when the number has a fraction or does not fit in
                        // an Int, for example 1.5, and it also accepts a quoted numeral.
                        minDaysSinceLastSurvey = reader.nextInt()
                        minDaysSinceLastSurveySet = true
                    }
                }
                10 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        probability = reader.nextFloat()
                        probabilitySet = true
                    }
                }
            }
        }

        // Every field is collected before any check, so one exception can list all gaps; a survey
        // that lacks both title and probability names both fields.
        reader.endObject()

        // Each miss is appended to the shared builder, which stays null only when every required
        // field was present.
        if (id == null) {
            missingProperties = missingProperties.appendNullableError("id", "id")
        }

        if (url == null) {
            missingProperties = missingProperties.appendNullableError("url", "url")
        }

        if (title == null) {
            missingProperties = missingProperties.appendNullableError("title", "title")
        }

        if (positiveButton == null) {
            missingProperties = missingProperties.appendNullableError("positiveButton", "positiveButton")
        }

        if (negativeButton == null) {
            missingProperties = missingProperties.appendNullableError("negativeButton", "negativeButton")
        }

        if (description == null) {
            missingProperties = missingProperties.appendNullableError("description", "description")
        }

        if (triggers == null) {
            missingProperties = missingProperties.appendNullableError("triggers", "triggers")
        }

        if (expirationDate == null) {
            missingProperties = missingProperties.appendNullableError("expirationDate", "expirationDate")
        }

        if (platforms == null) {
            missingProperties = missingProperties.appendNullableError("platforms", "platforms")
        }

        if (!minDaysSinceLastSurveySet) {
            missingProperties = missingProperties.appendNullableError("minDaysSinceLastSurvey", "minDaysSinceLastSurvey")
        }

        if (!probabilitySet) {
            missingProperties = missingProperties.appendNullableError("probability", "probability")
        }

        if (missingProperties != null) {
            throw JsonDataException(missingProperties.append(" (at path ").append(reader.path).append(')').toString())
        }

        // These assertions cannot fail, because every nullable local was checked above and any
        // miss would already have thrown.
        return Survey(
                id!!, url!!, title!!, positiveButton!!, negativeButton!!, description!!,
                triggers!!, expirationDate!!, platforms!!, minDaysSinceLastSurvey,
                probability)
    }

    /**
     * Every field is always written, with no skipping. The int goes through the long overload and
     * the float through the double overload, so 0.1f is written as 0.10000000149011612.
     */
    override fun toJson(writer: JsonWriter, value: Survey?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("id")
            writer.value(value.id)
            writer.name("url")
            urlAdapter.toJson(writer, value.url)
            writer.name("title")
            writer.value(value.title)
            writer.name("positiveButton")
            writer.value(value.positiveButton)
            writer.name("negativeButton")
            writer.value(value.negativeButton)
            writer.name("description")
            writer.value(value.description)
            writer.name("triggers")
            triggersAdapter.toJson(writer, value.triggers)
            writer.name("expirationDate")
            expirationDateAdapter.toJson(writer, value.expirationDate)
            writer.name("platforms")
            platformsAdapter.toJson(writer, value.platforms)
            writer.name("minDaysSinceLastSurvey")
            writer.value(value.minDaysSinceLastSurvey.toLong())
            writer.name("probability")
            writer.value(value.probability.toDouble())
            writer.endObject()
        }
    }
}
