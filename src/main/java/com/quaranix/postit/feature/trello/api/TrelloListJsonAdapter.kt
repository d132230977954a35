/*
 * Reads and writes a Trello list as an object with two required strings, id and name. fromJson
 * keeps the last non-null value seen for each, skips every other key and, after the object closes,
 * throws one JsonDataException naming each field still absent; toJson writes both keys in the same
 * order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.quaranix.postit.feature.trello.api.TrelloApi.TrelloList
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class TrelloListJsonAdapter : NamedJsonAdapter<TrelloList>("KotshiJsonAdapter(TrelloApi.TrelloList)") {
  /**
   * Index 0 is id and index 1 is name in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  override fun fromJson(reader: JsonReader): TrelloList? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _id: String? = null
    var _name: String? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null is skipped, so an id of null is treated exactly like a missing id.
        0 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _id = reader.nextString()
        }
        1 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _name = reader.nextString()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys absent, both checks append before the single throw, so the message lists id
    // and name together.
    if (_id == null) {
      missingProperty = missingProperty.appendNullableError("id", "id")
    }
    if (_name == null) {
      missingProperty = missingProperty.appendNullableError("name", "name")
    }
    if (missingProperty != null) {
      // The message is the text appendNullableError built, followed by " (at path ", the reader's
      // path and a closing parenthesis.
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = TrelloList(
        id = _id!!,
        name = _name!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: TrelloList?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("name").value(value_.name)
    writer.endObject()
  }
}
