/*
 * Reads and writes the top-level widget settings object, whose only field is a map from integer
 * widget ids to widget settings, stored under "widgets". Reading records in a bit mask whether the
 * map was present and non-null. It then builds the object with the primary constructor, or, when
 * the map is missing, through the Kotlin synthetic constructor that applies the declared default.
 * That constructor is looked up by reflection once and cached. Writing always emits the "widgets"
 * name.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class WidgetSettingsJsonAdapter internal constructor(
  moshi: Moshi
) : NamedJsonAdapter<WidgetSettings>(
    "KotshiJsonAdapter(WidgetSettings)"
) {
  private val widgetsAdapter: JsonAdapter<Map<Int, WidgetSettings.Widget>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Integer::class.java, WidgetSettings.Widget::class.java), emptySet(), "widgets")
  private val options: JsonReader.Options = JsonReader.Options.of("widgets")

  @Volatile
  private var cachedConstructor: Constructor<WidgetSettings>? = null

  override fun fromJson(reader: JsonReader): WidgetSettings? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()

    reader.beginObject()
    var __widgets: Map<Int, WidgetSettings.Widget>? = null
    // The mask starts with every bit set; while bit 0 stays set, widgets still needs its default
    // value.
    var __mask0 = -0x1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          __widgets = widgetsAdapter.fromJson(reader)
          if (__widgets != null) {
            // A JSON null leaves the bit set, so null falls back to the default just like a
            // missing key.
            __mask0 = __mask0 and 0x1.inv()
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All fields present: use the primary constructor, otherwise fall back to the defaults constructor.
    if (__mask0 == -0x2) {
      return WidgetSettings(
        widgets = __widgets!!
      )
    } else {
       // The field is volatile; if two threads race, both perform the same lookup and store an
       // equivalent constructor.
       val localConstructor: Constructor<WidgetSettings> = this.cachedConstructor ?:
            WidgetSettings::class.java.getDeclaredConstructor(Map::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).also {
          this.cachedConstructor = it
        }
      // For {}, the mask stays -1 and __widgets is null, so the constructor substitutes the
      // declared default for widgets. The trailing null fills the DefaultConstructorMarker
      // parameter.
      return localConstructor.newInstance(
        __widgets,
        __mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: WidgetSettings?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("widgets")
    widgetsAdapter.toJson(writer, value.widgets)
    writer.endObject()
  }
}
