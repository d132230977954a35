/*
 * Converts PostItArchiveJsonModel.NoteDetectionResultV1, an object with one required notes list,
 * to and from JSON, and hands the list elements to a List adapter from Moshi. With no optional
 * properties there is no mask and no reflective constructor. Reading either returns an object
 * built by the primary constructor or throws.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.appendNullableError

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class KotshiPostItArchiveJsonModel_NoteDetectionResultV1JsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV1>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV1)") {

  private val options: JsonReader.Options by lazy {
      JsonReader.Options.of("notes")
  }

  private val notesAdapter: JsonAdapter<kotlin.collections.List<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote>> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java, PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote::class.java), kotlin.collections.emptySet(), "notes")

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV1?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("notes")
    notesAdapter.toJson(writer, value.notes)
    writer.endObject()
  }

  /**
   * Returns null for a JSON null. Otherwise it reads one object, skips unknown keys, and keeps the
   * last value if notes appears more than once.
   */
  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV1? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var _missingFields: java.lang.StringBuilder? = null
    reader.beginObject()
    var notes: kotlin.collections.List<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote>? = null

    __loop@ while(reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> notes = notesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    //Missing field handling for Collection types.
    if (notes == null) {
        // An absent notes key, or one the list adapter decodes as null, is rejected. An empty
        // array is accepted and gives an empty list.
        _missingFields = _missingFields.appendNullableError("notes", "notes")
    }

    _missingFields?.let {
        throw JsonDataException(it
            .append(" (at path ")
            .append(reader.path)
            .append(')')
            .toString())
    }
    // The !! assertion cannot fail here, because a null notes has already thrown above.
    return PostItArchiveJsonModel.NoteDetectionResultV1(
        notes = notes!!)
  }
}
