/*
 * Converts a LucidApi.User to and from a JSON object with Moshi, using the five keys username,
 * email, fullName, id and accountId. Reading matches each name against a fixed options table by
 * index, keeps each value in a nullable local, and builds the User only after the object closes.
 * Writing emits the same keys in the same order.
 */
package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LucidApi_UserJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LucidApi.User>() {
    /**
     * The order of these names fixes the indexes 0 to 4 used in fromJson, so reordering them
     * without changing the when branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "email", "fullName",
        "id", "accountId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "id")

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    public override fun fromJson(reader: JsonReader): LucidApi.User {
        var username: String? = null
        var email: String? = null
        var fullName: String? = null
        var id: Long? = null
        var accountId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name that is not in options.
            when (reader.selectName(options)) {
                // A key that is present with a JSON null fails here with unexpectedNull, while a
                // key that never appears is caught after the loop by missingProperty; if a key
                // repeats, the later value wins.
                0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                    "username", reader)

                1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
                    reader)

                2 -> fullName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullName",
                    "fullName", reader)

                3 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                4 -> accountId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accountId",
                    "accountId", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"username":"a","email":"b","fullName":"c","id":1} has no accountId and
        // throws missingProperty for accountId.
        return LucidApi.User(
            username = username ?: throw Util.missingProperty("username", "username", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            fullName = fullName ?: throw Util.missingProperty("fullName", "fullName", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            accountId = accountId ?: throw Util.missingProperty("accountId", "accountId", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: LucidApi.User?) {
        if (value_ == null) {
            // A null user is refused here; wrapping this adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("fullName")
        stringAdapter.toJson(writer, value_.fullName)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("accountId")
        longAdapter.toJson(writer, value_.accountId)
        writer.endObject()
    }

    /**
     * The 35 is only the starting capacity of the builder.
     */
    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LucidApi.User").append(')')
    }
}
