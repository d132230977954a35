/*
 * Converts Document to and from a JSON object with the keys version and pages. Both keys are
 * required. An explicit null fails as soon as that key is read, and an absent key fails only after
 * the whole object has been read. Pages use a List<Page> adapter taken from the same Moshi
 * instance, so each page is read and written by whatever adapter Moshi holds for Page.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_DocumentJsonAdapter(moshi: Moshi) : JsonAdapter<Document>() {
  /**
   * Position 0 is "version" and 1 is "pages", matching the when branches; other names give -1 and
   * are skipped together with their values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "pages")

  private val versionAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "version")

  private val pagesAdapter: JsonAdapter<List<Page>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Page::class.java), emptySet(), "pages")

  public override fun fromJson(reader: JsonReader): Document {
    var version: Int? = null
    var pages: List<Page>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> pages = pagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages", "pages",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Document(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        pages = pages ?: throw Util.missingProperty("pages", "pages", reader)
    )
  }

  /**
   * Writes version before pages; an empty page list is written as an empty JSON array.
   */
  public override fun toJson(writer: JsonWriter, value: Document?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    versionAdapter.toJson(writer, value.version)
    writer.name("pages")
    pagesAdapter.toJson(writer, value.pages)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(LucidBoardWriter.Document)"
}
