/*
 * Converts Accounts.Lucid.User to and from a flat JSON object of two numeric ids and three
 * strings, all required. fromJson reads keys in any order and skips unknown keys and explicit
 * nulls. After the object closes, it throws a single JsonDataException listing every property
 * still unset; otherwise it calls the constructor directly, with no reflection. toJson writes the
 * five properties back in a fixed order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class LucidUserJsonAdapter : NamedJsonAdapter<Accounts.Lucid.User>("KotshiJsonAdapter(Accounts.Lucid.User)") {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "accountId", "email",
      "username", "fullName")

  override fun fromJson(reader: JsonReader): Accounts.Lucid.User? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    reader.beginObject()
    // id and accountId are primitive Longs, so has-flags distinguish an absent key from a genuine
    // 0.
    var id: Long = 0L
    var hasId = false
    var accountId: Long = 0L
    var hasAccountId = false
    var email: String? = null
    var username: String? = null
    var fullName: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            // nextLong throws on a non-integer or out-of-range value; Moshi also parses a quoted
            // number.
            id = reader.nextLong()
            hasId = true
          } else {
            reader.skipValue()
          }
        }
        1 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            accountId = reader.nextLong()
            hasAccountId = true
          } else {
            reader.skipValue()
          }
        }
        2 -> {
          // An explicit null is skipped, so a null email is reported as missing, the same as an
          // absent key.
          if (reader.peek() != JsonReader.Token.NULL) {
            email = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        3 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            username = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        4 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            fullName = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
      }
    }
    reader.endObject()
    // Example: {"id":1,"email":null} leaves accountId, email, username and fullName unset, and all
    // four appear in one error message.
    var missingProperties: StringBuilder? = null
    if (!hasId) {
      missingProperties = missingProperties.appendNullableError("id", "id")
    }
    if (!hasAccountId) {
      missingProperties = missingProperties.appendNullableError("accountId", "accountId")
    }
    if (email == null) {
      missingProperties = missingProperties.appendNullableError("email", "email")
    }
    if (username == null) {
      missingProperties = missingProperties.appendNullableError("username", "username")
    }
    if (fullName == null) {
      missingProperties = missingProperties.appendNullableError("fullName", "fullName")
    }
    if (missingProperties != null) {
      throw JsonDataException(missingProperties.toString() + " (at path ${reader.path})")
    }
    // All checks passed, so the !! on the strings cannot throw.
    return Accounts.Lucid.User(
      id = id,
      accountId = accountId,
      email = email!!,
      username = username!!,
      fullName = fullName!!)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts.Lucid.User?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    // The Longs go out as JSON numbers, matching the nextLong reads above.
    writer.beginObject()
    writer.name("id")
    writer.value(value_.id)
    writer.name("accountId")
    writer.value(value_.accountId)
    writer.name("email")
    writer.value(value_.email)
    writer.name("username")
    writer.value(value_.username)
    writer.name("fullName")
    writer.value(value_.fullName)
    writer.endObject()
  }
}
