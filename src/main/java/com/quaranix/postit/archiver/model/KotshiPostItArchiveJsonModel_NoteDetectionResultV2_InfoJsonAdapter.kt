/*
 * Converts the info part of a version-2 result, an object with one required "notes" list of
 * detected notes, to and from JSON. The list adapter is built once from Moshi with a parameterized
 * List type, and each element is handled by the detected-note adapter Moshi resolves for that
 * element class. Reading ignores unknown keys and fails if notes is absent or comes back null.
 * Writing emits the single notes entry.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_NoteDetectionResultV2_InfoJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV2.Info>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV2.Info)") {
  /**
   * A parameterized type is required here so Moshi picks the element adapter for the detected-note
   * class instead of treating the elements as untyped values.
   */
  private val notesAdapter: JsonAdapter<List<PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote>> = moshi.adapter(Types.newParameterizedType(List::class.java, PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote::class.java), emptySet(), "notes")

  private val options: JsonReader.Options = JsonReader.Options.of("notes")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV2.Info? {
    var notes: List<PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote>? = null
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultV2.Info>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated "notes" key is parsed again, and the last list wins.
          notes = notesAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = null as StringBuilder?
    if (notes == null) {
      // A missing key and a null result both land here, so either one makes fromJson throw rather
      // than return an Info with no list.
      result = result.appendNullableError("notes", "notes")
    }
    if (result != null) {
      throw JsonDataException(result.append(" (at path ").append(reader.path).append(')').toString())
    }
    // The !! cannot throw, because a null notes value has already thrown above.
    return PostItArchiveJsonModel.NoteDetectionResultV2.Info(notes!!)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV2.Info?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("notes")
    // Delegating the whole list lets the list adapter write the array brackets and pass each
    // element to the element adapter.
    notesAdapter.toJson(writer, value.notes)
    writer.endObject()
  }
}
