/*
 * Reads and writes a version-2 detected-note entry whose only property is a markedAsRemoved flag.
 * A boolean in the JSON goes straight to the public constructor. An absent or null flag instead
 * routes through the default-argument constructor, which is fetched reflectively the first time it
 * is needed and then reused. Serialisation writes the flag explicitly for every non-null value.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_NoteDetectionResultV2_Info_DetectedNoteJsonAdapter : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote)") {
  @Volatile
  private var defaultConstructor: Constructor<PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("markedAsRemoved")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote? {
    var markedAsRemoved = false
    // The flag records whether a real boolean arrived, because the local's false alone cannot show
    // whether the key was present.
    var markedAsRemoved_isSet = false
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null does not set the flag, so {"markedAsRemoved":null} gives the same result
          // as {}.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            markedAsRemoved = reader.nextBoolean()
            markedAsRemoved_isSet = true
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (markedAsRemoved_isSet) {
      // Example: {"markedAsRemoved":true} sets the flag and returns here with true, without
      // touching reflection.
      return PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote(markedAsRemoved)
    }
    // The synthetic (boolean, mask, marker) constructor applies the declared default for the missing field
    val constructor = defaultConstructor
      ?: PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote::class.java
        .getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
        .also { defaultConstructor = it }
    // A mask of -1 flags every parameter as omitted, so the false placeholder is discarded and the
    // model's default fills the value.
    return constructor.newInstance(markedAsRemoved, -1, null)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("markedAsRemoved").value(value.markedAsRemoved)
    writer.endObject()
  }
}
