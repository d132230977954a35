/*
 * Converts the authorization object, whose team and user members are nested objects, by handing
 * each member to the MiniTeam and MiniUser adapters obtained from the supplied Moshi. Parsing
 * takes both members in any key order and skips unknown keys. It then throws one JsonDataException
 * naming every member still null. Writing emits team and then user through the same delegates.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApi.Authorization
import com.quaranix.postit.feature.miro.api.MiroApi.MiniTeam
import com.quaranix.postit.feature.miro.api.MiroApi.MiniUser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

internal class AuthorizationJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Authorization>("KotshiJsonAdapter(MiroApi.Authorization)") {
  private val options: JsonReader.Options = JsonReader.Options.of("team", "user")

  /**
   * Both delegates are fetched once at construction, so the Moshi instance must already resolve
   * MiniTeam and MiniUser when this adapter is built.
   */
  private val teamAdapter: JsonAdapter<MiniTeam> = moshi.adapter(MiniTeam::class.java,
      emptySet(), "team")

  private val userAdapter: JsonAdapter<MiniUser> = moshi.adapter(MiniUser::class.java, emptySet(),
      "user")

  override fun fromJson(reader: JsonReader): Authorization? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    reader.beginObject()
    var team: MiniTeam? = null
    var user: MiniUser? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A delegate returning null, as MiniTeamJsonAdapter does for a JSON null, leaves the
        // member null so it is reported as missing below.
        0 -> team = teamAdapter.fromJson(reader)
        1 -> user = userAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If both members are absent, the message lists team and user together, then the path.
    var errorBuilder: StringBuilder? = null
    if (team == null) {
      errorBuilder = errorBuilder.appendNullableError("team", "team")
    }
    if (user == null) {
      errorBuilder = errorBuilder.appendNullableError("user", "user")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    return Authorization(team = team!!, user = user!!)
  }

  override fun toJson(writer: JsonWriter, value: Authorization?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("team")
    teamAdapter.toJson(writer, value.team)
    writer.name("user")
    userAdapter.toJson(writer, value.user)
    writer.endObject()
  }
}
