/*
 * Converts TokensResponse to and from JSON with Moshi. fromJson holds each value in a nullable
 * local and builds the result only after endObject, so keys may come in any order. A key present
 * with a null value fails at once, while a key that never appears fails when the constructor
 * arguments are checked. toJson writes all six keys in a fixed order through the same two
 * adapters.
 */
package com.quaranix.postit.feature.identity.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @see TokensResponse
 */
public class TokensResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TokensResponse>() {
  /**
   * selectName returns a position in this list, so the when branches in fromJson depend on this
   * order: access_token is 0 and scope is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "access_token",
      "expires_in",
      "refresh_token",
      "id_token",
      "token_type",
      "scope",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expiresIn")

  public override fun fromJson(reader: JsonReader): TokensResponse {
    var accessToken: String? = null
    var expiresIn: Long? = null
    var refreshToken: String? = null
    var idToken: String? = null
    var tokenType: String? = null
    var scope: String? = null
    reader.beginObject()
    // A repeated key is read again, and its later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For input such as {"access_token": null}, the error names both the property and the JSON
        // key.
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)
        1 -> expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn",
            "expires_in", reader)
        2 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
            "refresh_token", reader)
        3 -> idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken",
            "id_token", reader)
        4 -> tokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType",
            "token_type", reader)
        5 -> scope = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scope", "scope",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in the order written, so input holding only access_token and
    // expires_in fails on refreshToken first.
    return TokensResponse(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
            reader),
        expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
            reader),
        idToken = idToken ?: throw Util.missingProperty("idToken", "id_token", reader),
        tokenType = tokenType ?: throw Util.missingProperty("tokenType", "token_type", reader),
        scope = scope ?: throw Util.missingProperty("scope", "scope", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TokensResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.name("expires_in")
    longAdapter.toJson(writer, value_.expiresIn)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value_.refreshToken)
    writer.name("id_token")
    stringAdapter.toJson(writer, value_.idToken)
    writer.name("token_type")
    stringAdapter.toJson(writer, value_.tokenType)
    writer.name("scope")
    stringAdapter.toJson(writer, value_.scope)
    writer.endObject()
  }

  /**
   * 36 is the exact length of the result: 21 characters for the prefix, 14 for the type name and
   * one for the closing parenthesis.
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TokensResponse").append(')')
    }
}
