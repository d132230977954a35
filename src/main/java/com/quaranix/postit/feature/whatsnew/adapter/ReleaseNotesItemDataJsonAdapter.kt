/*
 * Reads and writes ReleaseNotesItemData as a JSON object through Moshi, taking value adapters from
 * the Moshi instance once at construction. Parsing matches each key against a fixed name table and
 * collects the values into locals. It then checks the required fields and builds the object.
 * Writing emits the four keys in a fixed order, and the transient fields are never read or
 * written.
 */
package com.quaranix.postit.feature.whatsnew.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class ReleaseNotesItemDataJsonAdapter(moshi: Moshi) : JsonAdapter<ReleaseNotesItemData>() {
  /**
   * The order sets the indices selectName returns: 0 versionName, 1 releaseDate, 2 changes, 3
   * whatsNew. The when in fromJson depends on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionName", "releaseDate",
      "changes", "whatsNew")

  /**
   * Also used for releaseDate, since both are plain strings.
   */
  private val versionNameAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "versionName")

  private val changesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, String::class.java), emptySet(), "changes")

  private val whatsNewAdapter: JsonAdapter<List<WhatsNewItemData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WhatsNewItemData::class.java),
      emptySet(), "whatsNew")

  override fun toString(): String = "GeneratedJsonAdapter(ReleaseNotesItemData)"

  override fun fromJson(reader: JsonReader): ReleaseNotesItemData {
    var versionName: String? = null
    var releaseDate: String? = null
    var changes: List<String>? = null
    var whatsNew: List<WhatsNewItemData>? = null
    reader.beginObject()
    // Keys may come in any order, and a key seen twice keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field fails here at once. A key that is missing
          // fails only after endObject, when the object is built.
          versionName = versionNameAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("versionName", "versionName", reader)
        }

        1 -> {
          releaseDate = versionNameAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("releaseDate", "releaseDate", reader)
        }

        2 -> {
          changes = changesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changes",
              "changes", reader)
        }

        3 -> {
          // Stored without a null check, so whatsNew stays null when it is null in the JSON or
          // absent.
          whatsNew = whatsNewAdapter.fromJson(reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ReleaseNotesItemData(
        versionName = versionName ?: throw Util.missingProperty("versionName", "versionName", reader),
        releaseDate = releaseDate ?: throw Util.missingProperty("releaseDate", "releaseDate", reader),
        changes = changes ?: throw Util.missingProperty("changes", "changes", reader),
        whatsNew = whatsNew
    )
  }

  /**
   * Null values are rejected. whatsNew is passed on even when null, and dirty and
   * formattedReleaseDate are left out.
   */
  override fun toJson(writer: JsonWriter, value: ReleaseNotesItemData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("versionName")
    versionNameAdapter.toJson(writer, value.versionName)
    writer.name("releaseDate")
    versionNameAdapter.toJson(writer, value.releaseDate)
    writer.name("changes")
    changesAdapter.toJson(writer, value.changes)
    writer.name("whatsNew")
    whatsNewAdapter.toJson(writer, value.whatsNew)
    writer.endObject()
  }
}
