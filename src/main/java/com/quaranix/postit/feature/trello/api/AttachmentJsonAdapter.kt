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
class AttachmentJsonAdapter : NamedJsonAdapter<TrelloApi.Attachment>("KotshiJsonAdapter(TrelloApi.Attachment)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("id")

  override fun fromJson(reader: JsonReader): TrelloApi.Attachment? {
    if (reader.peek() == JsonToken.NULL) {
      return reader.nextNull()
    }
    var id: String? = null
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
    if (error != null) {
      throw JsonDataException(error.append(" (at path ").append(reader.path).append(')').toString())
    }
    return TrelloApi.Attachment(
        id!!
      )
  }

  override fun toJson(writer: JsonWriter, value: TrelloApi.Attachment?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
      .name("id").value(value.id)
      .endObject()
  }
}
