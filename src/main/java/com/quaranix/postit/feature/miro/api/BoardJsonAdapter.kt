/*
 * Converts a board between JSON and Board, requiring id and name while description is optional. A
 * bit mask records whether the description key appeared. If it did, the plain constructor is
 * called. Otherwise a defaults constructor, found by reflection, receives the mask so that Board
 * fills in its own description value.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.Board
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

internal class BoardJsonAdapter : NamedJsonAdapter<Board>("KotshiJsonAdapter(MiroApi.Board)") {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description")

  @Volatile
  private var constructorRef: Constructor<Board>? = null

  override fun fromJson(reader: JsonReader): Board? {
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var description: String? = null
    // All bits start set. Bit 2 (value 4) stands for description, the third constructor parameter,
    // and is cleared once that key is read.
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else id = reader.nextString()
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else name = reader.nextString()
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else description = reader.nextString()
          // The bit is cleared even when the value was JSON null, so an explicit null is passed to
          // Board instead of its default.
          mask0 = mask0 and 0xfffffffb.toInt()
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
    // Example: {"id":"a","name":"b"} leaves mask0 at 0xffffffff, so the else branch runs and
    // description takes Board's default. Adding a description key turns mask0 into 0xfffffffb, and
    // the direct call is used.
    return if (mask0 == 0xfffffffb.toInt()) {
      Board(
          id = id!!,
          name = name!!,
          description = description)
    } else {
      val localConstructor: Constructor<Board> = this.constructorRef ?:
          Board::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      localConstructor.newInstance(
          id,
          name,
          description,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Board?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value.id)
    writer.name("name").value(value.name)
    // A null description goes through value(String?), which Moshi writes as null only when the
    // writer serializes nulls.
    writer.name("description").value(value.description)
    writer.endObject()
  }
}
