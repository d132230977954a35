/*
 * Converts LucidApi.Document to and from JSON through Moshi. fromJson walks the object once,
 * matches each key against `options` by index, and hands each value to one of the per-type
 * adapters built in the constructor. It keeps each value in a nullable local and builds the
 * Document only after the object closes. It rejects a null or absent value for the thirteen
 * required fields, and lets only status and parent be null or missing. toJson writes all fifteen
 * keys in a fixed order, whatever order they were read in.
 */
package com.quaranix.postit.feature.lucid.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class LucidApi_DocumentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LucidApi.Document>() {
  /**
   * The position of each name is the number selectName returns, so it must match the when branches
   * in fromJson. For example "version" is index 4 and "parent" is 14; reordering names alone would
   * send values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("documentId",
      "title", "editUrl", "viewUrl", "version", "pageCount", "canEdit", "created", "creatorId",
      "lastModified", "lastModifiedUserId", "customTags", "product", "status", "parent")

  /**
   * This one adapter serves every non-null String field: documentId, title, editUrl, viewUrl,
   * created, lastModified and product. The name argument only labels the lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "documentId")

  /**
   * Shared by version and pageCount.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "canEdit")

  /**
   * Shared by creatorId and lastModifiedUserId.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "creatorId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "customTags")

  /**
   * Unlike stringAdapter, this accepts JSON null, so status may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * javaObjectType asks for boxed Long so that null can be read and written for parent.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "parent")

  override fun toString(): String = "GeneratedJsonAdapter(LucidApi.Document)"

  override fun fromJson(reader: JsonReader): LucidApi.Document {
    // Every local starts as null, so a null left after the loop means that key never appeared. If
    // a key repeats, the later value overwrites the earlier one.
    var documentId: String? = null
    var title: String? = null
    var editUrl: String? = null
    var viewUrl: String? = null
    var version: Int? = null
    var pageCount: Int? = null
    var canEdit: Boolean? = null
    var created: String? = null
    var creatorId: Long? = null
    var lastModified: String? = null
    var lastModifiedUserId: Long? = null
    var customTags: List<String>? = null
    var product: String? = null
    var status: String? = null
    var parent: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field throws here at once, before the
          // missing-field checks below.
          documentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("documentId",
              "documentId", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          editUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editUrl",
              "editUrl", reader)
        }
        3 -> {
          viewUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewUrl",
              "viewUrl", reader)
        }
        4 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
        }
        5 -> {
          pageCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageCount",
              "pageCount", reader)
        }
        6 -> {
          canEdit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("canEdit",
              "canEdit", reader)
        }
        7 -> {
          created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created",
              reader)
        }
        8 -> {
          creatorId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creatorId",
              "creatorId", reader)
        }
        9 -> {
          lastModified = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastModified",
              "lastModified", reader)
        }
        10 -> {
          lastModifiedUserId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "lastModifiedUserId", "lastModifiedUserId", reader)
        }
        11 -> {
          customTags = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "customTags", "customTags", reader)
        }
        12 -> {
          product = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product", "product",
              reader)
        }
        // status and parent take null directly and are never checked afterwards, so they stay null
        // when absent.
        13 -> status = nullableStringAdapter.fromJson(reader)
        14 -> parent = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array, so the loop
          // resumes at the next key and unknown keys are ignored.
          reader.skipValue()
        }
      }
    }
    // Run only after every key has been seen, so the required checks below see the final state of
    // each local.
    reader.endObject()
    // Each required local that is still null raises missingProperty, which names the field. For
    // example, JSON without "product" fails even when every other field is present.
    return LucidApi.Document(
        documentId = documentId ?: throw Util.missingProperty("documentId", "documentId", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        editUrl = editUrl ?: throw Util.missingProperty("editUrl", "editUrl", reader),
        viewUrl = viewUrl ?: throw Util.missingProperty("viewUrl", "viewUrl", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        pageCount = pageCount ?: throw Util.missingProperty("pageCount", "pageCount", reader),
        canEdit = canEdit ?: throw Util.missingProperty("canEdit", "canEdit", reader),
        created = created ?: throw Util.missingProperty("created", "created", reader),
        creatorId = creatorId ?: throw Util.missingProperty("creatorId", "creatorId", reader),
        lastModified = lastModified ?: throw Util.missingProperty("lastModified", "lastModified",
            reader),
        lastModifiedUserId = lastModifiedUserId ?: throw Util.missingProperty(
            "lastModifiedUserId", "lastModifiedUserId", reader),
        customTags = customTags ?: throw Util.missingProperty("customTags", "customTags", reader),
        product = product ?: throw Util.missingProperty("product", "product", reader),
        status = status,
        parent = parent
    )
  }

  override fun toJson(writer: JsonWriter, value: LucidApi.Document?) {
    // Refuses a null Document. Callers that need to write null must wrap this adapter with
    // nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in the same order as `options`, so output order does not depend on input order.
    writer.beginObject()
    writer.name("documentId")
    stringAdapter.toJson(writer, value.documentId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("editUrl")
    stringAdapter.toJson(writer, value.editUrl)
    writer.name("viewUrl")
    stringAdapter.toJson(writer, value.viewUrl)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("pageCount")
    intAdapter.toJson(writer, value.pageCount)
    writer.name("canEdit")
    booleanAdapter.toJson(writer, value.canEdit)
    writer.name("created")
    stringAdapter.toJson(writer, value.created)
    writer.name("creatorId")
    longAdapter.toJson(writer, value.creatorId)
    writer.name("lastModified")
    stringAdapter.toJson(writer, value.lastModified)
    writer.name("lastModifiedUserId")
    longAdapter.toJson(writer, value.lastModifiedUserId)
    writer.name("customTags")
    listOfStringAdapter.toJson(writer, value.customTags)
    writer.name("product")
    stringAdapter.toJson(writer, value.product)
    writer.name("status")
    // status and parent go through the nullable adapters, so null values do not throw here.
    nullableStringAdapter.toJson(writer, value.status)
    writer.name("parent")
    nullableLongAdapter.toJson(writer, value.parent)
    writer.endObject()
  }
}
