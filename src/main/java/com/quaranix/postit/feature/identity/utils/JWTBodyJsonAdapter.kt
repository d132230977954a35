/*
 * Converts JWTBody to and from a JSON object through Moshi's streaming JsonReader and JsonWriter.
 * fromJson matches each key against the options table by index and collects values into local
 * nullables. It then checks the four required fields after the object closes, before building the
 * result. toJson writes all eight keys in a fixed order. Three adapters, taken from the Moshi
 * instance at construction, serve both directions: one for sub, one shared by the nullable
 * strings, and one shared by the Long fields.
 */
package com.quaranix.postit.feature.identity.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JWTBodyJsonAdapter(moshi: Moshi) : JsonAdapter<JWTBody>() {
    /**
     * The order of these strings fixes the index selectName returns in fromJson (0 is sub, 3 is
     * auth_time, 7 is exp). Reordering them without renumbering the when branches would put values
     * into the wrong fields.
     */
    val options: JsonReader.Options = JsonReader.Options.of("sub",
            "name", "email", "auth_time", "given_name", "family_name",
            "iat", "exp")

    val subAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sub")
    val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by auth_time, iat and exp, for both reading and writing.
     */
    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(),
            "authTime")

    override fun fromJson(reader: JsonReader): JWTBody {
        reader.beginObject()
        var sub: String? = null
        var name: String? = null
        var email: String? = null
        var authTime: Long? = null
        var givenName: String? = null
        var familyName: String? = null
        var issuedAt: Long? = null
        var expiresAt: Long? = null

        // Keys may come in any order, and a key that repeats overwrites the value read before it.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // For a key not in options, selectName has not consumed the name, so both the
                    // name and its value are skipped to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required key fails here at once, while an absent
                    // key is only caught after the loop.
                    sub = subAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sub", "sub", reader)
                }
                1 -> {
                    // Optional keys keep whatever the adapter returns, including null, and never
                    // raise an error.
                    name = stringAdapter.fromJson(reader)
                }
                2 -> {
                    email = stringAdapter.fromJson(reader)
                }
                3 -> {
                    authTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "authTime", "auth_time", reader)
                }
                4 -> {
                    givenName = stringAdapter.fromJson(reader)
                }
                5 -> {
                    familyName = stringAdapter.fromJson(reader)
                }
                6 -> {
                    issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iat",
                            "iat", reader)
                }
                7 -> {
                    expiresAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exp",
                            "exp", reader)

                }
            }
        }

        reader.endObject()

        // These checks run after endObject in field order. So {"sub":"a","iat":1} is read
        // completely and then fails on auth_time, the first absent required key.
        if (sub == null) {
            throw Util.missingProperty("sub", "sub", reader)
        }

        if (authTime == null) {
            throw Util.missingProperty("authTime", "auth_time", reader)
        }

        if (issuedAt == null) {
            throw Util.missingProperty("iat", "iat", reader)
        }

        if (expiresAt == null) {
            throw Util.missingProperty("exp", "exp", reader)
        }

        // Past the checks above, sub, authTime, issuedAt and expiresAt are smart-cast to non-null
        // for the constructor.
        return JWTBody(
                sub = sub,
                name = name,
                email = email,
                authTime = authTime,
                givenName = givenName,
                familyName = familyName,
                iat = issuedAt,
                exp = expiresAt
        )
    }

    override fun toJson(writer: JsonWriter, value: JWTBody?) {
        // A null value is rejected rather than written as JSON null.
        value ?: throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Each key is named here even when its optional value is null. The value then goes through
        // the same adapter used to read it.
        writer.name("sub")
        subAdapter.toJson(writer, value.sub)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("auth_time")
        longAdapter.toJson(writer, value.authTime)
        writer.name("given_name")
        stringAdapter.toJson(writer, value.givenName)
        writer.name("family_name")
        stringAdapter.toJson(writer, value.familyName)
        writer.name("iat")
        longAdapter.toJson(writer, value.iat)
        writer.name("exp")
        longAdapter.toJson(writer, value.exp)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(JWTBody)"
    }
}
