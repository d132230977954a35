/*
 * Reads and writes a version as a single JSON string, parsing with Version.fromString and writing
 * with toString, and lets null pass through in both directions.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.util.nextStringOrNull

object VersionStringAdapter : JsonAdapter<Survey.Platform.Version?>() {
    override fun fromJson(reader: JsonReader): Survey.Platform.Version? {
        val nullableString = reader.nextStringOrNull()
        if (nullableString != null) {
            return Survey.Platform.Version.fromString(nullableString)
        }
        return null
    }

    override fun toJson(writer: JsonWriter, version: Survey.Platform.Version?) {
        // JsonWriter.value with a null String writes a JSON null.
        writer.value(if (version != null) version.toString() else null)
    }
}
