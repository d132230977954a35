/*
 * Reads and writes any widget setting by dispatching on its "type" tag to one of three subtype
 * adapters taken from the Moshi instance. Reading first scans a peeked copy of the object for the
 * tag, so the tag may appear at any position. It then hands the untouched original reader to the
 * matching subtype adapter. Writing picks the adapter by the value's runtime class, and those
 * adapters write the tag themselves.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

class WidgetJsonAdapter internal constructor(
  moshi: Moshi
) : NamedJsonAdapter<WidgetSettings.Widget>(
    "KotshiJsonAdapter(WidgetSettings.Widget)"
) {
  private val labelOptions: JsonReader.Options = JsonReader.Options.of("type")

  /**
   * The index a tag value matches here is used directly into subtypeAdapters, so both lists must
   * keep the same order.
   */
  private val typeOptions: JsonReader.Options = JsonReader.Options.of("board", "favorites", "note")

  private val subtypeAdapters: Array<JsonAdapter<out WidgetSettings.Widget>> = arrayOf(
    moshi.adapter(WidgetSettings.Widget.Board::class.java),
    moshi.adapter(WidgetSettings.Widget.Favorites::class.java),
    moshi.adapter(WidgetSettings.Widget.Note::class.java)
  )

  override fun fromJson(reader: JsonReader): WidgetSettings.Widget? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    // Look ahead for the "type" label, then read the subtype from the original reader.
    reader.peekJson().use {
      // Only the peeked copy skips unknown names, so it must not fail on them even when the
      // original reader is set to.
      it.setFailOnUnknown(false)
      it.beginObject()
      while (it.hasNext()) {
        if (it.selectName(labelOptions) == -1) {
          it.skipName()
          it.skipValue()
        } else {
          val typeIndex = it.selectString(typeOptions)
          // An unrecognised tag value consumes the whole object from the original reader and
          // yields null instead of an error.
          if (typeIndex == -1) {
            reader.skipValue()
            return null
          }
          return subtypeAdapters[typeIndex].fromJson(reader)
        }
      }
      // Reached when the object has no "type" name at all, for example an empty object.
      throw JsonDataException("Missing label for type")
    }
  }

  override fun toJson(writer: JsonWriter, value: WidgetSettings.Widget?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    val adapter = when (value) {
      is WidgetSettings.Widget.Board -> subtypeAdapters[0]
      is WidgetSettings.Widget.Favorites -> subtypeAdapters[1]
      is WidgetSettings.Widget.Note -> subtypeAdapters[2]
    }
    @Suppress("UNCHECKED_CAST")
    (adapter as JsonAdapter<WidgetSettings.Widget>).toJson(writer, value)
  }
}
