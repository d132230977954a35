/*
 * Converts a FileResponse to and from a JSON object with Moshi. fromJson reads the keys in any
 * order into nullable locals and skips unknown keys. It throws on an explicit null and, after the
 * object ends, on any of the three keys that never appeared. toJson writes the three keys in a
 * fixed order and rejects a null value.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FileResponse>() {
  /**
   * Positions in this list are the branch numbers in fromJson: 0 is name, 1 is timestamp, 2 is
   * hash.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "timestamp", "hash")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  override fun fromJson(reader: JsonReader): FileResponse {
    var name: String? = null
    var timestamp: Long? = null
    var hash: String? = null

    reader.beginObject()
    // A key that appears twice keeps its last value, since each branch simply overwrites its
    // local.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        2 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves its local null, so construction fails naming that key; e.g.
    // {"name":"a","hash":"h"} fails on timestamp.
    return FileResponse(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FileResponse?) {
    // Callers that may hold a null must wrap this adapter with nullSafe() instead of passing null
    // here.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FileResponse)"
}
