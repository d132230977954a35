/*
 * Converts Accounts.Miro.Team to and from a JSON object with the required string fields id and
 * name. fromJson walks the object once, matching each name against the options table, and then
 * reports every missing field in a single JsonDataException before it builds the team. toJson
 * writes both fields in the options order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

public class TeamJsonAdapter : NamedJsonAdapter<Accounts.Miro.Team>("KotshiJsonAdapter(Accounts.Miro.Team)") {
  public override fun fromJson(reader: JsonReader): Accounts.Miro.Team? {
    if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }

    var id: String? = null
    var name: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the field's index in options, or -1 for any other name, and that name
      // and its value are then skipped.
      val i = reader.selectName(options)
      if (i != -1) {
        when(i) {
          0 -> {
            // A JSON null is skipped and leaves the field null, so it is reported the same way as
            // an absent field. When a name is repeated, the last non-null value wins.
            if (reader.peek() != JsonReader.Token.NULL) {
              id = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          1 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              name = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
        }
      } else {
        reader.skipName()
        reader.skipValue()
      }
    }
    reader.endObject()
    var missingProperties: StringBuilder? = null
    if (id == null) {
      missingProperties = missingProperties.appendNullableError("id", "id")
    }
    if (name == null) {
      missingProperties = missingProperties.appendNullableError("name", "name")
    }
    if (missingProperties != null) {
      // The reader path is appended after the missing names. For example, {"id":"t1"} fails with a
      // message that names only name.
      missingProperties.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(missingProperties.toString())
    }

    return Accounts.Miro.Team(
        id = id!!
            ,
        name = name!!
            )
  }

  public override fun toJson(writer: JsonWriter, value_: Accounts.Miro.Team?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("name").value(value_.name)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
}
