package com.quaranix.postit.feature.trello.api

import com.squareup.moshi.JsonDataException
import concurrent.MissingFieldsUtil
import rl.JsonReader2
import rl.JsonReaderOptions
import rl.JsonToken
import rl.JsonWriter
import xq.KotshiJsonAdapter

// GENERATED CODE by Kotshi. Do not edit.
class CardJsonAdapter : KotshiJsonAdapter<TrelloApi.Card>("KotshiJsonAdapter(TrelloApi.Card)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("id", "name")

  override fun fromJson(reader: JsonReader2): TrelloApi.Card? {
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
      error = MissingFieldsUtil.appendMissingField(error, "id", "id")
    }
    if (name == null) {
      error = MissingFieldsUtil.appendMissingField(error, "name", "name")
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
