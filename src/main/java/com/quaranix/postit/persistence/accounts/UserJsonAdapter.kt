/*
 * Converts Accounts.Miro.User to and from a JSON object with three required strings: id, email and
 * name. fromJson reads them in any order and ignores unknown names. It throws one
 * JsonDataException that lists every missing field together with the reader path. toJson writes
 * the three fields in the options order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

public class UserJsonAdapter : NamedJsonAdapter<Accounts.Miro.User>("KotshiJsonAdapter(Accounts.Miro.User)") {
  public override fun fromJson(reader: JsonReader): Accounts.Miro.User? {
    // A top-level JSON null is consumed and returns null instead of an object.
    if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }

    var id: String? = null
    var email: String? = null
    var name: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes follow options: 0 id, 1 email, 2 name. -1 means the name is none of these.
      val i = reader.selectName(options)
      if (i != -1) {
        when(i) {
          0 -> {
            // A null value is skipped and leaves the field null, so it fails later like an absent
            // field. A repeated name keeps the last non-null value.
            if (reader.peek() != JsonReader.Token.NULL) {
              id = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          1 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              email = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          2 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              name = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
        }
      } else {
        // Unknown names and their values, including nested objects or arrays, are skipped without
        // error.
        reader.skipName()
        reader.skipValue()
      }
    }
    reader.endObject()
    // Each missing field is appended to one message, so {"id":"u1"} fails naming both email and
    // name.
    var missingProperties: StringBuilder? = null
    if (id == null) {
      missingProperties = missingProperties.appendNullableError("id", "id")
    }
    if (email == null) {
      missingProperties = missingProperties.appendNullableError("email", "email")
    }
    if (name == null) {
      missingProperties = missingProperties.appendNullableError("name", "name")
    }
    if (missingProperties != null) {
      missingProperties.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(missingProperties.toString())
    }

    return Accounts.Miro.User(
        id = id!!
            ,
        email = email!!
            ,
        name = name!!
            )
  }

  public override fun toJson(writer: JsonWriter, value_: Accounts.Miro.User?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("email").value(value_.email)
    writer.name("name").value(value_.name)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "name")
}
