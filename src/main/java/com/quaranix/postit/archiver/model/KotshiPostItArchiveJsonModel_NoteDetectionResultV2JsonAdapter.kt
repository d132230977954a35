/*
 * Maps a version-2 detection result, which holds a list of note UUID strings and a nested info
 * object, to and from JSON. Both parts are delegated to adapters that are resolved from Moshi
 * once, at construction. Reading accepts the keys in any order, skips unknown keys, and then
 * requires both values. If both are missing, a single JsonDataException lists them together with
 * the reader path. Writing emits noteUUIDs and then info.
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

class KotshiPostItArchiveJsonModel_NoteDetectionResultV2JsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV2>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV2)") {
  /**
   * The List<String> type is built with Types.newParameterizedType because a class literal cannot
   * carry the element type, and Moshi needs that type to pick the element adapter.
   */
  private val noteUUIDsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "noteUUIDs")

  private val infoAdapter: JsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV2.Info> = moshi.adapter(PostItArchiveJsonModel.NoteDetectionResultV2.Info::class.java, emptySet(), "info")

  private val options: JsonReader.Options = JsonReader.Options.of("noteUUIDs", "info")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV2? {
    var noteUUIDs: List<String>? = null
    var info: PostItArchiveJsonModel.NoteDetectionResultV2.Info? = null
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultV2>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // There is no null-token check here, so a JSON null goes to the list adapter, and a null
          // result is reported by the required check below.
          noteUUIDs = noteUUIDsAdapter.fromJson(reader)
        }
        1 -> {
          info = infoAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The builder stays null while all values are present. Example: {"info":{}} with no noteUUIDs
    // gives a message naming noteUUIDs only.
    var result = null as StringBuilder?
    if (noteUUIDs == null) {
      result = result.appendNullableError("noteUUIDs", "noteUUIDs")
    }
    if (info == null) {
      result = result.appendNullableError("info", "info")
    }
    if (result != null) {
      // reader.path is read after endObject, so it points at this object's position in the
      // document rather than at one of its fields.
      throw JsonDataException(result.append(" (at path ").append(reader.path).append(')').toString())
    }
    return PostItArchiveJsonModel.NoteDetectionResultV2(noteUUIDs!!, info!!)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV2?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // The name must be written before delegating, because the nested adapter writes only the value
    // that belongs to it.
    writer.name("noteUUIDs")
    noteUUIDsAdapter.toJson(writer, value.noteUUIDs)
    writer.name("info")
    infoAdapter.toJson(writer, value.info)
    writer.endObject()
  }
}
