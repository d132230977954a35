/*
 * Reads and writes WhatsNewItemData as a JSON object with two required string keys, title and
 * description. A single string adapter from Moshi serves both keys. Unknown keys are skipped, and
 * artwork is neither read nor written.
 */
package com.quaranix.postit.feature.whatsnew.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class WhatsNewItemDataJsonAdapter(moshi: Moshi) : JsonAdapter<WhatsNewItemData>() {
  /**
   * selectName returns 0 for title and 1 for description, in this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")

  override fun toString(): String = "GeneratedJsonAdapter(WhatsNewItemData)"

  override fun fromJson(reader: JsonReader): WhatsNewItemData {
    var title: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once. A key that never appears throws only after endObject,
        // when the object is built.
        0 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }

        1 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and then the value keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WhatsNewItemData(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description ?: throw Util.missingProperty("description", "description", reader)
    )
  }

  /**
   * Writes title then description, and rejects a null value instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: WhatsNewItemData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
