/*
 * Converts Accounts.Identity to and from a JSON object whose six properties are all required.
 * fromJson reads each known key and skips unknown keys and explicit nulls; the nested user goes
 * through an Accounts.Identity.User adapter from Moshi. It then checks every property and throws
 * one JsonDataException naming all that are missing. toJson writes the six names in a fixed order.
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

class IdentityJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Accounts.Identity>("KotshiJsonAdapter(Accounts.Identity)") {
  private val userAdapter: JsonAdapter<Accounts.Identity.User> = moshi.adapter(Accounts.Identity.User::class.java,
      emptySet(), "user")

  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "refreshToken",
      "idToken", "expiresAt", "refreshTokenExpired", "user")

  override fun fromJson(reader: JsonReader): Accounts.Identity? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    reader.beginObject()
    var accessToken: String? = null
    var refreshToken: String? = null
    var idToken: String? = null
    // expiresAt and refreshTokenExpired are primitives, so separate has-flags tell an absent key
    // apart from a real 0 or false.
    var expiresAt: Long = 0L
    var hasExpiresAt = false
    var refreshTokenExpired: Boolean = false
    var hasRefreshTokenExpired = false
    var user: Accounts.Identity.User? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is consumed and ignored. The variable stays null, so the value is later
          // reported as missing instead of being read as a string.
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
            idToken = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        3 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            expiresAt = reader.nextLong()
            hasExpiresAt = true
          } else {
            reader.skipValue()
          }
        }
        4 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            refreshTokenExpired = reader.nextBoolean()
            hasRefreshTokenExpired = true
          } else {
            reader.skipValue()
          }
        }
        5 -> {
          // Unlike the string keys, a null here is not skipped but passed to the user adapter; a
          // null result is then reported by the check below.
          user = userAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Stays null until some property is missing. Each missing name is appended, so one message
    // lists them all. Example: a body holding only accessToken and user reports refreshToken,
    // idToken, expiresAt and refreshTokenExpired together.
    var missingProperties: StringBuilder? = null
    if (accessToken == null) {
      missingProperties = missingProperties.appendNullableError("accessToken", "accessToken")
    }
    if (refreshToken == null) {
      missingProperties = missingProperties.appendNullableError("refreshToken", "refreshToken")
    }
    if (idToken == null) {
      missingProperties = missingProperties.appendNullableError("idToken", "idToken")
    }
    if (!hasExpiresAt) {
      missingProperties = missingProperties.appendNullableError("expiresAt", "expiresAt")
    }
    if (!hasRefreshTokenExpired) {
      missingProperties = missingProperties.appendNullableError("refreshTokenExpired",
          "refreshTokenExpired")
    }
    if (user == null) {
      missingProperties = missingProperties.appendNullableError("user", "user")
    }
    if (missingProperties != null) {
      // reader.path locates the failing object within the enclosing document.
      throw JsonDataException(missingProperties.toString() + " (at path ${reader.path})")
    }
    // None of the !! assertions can fail here, because every null case threw above.
    return Accounts.Identity(
      accessToken = accessToken!!,
      refreshToken = refreshToken!!,
      idToken = idToken!!,
      expiresAt = expiresAt,
      refreshTokenExpired = refreshTokenExpired,
      user = user!!)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts.Identity?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    // Names are written in the same order as the options list, though fromJson accepts them in any
    // order.
    writer.beginObject()
    writer.name("accessToken")
    writer.value(value_.accessToken)
    writer.name("refreshToken")
    writer.value(value_.refreshToken)
    writer.name("idToken")
    writer.value(value_.idToken)
    writer.name("expiresAt")
    writer.value(value_.expiresAt)
    writer.name("refreshTokenExpired")
    writer.value(value_.refreshTokenExpired)
    writer.name("user")
    userAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
