/*
 * Converts a Page to and from a JSON object with the keys id, title and shapes using Moshi.
 * Reading stores each known key in a local variable and skips unknown keys. The Page is built only
 * after the whole object is consumed, so every key must appear and none may be JSON null. Both
 * strings use one String adapter, and the shapes list uses a List<Shape> adapter that Moshi
 * resolves when this adapter is constructed. Writing emits the three keys in that fixed order.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_PageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Page>() {
    /**
     * The indices 0, 1 and 2 that selectName returns follow this key order, so reordering the keys
     * here would require changing the when branches in fromJson to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "shapes")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val shapesAdapter: JsonAdapter<List<Shape>> =
        moshi.adapter<List<Shape>>(Types.newParameterizedType(List::class.java, Shape::class.java),
                emptySet(), "shapes")

    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("LucidBoardWriter.Page").append(')')
        }

    public override fun fromJson(reader: JsonReader): Page {
        var id: String? = null
        var title: String? = null
        var shapes: List<Shape>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }

                1 -> {
                    title =
                        idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                                reader)
                }

                2 -> {
                    shapes = shapesAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("shapes", "shapes", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key repeated in the input overwrites the earlier value. An absent key throws here
        // after endObject, whereas an explicit JSON null already threw inside the loop.
        return Page(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                shapes = shapes ?: throw Util.missingProperty("shapes", "shapes", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Page?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("title")
        idAdapter.toJson(writer, value_.title)
        writer.name("shapes")
        shapesAdapter.toJson(writer, value_.shapes)
        writer.endObject()
    }
}
