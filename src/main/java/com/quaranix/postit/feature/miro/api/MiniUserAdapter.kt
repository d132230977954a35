/*
 * Reads and writes a small user record made of an id and a name, both required strings. fromJson
 * walks the object's members, keeps the last non-null value seen for each known key and skips all
 * other keys. It then fails with one message naming every missing property. toJson always writes
 * both keys.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.MiniUser
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

internal class MiniUserAdapter : NamedJsonAdapter<MiniUser>("KotshiJsonAdapter(MiroApi.MiniUser)") {

    val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    override fun fromJson(reader: JsonReader): MiniUser? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var idResult: String? = null
        var nameResult: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is skipped instead of stored, so {"id": null} ends up the same as
                // having no id and is reported as missing. A later duplicate key overwrites an
                // earlier value.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else idResult = reader.nextString()
                1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else nameResult = reader.nextString()
                -1 -> {
                    // selectName does not consume an unmatched name, so both the name and its
                    // value must be skipped before the loop moves on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        var missingProperty: StringBuilder? = null
        // Both checks run before anything is thrown, so an empty object produces a single error
        // listing id and name together.
        if (idResult == null) missingProperty = missingProperty.appendNullableError("id", "id")
        if (nameResult == null) missingProperty = missingProperty.appendNullableError("name", "name")

        if (missingProperty != null) {
            throw JsonDataException(missingProperty.append(" (at path ${reader.path})").toString())
        }
        return MiniUser(idResult!!, nameResult!!)
    }

    override fun toJson(writer : JsonWriter, value : MiniUser?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("id").value(value.id)
        writer.name("name").value(value.name)
        writer.endObject()
    }
}
