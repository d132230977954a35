/*
 * Converts the favorites widget setting to and from a JSON object holding a "background" field and
 * a "type" tag. On reading, unknown names are skipped and the tag's value is read and thrown away.
 * A missing or null background raises a JsonDataException carrying the reader path. On writing,
 * the "favorites" tag is emitted before the background, so the polymorphic widget adapter can
 * select this subtype when reading it back.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class FavoritesJsonAdapter internal constructor(
  moshi: Moshi
) : NamedJsonAdapter<WidgetSettings.Widget.Favorites>(
    "KotshiJsonAdapter(WidgetSettings.Widget.Favorites)"
) {
  private val backgroundAdapter: JsonAdapter<WidgetBackground> =
      moshi.adapter(WidgetBackground::class.java, emptySet(), "background")

  /**
   * Index 0 is background and 1 is the tag, matching the branches of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("background", "type")

  override fun fromJson(reader: JsonReader): WidgetSettings.Widget.Favorites? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()

    reader.beginObject()
    var __background: WidgetBackground? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> __background = backgroundAdapter.fromJson(reader)
        1 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    // With only one required field, the builder always starts from null here. For example,
    // {"type":"favorites"} throws naming background.
    if (__background == null) {
      errorBuilder = (null as StringBuilder?).appendNullableError("background", "background")
    }
    if (errorBuilder != null) {
      throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
    }
    return WidgetSettings.Widget.Favorites(
      background = __background!!
    )
  }

  override fun toJson(writer: JsonWriter, value: WidgetSettings.Widget.Favorites?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type").value("favorites")
    writer.name("background")
    backgroundAdapter.toJson(writer, value.background)
    writer.endObject()
  }
}
