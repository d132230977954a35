/*
 * Converts UserDataResponse to and from JSON with Moshi, using keys identical to the property
 * names. fromJson matches each key by its position in options and skips unknown ones. The five
 * string fields accept null or absence alike, while the three Boolean flags must be present and
 * non-null or reading throws. toJson writes all eight keys in declaration order.
 */
package com.quaranix.postit.feature.identity.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @see UserDataResponse
 */
public class UserDataResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDataResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "firstName",
      "lastName",
      "email",
      "emailConfirmed",
      "provider",
      "userPicUrl",
      "hasPicture",
      "isLockedOut",
  )

  /**
   * Typed as String?, so null results are stored without a check; one instance serves all five
   * text fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  /**
   * One primitive boolean adapter serves the three flags; the null checks after each read reject a
   * JSON null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "emailConfirmed")

  public override fun fromJson(reader: JsonReader): UserDataResponse {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var emailConfirmed: Boolean? = null
    var provider: String? = null
    var userPicUrl: String? = null
    var hasPicture: Boolean? = null
    var isLockedOut: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null and a missing key both leave firstName null, so the result cannot tell
        // them apart.
        0 -> firstName = nullableStringAdapter.fromJson(reader)
        1 -> lastName = nullableStringAdapter.fromJson(reader)
        2 -> email = nullableStringAdapter.fromJson(reader)
        // Input such as {"emailConfirmed": null} fails here, naming the property and its JSON key.
        3 -> emailConfirmed = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("emailConfirmed", "emailConfirmed", reader)
        4 -> provider = nullableStringAdapter.fromJson(reader)
        5 -> userPicUrl = nullableStringAdapter.fromJson(reader)
        6 -> hasPicture = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasPicture", "hasPicture", reader)
        7 -> isLockedOut = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isLockedOut", "isLockedOut", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the three flags are checked here, in argument order, so an empty object {} fails on
    // emailConfirmed first.
    return UserDataResponse(
        firstName = firstName,
        lastName = lastName,
        email = email,
        emailConfirmed = emailConfirmed ?: throw Util.missingProperty("emailConfirmed",
            "emailConfirmed", reader),
        provider = provider,
        userPicUrl = userPicUrl,
        hasPicture = hasPicture ?: throw Util.missingProperty("hasPicture", "hasPicture", reader),
        isLockedOut = isLockedOut ?: throw Util.missingProperty("isLockedOut", "isLockedOut",
            reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserDataResponse?): Unit {
    // Null input throws rather than writing JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstName")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("emailConfirmed")
    booleanAdapter.toJson(writer, value_.emailConfirmed)
    writer.name("provider")
    nullableStringAdapter.toJson(writer, value_.provider)
    writer.name("userPicUrl")
    nullableStringAdapter.toJson(writer, value_.userPicUrl)
    writer.name("hasPicture")
    booleanAdapter.toJson(writer, value_.hasPicture)
    writer.name("isLockedOut")
    booleanAdapter.toJson(writer, value_.isLockedOut)
    writer.endObject()
  }

  /**
   * 38 is the exact length: 21 characters for the prefix, 16 for the type name and one for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserDataResponse").append(')')
    }
}
