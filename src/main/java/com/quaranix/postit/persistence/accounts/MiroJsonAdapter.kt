/*
 * Converts Accounts.Miro, an access token plus nested user and team objects, to and from JSON. The
 * nested values go through adapters fetched from Moshi when this adapter is built. fromJson skips
 * unknown keys, requires all three properties, and throws one JsonDataException naming any that
 * are absent or null. toJson writes accessToken, user and team in that order.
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

class MiroJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Accounts.Miro>("KotshiJsonAdapter(Accounts.Miro)") {
  private val userAdapter: JsonAdapter<Accounts.Miro.User> = moshi.adapter(Accounts.Miro.User::class.java,
      emptySet(), "user")

  private val teamAdapter: JsonAdapter<Accounts.Miro.Team> = moshi.adapter(Accounts.Miro.Team::class.java,
      emptySet(), "team")

  /**
   * The index order here fixes the when branches in fromJson: 0 is accessToken, 1 is user and 2 is
   * team.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "user", "team")

  override fun fromJson(reader: JsonReader): Accounts.Miro? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    reader.beginObject()
    var accessToken: String? = null
    var user: Accounts.Miro.User? = null
    var team: Accounts.Miro.Team? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null accessToken is skipped and so is treated like a missing key.
          if (reader.peek() != JsonReader.Token.NULL) {
            accessToken = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        // user and team are not null-checked before being handed on; a null from their adapters is
        // caught by the checks below.
        1 -> {
          user = userAdapter.fromJson(reader)
        }
        2 -> {
          team = teamAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Example: a body with only accessToken set reports user and team together.
    var missingProperties: StringBuilder? = null
    if (accessToken == null) {
      missingProperties = missingProperties.appendNullableError("accessToken", "accessToken")
    }
    if (user == null) {
      missingProperties = missingProperties.appendNullableError("user", "user")
    }
    if (team == null) {
      missingProperties = missingProperties.appendNullableError("team", "team")
    }
    if (missingProperties != null) {
      throw JsonDataException(missingProperties.toString() + " (at path ${reader.path})")
    }
    // Reached only when all three values are non-null, so the !! cannot throw.
    return Accounts.Miro(
      accessToken = accessToken!!,
      user = user!!,
      team = team!!)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts.Miro?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("accessToken")
    writer.value(value_.accessToken)
    writer.name("user")
    userAdapter.toJson(writer, value_.user)
    writer.name("team")
    teamAdapter.toJson(writer, value_.team)
    writer.endObject()
  }
}
