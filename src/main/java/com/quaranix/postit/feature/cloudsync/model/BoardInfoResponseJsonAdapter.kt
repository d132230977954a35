/*
 * Converts BoardInfoResponse to and from a JSON object. Adapters for String, Long and nullable
 * String are fetched from Moshi once and shared across fields. fromJson matches each name against
 * the options table and fills nullable locals. It then builds the object and throws if a required
 * field is absent. toJson writes all six names in a fixed order.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BoardInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BoardInfoResponse>() {
    /**
     * The index of each name here is the branch number in fromJson. For example, "hash" is 4, so
     * reordering this list requires renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("boardId",
            "createdTimestamp", "changedTimestamp", "boardName", "hash", "parent")

    /**
     * One String adapter serves boardId, boardName and hash.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "boardId")

    /**
     * Shared by both timestamps.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "createdTimestamp")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "parent")

    /**
     * Required fields fail two ways: an explicit JSON null throws unexpectedNull at once, while an
     * absent key throws missingProperty after the object ends. If a key repeats, its last value
     * wins.
     */
    override fun fromJson(reader: JsonReader): BoardInfoResponse {
        var boardId: String? = null
        var createdTimestamp: Long? = null
        var changedTimestamp: Long? = null
        var boardName: String? = null
        var hash: String? = null
        var parent: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matching index, or -1 for a name not in options.
            when (reader.selectName(options)) {
                0 -> {
                    boardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardId",
                            "boardId", reader)
                }
                1 -> {
                    createdTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTimestamp",
                            "createdTimestamp", reader)
                }
                2 -> {
                    changedTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changedTimestamp",
                            "changedTimestamp", reader)
                }
                3 -> {
                    boardName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardName",
                            "boardName", reader)
                }
                4 -> {
                    hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
                            reader)
                }
                // parent may be null or absent, and both leave it null.
                5 -> parent = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed to step past the unknown name and its value, whatever
                    // shape the value has.
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the whole object is read, so key order does not
        // matter.
        reader.endObject()

        return BoardInfoResponse(
            boardId = boardId ?: throw Util.missingProperty("boardId", "boardId", reader),
            createdTimestamp = createdTimestamp ?: throw Util.missingProperty("createdTimestamp", "createdTimestamp", reader),
            changedTimestamp = changedTimestamp ?: throw Util.missingProperty("changedTimestamp", "changedTimestamp", reader),
            boardName = boardName ?: throw Util.missingProperty("boardName", "boardName", reader),
            hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
            parent = parent
        )
    }

    /**
     * Only a non-null value can be written. A nullable slot needs the nullSafe wrapper, as the
     * message says.
     */
    override fun toJson(writer: JsonWriter, value_: BoardInfoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("boardId")
        stringAdapter.toJson(writer, value_.boardId)

        writer.name("createdTimestamp")
        longAdapter.toJson(writer, value_.createdTimestamp)

        writer.name("changedTimestamp")
        longAdapter.toJson(writer, value_.changedTimestamp)

        writer.name("boardName")
        stringAdapter.toJson(writer, value_.boardName)

        writer.name("hash")
        stringAdapter.toJson(writer, value_.hash)

        writer.name("parent")
        // Whether a null parent appears as "parent":null or is dropped depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.parent)

        writer.endObject()
    }

    override fun toString(): String {
        // The capacity is the label's exact length: 21 for the prefix, plus 17 for the type name,
        // plus 1 for the parenthesis, giving 39.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("BoardInfoResponse").append(')')
        }
    }
}
