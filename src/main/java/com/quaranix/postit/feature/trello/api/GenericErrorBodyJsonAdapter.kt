@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token as JsonToken
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

// GENERATED CODE by Kotshi. Do not edit.
class GenericErrorBodyJsonAdapter : NamedJsonAdapter<TrelloApi.GenericErrorBody>("KotshiJsonAdapter(TrelloApi.GenericErrorBody)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("message", "error")

  override fun fromJson(reader: JsonReader): TrelloApi.GenericErrorBody? {
    if (reader.peek() == JsonToken.NULL) {
      return reader.nextNull()
    }
    var message: String? = null
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            message = reader.nextString()
          }
        }
        1 -> {
          if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
          } else {
            error = reader.nextString()
          }
        }
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TrelloApi.GenericErrorBody(
        message,
        error
      )
  }

  override fun toJson(writer: JsonWriter, value: TrelloApi.GenericErrorBody?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
      .name("message").value(value.message)
      .name("error").value(value.error)
      .endObject()
  }
}
