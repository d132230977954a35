/*
 * Converts BoardsResponse to and from JSON. fromTime and changeType are optional strings, while
 * boards is a required list. Each list element is read and written through the BoardInfoResponse
 * adapter that Moshi resolves for that element type.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class BoardsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BoardsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fromTime",
            "changeType", "boards")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "fromTime")

    /**
     * The parameterized List<BoardInfoResponse> type makes Moshi build a list adapter that
     * delegates each element to BoardInfoResponse's adapter.
     */
    private val boardListAdapter: JsonAdapter<List<BoardInfoResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, BoardInfoResponse::class.java),
            emptySet(), "boards")

    /**
     * An empty array gives an empty list. A JSON null for boards throws unexpectedNull, and an
     * absent key throws missingProperty after the object is read.
     */
    override fun fromJson(reader: JsonReader): BoardsResponse {
        var fromTime: String? = null
        var changeType: String? = null
        var boards: List<BoardInfoResponse>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The indices follow the options order: 0 is fromTime, 1 is changeType, 2 is boards,
            // and -1 is any other name.
            when (reader.selectName(options)) {
                0 -> {
                    fromTime = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    changeType = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    boards = boardListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boards",
                            "boards", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped, name and value both.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return BoardsResponse(
            fromTime = fromTime,
            changeType = changeType,
            boards = boards ?: throw Util.missingProperty("boards", "boards", reader)
        )
    }

    /**
     * A null value is rejected. Null fromTime or changeType go to the writer, which keeps or drops
     * them according to its null setting.
     */
    override fun toJson(writer: JsonWriter, value_: BoardsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fromTime")
        nullableStringAdapter.toJson(writer, value_.fromTime)

        writer.name("changeType")
        nullableStringAdapter.toJson(writer, value_.changeType)

        writer.name("boards")
        boardListAdapter.toJson(writer, value_.boards)

        writer.endObject()
    }

    override fun toString(): String {
        // 36 is the label length: 21 + 14 + 1.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("BoardsResponse").append(')')
        }
    }
}
