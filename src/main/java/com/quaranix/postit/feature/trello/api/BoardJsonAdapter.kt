@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token as JsonToken
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

// GENERATED CODE by Kotshi. Do not edit.
class BoardJsonAdapter : NamedJsonAdapter<TrelloApi.Board>("KotshiJsonAdapter(TrelloApi.Board)") {
  private val options: JsonReaderOptions =
      JsonReaderOptions.of("id", "name", "desc", "idOrganization")

  override fun fromJson(reader: JsonReader): TrelloApi.Board? {
    if (reader.peek() == JsonToken.NULL) {
      return reader.nextNull()
    }
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var organizationId: String? = null
    // Set once "idOrganization" appears, even as null, so its default is not used
    var organizationIdSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            name = reader.nextString()
          }
        }
        2 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            description = reader.nextString()
          }
        }
        3 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            organizationId = reader.nextString()
          }
          organizationIdSet = true
        }
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var error: StringBuilder? = null
    if (id == null) {
      error = error.appendNullableError("id", "id")
    }
    if (name == null) {
      error = error.appendNullableError("name", "name")
    }
    if (description == null) {
      error = error.appendNullableError("description", "desc")
    }
    if (error != null) {
      throw JsonDataException(error.append(" (at path ").append(reader.path).append(')').toString())
    }
    return if (organizationIdSet) {
      TrelloApi.Board(
          id = id!!,
          name = name!!,
          description = description!!,
          organizationId = organizationId
        )
    } else {
      TrelloApi.Board(
          id = id!!,
          name = name!!,
          description = description!!
        )
    }
  }

  override fun toJson(writer: JsonWriter, value: TrelloApi.Board?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
      .name("id").value(value.id)
      .name("name").value(value.name)
      .name("desc").value(value.description)
      .name("idOrganization").value(value.organizationId)
      .endObject()
  }
}
