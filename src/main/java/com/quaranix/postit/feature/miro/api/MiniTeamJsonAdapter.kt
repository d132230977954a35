/*
 * Converts a small team object with required id and name strings between JSON and MiniTeam.
 * Parsing takes keys in any order, ignores any others and treats a JSON null as absent. It throws
 * one JsonDataException listing every missing field along with the path. Writing emits id and then
 * name.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.MiniTeam
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

internal class MiniTeamJsonAdapter : NamedJsonAdapter<MiniTeam>("KotshiJsonAdapter(MiroApi.MiniTeam)") {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  override fun fromJson(reader: JsonReader): MiniTeam? {
    // A null object is returned rather than reported, leaving the caller to decide whether that is
    // an error.
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var id: String? = null
    var name: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else id = reader.nextString()
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else name = reader.nextString()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys missing, the message names id and name together.
    var errorBuilder: StringBuilder? = null
    if (id == null) {
      errorBuilder = errorBuilder.appendNullableError("id", "id")
    }
    if (name == null) {
      errorBuilder = errorBuilder.appendNullableError("name", "name")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    return MiniTeam(id = id!!,
        name = name!!)
  }

  override fun toJson(writer: JsonWriter, value: MiniTeam?) {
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
