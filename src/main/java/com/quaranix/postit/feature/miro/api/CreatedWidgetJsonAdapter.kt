/*
 * Converts the created-widget response, read here only for its required id string, between JSON
 * and CreatedWidget. Other keys are skipped. A missing or null id raises a JsonDataException that
 * ends with the reader path. Writing produces an object holding just the id.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.CreatedWidget
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

internal class CreatedWidgetJsonAdapter : NamedJsonAdapter<CreatedWidget>("KotshiJsonAdapter(MiroApi.CreatedWidget)") {
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  override fun fromJson(reader: JsonReader): CreatedWidget? {
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If id appears more than once, the last value wins.
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else id = reader.nextString()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    // A JSON null id was skipped above, so it arrives here still null and fails the same way as an
    // absent key.
    if (id == null) {
      errorBuilder = errorBuilder.appendNullableError("id", "id")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    // The assertion is safe to reach only because a null id has already thrown above.
    return CreatedWidget(id = id!!)
  }

  override fun toJson(writer: JsonWriter, value: CreatedWidget?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value.id)
    writer.endObject()
  }
}
