/*
 * Converts LucidApi.Token to and from JSON, mapping snake_case keys such as access_token and
 * expires_in to camelCase properties. fromJson matches keys against `options` by index and
 * requires all five values: an explicit null or an absent key throws. Unknown keys are skipped.
 * toJson writes the same snake_case keys, so its output reads back through fromJson.
 */
package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class LucidApi_TokenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LucidApi.Token>() {
  /**
   * The index of each name is what selectName returns for the when below. For example
   * "refresh_token" is 3 and sets refreshToken.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "expires",
      "expires_in", "refresh_token", "user_id")

  /**
   * Shared by accessToken, refreshToken and userId, so userId is read as a String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  /**
   * Shared by expires and expiresIn.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "expires")

  override fun toString(): String = "GeneratedJsonAdapter(LucidApi.Token)"

  override fun fromJson(reader: JsonReader): LucidApi.Token {
    var accessToken: String? = null
    var expires: Long? = null
    var expiresIn: Long? = null
    var refreshToken: String? = null
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // unexpectedNull takes the property name and then the JSON key, so the error can cite
          // both.
          accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
              "access_token", reader)
        }
        1 -> {
          expires = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expires", "expires",
              reader)
        }
        2 -> {
          expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn",
              "expires_in", reader)
        }
        3 -> {
          refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
              "refresh_token", reader)
        }
        4 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value keeps the reader positioned at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field still null here was never present, and missingProperty reports it by property and
    // JSON name.
    return LucidApi.Token(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
            reader),
        expires = expires ?: throw Util.missingProperty("expires", "expires", reader),
        expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader),
        userId = userId ?: throw Util.missingProperty("userId", "user_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LucidApi.Token?) {
    // Only a non-null Token is written. nullSafe is needed for nullable use.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("expires")
    longAdapter.toJson(writer, value.expires)
    writer.name("expires_in")
    longAdapter.toJson(writer, value.expiresIn)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.endObject()
  }
}
