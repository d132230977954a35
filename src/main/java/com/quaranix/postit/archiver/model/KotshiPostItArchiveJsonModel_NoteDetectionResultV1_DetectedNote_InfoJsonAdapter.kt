/*
 * Reads and writes a one-field info object that carries a markedAsRemoved flag. When the JSON
 * supplies a boolean, the public constructor is called directly. When the key is missing or null,
 * the adapter falls back to the class's default-argument constructor, so the model's declared
 * default supplies the value. That constructor is found by reflection on first need and cached in
 * a field. Writing emits the flag for every non-null value, so a defaulted value comes back out as
 * an explicit one.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNote_InfoJsonAdapter : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info)") {
  @Volatile
  private var defaultConstructor: Constructor<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("markedAsRemoved")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info? {
    var markedAsRemoved = false
    // A separate flag is needed because false is both a real value and the initial placeholder; it
    // tells {"markedAsRemoved":false} apart from a missing key.
    var markedAsRemoved_isSet = false
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null is skipped without setting the flag, so it is handled exactly like a missing
          // key and ends up with the declared default.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextBoolean throws if the value is not a JSON boolean, for example a quoted "true".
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
      return PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info(markedAsRemoved)
    }
    // The synthetic (boolean, mask, marker) constructor applies the declared default for the missing field
    val constructor = defaultConstructor
      ?: PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info::class.java
        .getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
        .also { defaultConstructor = it }
    // The mask -1 has every bit set, marking every parameter as omitted, so the placeholder false
    // passed first is ignored and the declared default is used instead.
    return constructor.newInstance(markedAsRemoved, -1, null)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("markedAsRemoved").value(value.markedAsRemoved)
    writer.endObject()
  }
}
