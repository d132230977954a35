/*
 * Reads and writes a user with an id, name, email and a nested picture object, all four required.
 * The strings are read directly. The picture is handed to an adapter obtained from Moshi when this
 * adapter is built, so that Moshi instance must be able to supply one for User.Picture. After the
 * object is closed, every missing field is collected into one exception before the user is
 * constructed.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

class UserAdapter(moshi: Moshi) : NamedJsonAdapter<User>("KotshiJsonAdapter(MiroApi.User)") {

    /**
     * Fetched once in the constructor and reused for every read and write.
     */
    val pictureAdapter: JsonAdapter<User.Picture> = moshi.adapter(User.Picture::class.java, emptySet(), "picture")

    val options: JsonReader.Options = JsonReader.Options.of("id", "name", "email", "picture")

    override fun fromJson(reader: JsonReader): User? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var idResult: String? = null
        var nameResult: String? = null
        var emailResult: String? = null
        var pictureResult: User.Picture? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else idResult = reader.nextString()
                1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else nameResult = reader.nextString()
                2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else emailResult = reader.nextString()
                // Unlike the string fields, a JSON null here is not skipped. It goes to the
                // picture adapter, which returns null, so a null picture counts as missing. It
                // even replaces a picture read from an earlier duplicate key.
                3 -> pictureResult = pictureAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        var missingProperty: StringBuilder? = null
        if (idResult == null) missingProperty = missingProperty.appendNullableError("id", "id")
        if (nameResult == null) missingProperty = missingProperty.appendNullableError("name", "name")
        if (emailResult == null) missingProperty = missingProperty.appendNullableError("email", "email")
        if (pictureResult == null) missingProperty = missingProperty.appendNullableError("picture", "picture")

        // If email and picture are both absent, the message names both. The path is read after
        // endObject, so it points at the user object itself rather than at one of its members.
        missingProperty?.let { throw JsonDataException(it.append(" (at path ${reader.path})").toString()) }

        return User(
            idResult!!,
            nameResult!!,
            emailResult!!,
            pictureResult!!,
        )
    }

    override fun toJson(writer : JsonWriter, value : User?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("id").value(value.id)
        writer.name("name").value(value.name)
        writer.name("email").value(value.email)
        // The member name is written first, and the picture adapter then writes the nested object
        // as its value.
        writer.name("picture")
        pictureAdapter.toJson(writer, value.picture)
        writer.endObject()
    }
}
