/*
 * Reads and writes an IndexFileResponse as a JSON object with Moshi. fromJson collects the seven
 * keys in any order and skips unknown ones. The five required fields throw on an explicit null or
 * when absent, while parent and files just stay null if missing. toJson writes every field in
 * declaration order, and nested file entries go through the list adapter this Moshi instance
 * supplies.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class IndexFileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IndexFileResponse>() {
  /**
   * Positions in this list are the branch numbers in fromJson, so reordering names here means
   * renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("boardId", "boardName",
      "createdTimestamp", "changedTimestamp", "hash", "parent", "files")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "boardId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdTimestamp")

  /**
   * Same String type as stringAdapter but held as nullable, so parent can be read or written as
   * JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "parent")

  /**
   * Built from the parameterized type List<FileResponse> so Moshi resolves the element adapter for
   * each FileResponse in the array.
   */
  private val fileListAdapter: JsonAdapter<List<FileResponse>> = moshi.adapter(Types.newParameterizedType(List::class.java, FileResponse::class.java), emptySet(), "files")

  override fun fromJson(reader: JsonReader): IndexFileResponse {
    var boardId: String? = null
    var boardName: String? = null
    var createdTimestamp: Long? = null
    var changedTimestamp: Long? = null
    var hash: String? = null
    var parent: String? = null
    var files: List<FileResponse>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> boardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardId",
            "boardId", reader)
        1 -> boardName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardName",
            "boardName", reader)
        2 -> createdTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTimestamp",
            "createdTimestamp", reader)
        3 -> changedTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changedTimestamp",
            "changedTimestamp", reader)
        4 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        // No null check here: an explicit null and an absent key both leave parent null.
        5 -> parent = nullableStringAdapter.fromJson(reader)
        // files also accepts null; an empty JSON array gives an empty list, which stays distinct
        // from null.
        6 -> files = fileListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the five required fields are checked, in argument order; e.g. an object holding just
    // boardId, boardName and hash fails on createdTimestamp.
    return IndexFileResponse(
        boardId = boardId ?: throw Util.missingProperty("boardId", "boardId", reader),
        boardName = boardName ?: throw Util.missingProperty("boardName", "boardName", reader),
        createdTimestamp = createdTimestamp ?: throw Util.missingProperty("createdTimestamp",
            "createdTimestamp", reader),
        changedTimestamp = changedTimestamp ?: throw Util.missingProperty("changedTimestamp",
            "changedTimestamp", reader),
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
        parent = parent,
        files = files
    )
  }

  override fun toJson(writer: JsonWriter, value: IndexFileResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("boardId")
    stringAdapter.toJson(writer, value.boardId)
    writer.name("boardName")
    stringAdapter.toJson(writer, value.boardName)
    writer.name("createdTimestamp")
    longAdapter.toJson(writer, value.createdTimestamp)
    writer.name("changedTimestamp")
    longAdapter.toJson(writer, value.changedTimestamp)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.name("parent")
    // A null parent or files is written as a JSON null, which a Moshi writer drops together with
    // its name unless serializeNulls is enabled.
    nullableStringAdapter.toJson(writer, value.parent)
    writer.name("files")
    fileListAdapter.toJson(writer, value.files)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(IndexFileResponse)"
}
