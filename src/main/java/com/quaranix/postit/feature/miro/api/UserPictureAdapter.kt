/*
 * Reads and writes the user picture object, whose single required imageUrl member is parsed as an
 * HttpUrl by an adapter fetched from Moshi. Other members are skipped. An object without a usable
 * imageUrl fails with a JsonDataException that includes the path.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.User.Picture
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import okhttp3.HttpUrl
import se.ansman.kotshi.NamedJsonAdapter

class UserPictureAdapter(moshi: Moshi) : NamedJsonAdapter<Picture>("KotshiJsonAdapter(MiroApi.User.Picture)") {

    /**
     * MiroAdapterFactory has no HttpUrl case, so some other registered adapter must supply one. If
     * Moshi finds none, this constructor throws.
     */
    val imageUrlAdapter: JsonAdapter<HttpUrl> = moshi.adapter(HttpUrl::class.java, emptySet(), "imageUrl")

    val options: JsonReader.Options = JsonReader.Options.of("imageUrl")

    override fun fromJson(reader: JsonReader): Picture? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var imageUrlResult: HttpUrl? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // That adapter decides whether a malformed or null URL throws or comes back as
                // null. A null result reaches the missing-property check below and fails there.
                0 -> imageUrlResult = imageUrlAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        var missingProperty: StringBuilder? = null
        if (imageUrlResult == null) missingProperty = missingProperty.appendNullableError("imageUrl", "imageUrl")

        if (missingProperty != null) {
            throw JsonDataException(missingProperty.append(" (at path ${reader.path})").toString())
        }
        return Picture(imageUrlResult!!)
    }

    override fun toJson(writer : JsonWriter, value : Picture?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("imageUrl")
        imageUrlAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }
}
