/*
 * Converts the top-level surveys document, an object holding a "surveys" array, to and from
 * SurveysRepositoryImpl.SurveysJson. The list adapter is requested from Moshi with SkipNulls and
 * NullOnError qualifiers, so element-level handling is decided by the adapters serving those
 * qualifiers and not in this class. Here only the array itself is required to be present and
 * non-null.
 */
package com.quaranix.postit.feature.surveys

import com.quaranix.postit.common.moshi.NullOnError
import com.quaranix.postit.common.moshi.SkipNulls
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class SurveysJsonAdapter(moshi: Moshi) : NamedJsonAdapter<SurveysRepositoryImpl.SurveysJson>("KotshiJsonAdapter(SurveysRepositoryImpl.SurveysJson)") {
    val options: JsonReader.Options
    val surveysAdapter: JsonAdapter<List<Survey>>

    init {
        // Because the qualifier set is not empty, SurveyJsonAdapterFactory2 declines this request,
        // and the list adapter is resolved by the other factories in the Moshi instance.
        surveysAdapter = moshi.adapter(
            Types.newParameterizedType(List::class.java, Survey::class.java),
            setOf(SkipNulls(itemQualifiers = arrayOf(NullOnError::class))),
            "surveys"
        )
        options = JsonReader.Options.of("surveys")
    }

    override fun fromJson(reader: JsonReader): SurveysRepositoryImpl.SurveysJson? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }
        reader.beginObject()
        var missingProperties: StringBuilder? = null
        var surveys: List<Survey>? = null

        while (reader.hasNext()) {
            // Index 0 is "surveys"; any other key is skipped along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    surveys = surveysAdapter.fromJson(reader)
                }
            }
        }

        reader.endObject()

        // A missing key and a JSON null both leave surveys null and end in a JsonDataException,
        // while an empty array is accepted as an empty list.
        if (surveys == null) {
            missingProperties = missingProperties.appendNullableError("surveys", "surveys")
        }

        if (missingProperties != null) {
            throw JsonDataException(missingProperties.append(" (at path ").append(reader.path).append(')').toString())
        }

        return SurveysRepositoryImpl.SurveysJson(surveys!!)
    }

    override fun toJson(writer: JsonWriter, value: SurveysRepositoryImpl.SurveysJson?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("surveys")
            // Writing goes through the same qualified adapter, so serialised output follows
            // whatever rules that adapter applies to the list.
            surveysAdapter.toJson(writer, value.surveys)
            writer.endObject()
        }
    }
}
