/*
 * Converts the note widget setting to and from a JSON object with a "noteUuid" field and a "type"
 * tag, using a SyncId adapter from the Moshi instance for the identifier. Reading skips unknown
 * names, discards the tag's value, and throws a JsonDataException with the reader path when
 * noteUuid is absent or null. If the key repeats, the last value wins. Writing emits the "note"
 * tag first, then the identifier.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.geo.SyncId
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class NoteJsonAdapter internal constructor(
  moshi: Moshi
) : NamedJsonAdapter<WidgetSettings.Widget.Note>(
    "KotshiJsonAdapter(WidgetSettings.Widget.Note)"
) {
  private val noteUuidAdapter: JsonAdapter<SyncId> =
      moshi.adapter(SyncId::class.java, emptySet(), "noteUuid")

  /**
   * Positions must match the when branches: 0 is noteUuid and 1 is the tag.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("noteUuid", "type")

  override fun fromJson(reader: JsonReader): WidgetSettings.Widget.Note? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()

    reader.beginObject()
    var __noteUuid: SyncId? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> __noteUuid = noteUuidAdapter.fromJson(reader)
        1 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (__noteUuid == null) {
      errorBuilder = (null as StringBuilder?).appendNullableError("noteUuid", "noteUuid")
    }
    if (errorBuilder != null) {
      throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
    }
    return WidgetSettings.Widget.Note(
      noteUuid = __noteUuid!!
    )
  }

  override fun toJson(writer: JsonWriter, value: WidgetSettings.Widget.Note?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // The polymorphic widget adapter reads this tag to route the object back to this adapter.
    writer.name("type").value("note")
    writer.name("noteUuid")
    noteUuidAdapter.toJson(writer, value.noteUuid)
    writer.endObject()
  }
}
