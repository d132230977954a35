/*
 * Converts a detected-note object between JSON and the model type, accepting the "uuid" and "info"
 * keys in any order and writing them back as uuid then info. Reading fills two nullable locals
 * while scanning the object. Both are checked together only after the object is closed, so a
 * single exception can name every missing property along with the reader path. The info value is
 * parsed and written by a nested adapter that is looked up from Moshi once, in the constructor,
 * and reused on every call.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNoteJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote)") {
  private val infoAdapter: JsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info> = moshi.adapter(PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info::class.java, emptySet(), "info")

  /**
   * Each name's position in this list is the index selectName returns, so reordering the names
   * means renumbering the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "info")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote? {
    var uuid: String? = null
    var info: PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info? = null
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null uuid is consumed and ignored, so uuid stays null and fails the
          // required check after the loop, exactly like an absent key.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // A repeated key overwrites the earlier value, so the last occurrence in the object
            // wins.
            uuid = reader.nextString()
          }
        }
        1 -> {
          info = infoAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unconsumed, so both the name and its value must be
          // skipped or the next hasNext would be out of step.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = null as StringBuilder?
    if (uuid == null) {
      // appendNullableError starts the builder on the first miss and appends to it afterwards, so
      // an object with neither key yields one message listing uuid and info.
      result = result.appendNullableError("uuid", "uuid")
    }
    if (info == null) {
      result = result.appendNullableError("info", "info")
    }
    if (result != null) {
      throw JsonDataException(result.append(" (at path ").append(reader.path).append(')').toString())
    }
    // The !! operators cannot throw here, because any null has already produced the
    // JsonDataException above.
    return PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote(uuid!!, info!!)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("uuid").value(value.uuid)
    writer.name("info")
    infoAdapter.toJson(writer, value.info)
    writer.endObject()
  }
}
