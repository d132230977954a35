/*
 * Converts Accounts.Lucid to and from a JSON object with four required properties. fromJson
 * ignores unknown keys and explicit nulls and reads the nested user through an Accounts.Lucid.User
 * adapter from Moshi. It then throws one JsonDataException listing every property still unset.
 * toJson writes the four names in a fixed order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class LucidJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Accounts.Lucid>("KotshiJsonAdapter(Accounts.Lucid)") {
  private val userAdapter: JsonAdapter<Accounts.Lucid.User> = moshi.adapter(Accounts.Lucid.User::class.java,
      emptySet(), "user")

  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "refreshToken",
      "expiresAt", "user")

  override fun fromJson(reader: JsonReader): Accounts.Lucid? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    reader.beginObject()
    var accessToken: String? = null
    var refreshToken: String? = null
    // expiresAt is a primitive Long, so hasExpiresAt records whether a value was read; a real 0
    // counts as present.
    var expiresAt: Long = 0L
    var hasExpiresAt = false
    var user: Accounts.Lucid.User? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A null token is skipped, which leaves accessToken null so it is reported as missing
          // below.
          if (reader.peek() != JsonReader.Token.NULL) {
            accessToken = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        1 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            refreshToken = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        2 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            expiresAt = reader.nextLong()
            hasExpiresAt = true
          } else {
            reader.skipValue()
          }
        }
        3 -> {
          // A JSON null is handed to the user adapter rather than skipped; a null result is caught
          // by the check below.
          user = userAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Collects every missing name before failing. Example: {"accessToken":"a","expiresAt":5}
    // reports refreshToken and user in one message.
    var missingProperties: StringBuilder? = null
    if (accessToken == null) {
      missingProperties = missingProperties.appendNullableError("accessToken", "accessToken")
    }
    if (refreshToken == null) {
      missingProperties = missingProperties.appendNullableError("refreshToken", "refreshToken")
    }
    if (!hasExpiresAt) {
      missingProperties = missingProperties.appendNullableError("expiresAt", "expiresAt")
    }
    if (user == null) {
      missingProperties = missingProperties.appendNullableError("user", "user")
    }
    if (missingProperties != null) {
      throw JsonDataException(missingProperties.toString() + " (at path ${reader.path})")
    }
    // Every !! is backed by a check above that would already have thrown.
    return Accounts.Lucid(
      accessToken = accessToken!!,
      refreshToken = refreshToken!!,
      expiresAt = expiresAt,
      user = user!!)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts.Lucid?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("accessToken")
    writer.value(value_.accessToken)
    writer.name("refreshToken")
    writer.value(value_.refreshToken)
    writer.name("expiresAt")
    // expiresAt is written as a JSON number, matching the nextLong read in fromJson.
    writer.value(value_.expiresAt)
    writer.name("user")
    userAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
