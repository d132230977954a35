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
class CardJsonAdapter : NamedJsonAdapter<TrelloApi.Card>("KotshiJsonAdapter(TrelloApi.Card)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("id", "name")

  override fun fromJson(reader: JsonReader): TrelloApi.Card? {
    if (reader.peek() == JsonToken.NULL) {
      return reader.nextNull()
    }
    var id: String? = null
    var name: String? = null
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
        else -> {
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
    if (error != null) {
      throw JsonDataException(error.append(" (at path ").append(reader.path).append(')').toString())
    }
    return TrelloApi.Card(
        id!!,
        name!!
      )
  }

  override fun toJson(writer: JsonWriter, value: TrelloApi.Card?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
      .name("id").value(value.id)
      .name("name").value(value.name)
      .endObject()
  }
}
