/*
 * Converts a board widget setting to and from a JSON object with the fields "boardUuid" and
 * "background" plus a "type" tag. Reading walks the object's names once, keeps the last value seen
 * for each known field, reads and drops the tag's value, and skips unknown names. It then reports
 * every missing field in one exception. Writing always puts the "board" tag first, so the
 * polymorphic widget adapter can recognise the object when it is read back.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.geo.ItemId
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class BoardJsonAdapter internal constructor(
  moshi: Moshi
) : NamedJsonAdapter<WidgetSettings.Widget.Board>(
    "KotshiJsonAdapter(WidgetSettings.Widget.Board)"
) {
  private val boardUuidAdapter: JsonAdapter<ItemId> =
      moshi.adapter(ItemId::class.java, emptySet(), "boardUuid")

  private val backgroundAdapter: JsonAdapter<WidgetBackground> =
      moshi.adapter(WidgetBackground::class.java, emptySet(), "background")

  /**
   * Positions 0, 1 and 2 here are the branches of the when in fromJson, so the order of names must
   * match it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("boardUuid", "background", "type")

  override fun fromJson(reader: JsonReader): WidgetSettings.Widget.Board? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()

    reader.beginObject()
    var __boardUuid: ItemId? = null
    var __background: WidgetBackground? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> __boardUuid = boardUuidAdapter.fromJson(reader)
        1 -> __background = backgroundAdapter.fromJson(reader)
        // The tag is consumed but its value is not checked, because choosing the subtype is left
        // to the adapter that dispatched here.
        2 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    // An absent field and an explicit JSON null are treated the same. For example,
    // {"type":"board"} throws one JsonDataException naming both boardUuid and background, with the
    // reader path appended.
    if (__boardUuid == null) {
      errorBuilder = (null as StringBuilder?).appendNullableError("boardUuid", "boardUuid")
    }
    if (__background == null) {
      errorBuilder = errorBuilder.appendNullableError("background", "background")
    }
    if (errorBuilder != null) {
      throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
    }
    return WidgetSettings.Widget.Board(
      boardUuid = __boardUuid!!,
      background = __background!!
    )
  }

  override fun toJson(writer: JsonWriter, value: WidgetSettings.Widget.Board?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type").value("board")
    writer.name("boardUuid")
    boardUuidAdapter.toJson(writer, value.boardUuid)
    writer.name("background")
    backgroundAdapter.toJson(writer, value.background)
    writer.endObject()
  }
}
