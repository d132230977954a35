/*
 * Converts the access-token object between JSON and AccessToken, mapping the keys access_token,
 * token_type, scope, user_id and team_id onto its five string properties. fromJson accepts the
 * keys in any order, drops unknown keys and treats a JSON null the same as an absent key. After
 * the object closes, it reports every missing property in one JsonDataException. toJson writes the
 * five keys back in the order of the options list.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.AccessToken
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

internal class AccessTokenJsonAdapter : NamedJsonAdapter<AccessToken>("KotshiJsonAdapter(MiroApi.AccessToken)") {
  /**
   * The position of each name in this list is the branch number selectName returns below, so
   * reordering the list means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "token_type", "scope", "user_id", "team_id")

  override fun fromJson(reader: JsonReader): AccessToken? {
    // A top-level JSON null yields a null AccessToken rather than an error.
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var accessToken: String? = null
    var tokenType: String? = null
    var scope: String? = null
    var userId: String? = null
    var teamId: String? = null
    // A key that appears twice keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Skipping a null leaves the variable null, so the property is reported as missing later
          // instead of nextString failing on the null token.
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else accessToken = reader.nextString()
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else tokenType = reader.nextString()
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else scope = reader.nextString()
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else userId = reader.nextString()
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else teamId = reader.nextString()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five properties are checked before throwing, so a payload lacking both scope and team_id
    // names both in one message, followed by the reader path.
    var errorBuilder: StringBuilder? = null
    if (accessToken == null) {
      errorBuilder = errorBuilder.appendNullableError("accessToken", "access_token")
    }
    if (tokenType == null) {
      errorBuilder = errorBuilder.appendNullableError("tokenType", "token_type")
    }
    if (scope == null) {
      errorBuilder = errorBuilder.appendNullableError("scope", "scope")
    }
    if (userId == null) {
      errorBuilder = errorBuilder.appendNullableError("userId", "user_id")
    }
    if (teamId == null) {
      errorBuilder = errorBuilder.appendNullableError("teamId", "team_id")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    // These non-null assertions cannot fail, because any null variable already led to the throw
    // above.
    return AccessToken(
      accessToken = accessToken!!,
      tokenType = tokenType!!,
      scope = scope!!,
      userId = userId!!,
      teamId = teamId!!)
  }

  override fun toJson(writer: JsonWriter, value: AccessToken?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("access_token").value(value.accessToken)
    writer.name("token_type").value(value.tokenType)
    writer.name("scope").value(value.scope)
    writer.name("user_id").value(value.userId)
    writer.name("team_id").value(value.teamId)
    writer.endObject()
  }
}
