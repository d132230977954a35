package com.quaranix.postit.feature.trello.api

import com.squareup.moshi.JsonDataException
import concurrent.MissingFieldsUtil
import rl.JsonReader2
import rl.JsonReaderOptions
import rl.JsonToken
import rl.JsonWriter
import xq.KotshiJsonAdapter

// GENERATED CODE by Kotshi. Do not edit.
class AttachmentJsonAdapter : KotshiJsonAdapter<TrelloApi.Attachment>("KotshiJsonAdapter(TrelloApi.Attachment)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("id")

  override fun fromJson(reader: JsonReader2): TrelloApi.Attachment? {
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
      error = MissingFieldsUtil.appendMissingField(error, "id", "id")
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
