/*
 * Converts a Sticker widget request to and from a JSON object, and hands the nested style object
 * to a Style adapter obtained from Moshi. Reading records in a bit mask which defaulted keys
 * appeared and picks either the primary constructor or the cached default-argument constructor, as
 * in the other adapters here. Writing always emits "type": "sticker" first, then every field. On
 * reading, the "type" value is consumed and dropped.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.CreateWidget.Sticker
import com.quaranix.postit.feature.miro.api.MiroRequests.CreateWidget.Sticker.Style
import java.lang.reflect.Constructor
import se.ansman.kotshi.KotshiUtils.nextFloat
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerJsonAdapter internal constructor(moshi: Moshi) :
    NamedJsonAdapter<Sticker>("KotshiJsonAdapter(MiroRequests.CreateWidget.Sticker)")
    {
  /**
   * The Style adapter is resolved once, when this adapter is constructed, and reused for both
   * reading and writing.
   */
  private val styleAdapter: JsonAdapter<Style> = moshi.adapter<Style>(Style::class.java,
      emptySet(), "style")

  private val options: JsonReaderOptions = JsonReaderOptions.of("text", "x", "y", "scale", "width",
      "height", "style", "type")

  @Volatile
  private var constructorCache: Constructor<Sticker>? = null

  public override fun fromJson(reader: JsonReader): Sticker? {
    if (reader.peek() == NULL) {
      reader.nextNull<Any>()
      return null
    }
    var text: String? = null
    var x: Int? = null
    var y: Int? = null
    var scale: Float? = null
    var width: Int? = null
    var height: Int? = null
    var style: Style? = null
    reader.beginObject()
    // x, y, scale, width, height and style clear bits 2, 4, 8, 16, 32 and 64. text and "type"
    // clear no bit. When all six defaulted keys are read, the mask is -1 and ~126 = -127, which is
    // the value checked below, whether or not text appeared.
    var mask0 = -1
    while (reader.hasNext()) {
            when (reader.selectName(options)) {
      // A null text leaves the local null. Unlike the other keys, it changes no bit.
      0 -> if (reader.peek() == NULL) {
        reader.skipValue()
      } else {
        text = reader.nextString()
      }
      1 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          x = reader.nextInt()
        }
        mask0 = mask0 and 2.inv()
      }
      2 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          y = reader.nextInt()
        }
        mask0 = mask0 and 4.inv()
      }
      3 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          scale = reader.nextFloat()
        }
        mask0 = mask0 and 8.inv()
      }
      4 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          width = reader.nextInt()
        }
        mask0 = mask0 and 16.inv()
      }
      5 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          height = reader.nextInt()
        }
        mask0 = mask0 and 32.inv()
      }
      6 -> {
        // The whole value, a JSON null included, is passed to styleAdapter, which decides what
        // null becomes.
        style = styleAdapter.fromJson(reader)
        mask0 = mask0 and 64.inv()
      }
      // The "type" value is read and discarded. nextString throws if that value is not a string.
      7 -> reader.nextString()
      -1 -> {
        reader.skipName()
        reader.skipValue()
      }
    }
  }
    reader.endObject()
    // Every defaulted property was read, so the primary constructor can be used
    if (mask0 == -127) {
      return Sticker(text, x, y, scale, width, height, style)
    }
    val localConstructor: Constructor<Sticker>? = this.constructorCache
    return if (localConstructor == null) {
      // The parameter types must match Sticker's constructor, followed by the Int mask and the
      // marker, or the lookup throws NoSuchMethodException. For example, if only x and y were
      // read, the mask is -7, so bits 8 through 64 stay set and scale, width, height and style
      // take their defaults.
      val constructor = Sticker::class.java.getDeclaredConstructor(String::class.java,
          Integer::class.javaObjectType, Integer::class.javaObjectType,
          Float::class.javaObjectType, Integer::class.javaObjectType, Integer::class.javaObjectType,
          Style::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).apply {
        this@StickerJsonAdapter.constructorCache = this
      }
      constructor.newInstance(text, x, y, scale, width, height, style, mask0, null)
    } else {
      localConstructor.newInstance(text, x, y, scale, width, height, style, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value: Sticker?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // "type" is always written with the fixed value "sticker", so the output carries it even
    // though Sticker has no such field.
    writer.name("type")
    writer.value("sticker")
    writer.name("text")
    // Null fields go through the writer's null handling. Moshi writes null or drops the pair
    // depending on the writer's serializeNulls setting.
    writer.value(value.text)
    writer.name("x")
    writer.value(value.x)
    writer.name("y")
    writer.value(value.y)
    writer.name("scale")
    writer.value(value.scale)
    writer.name("width")
    writer.value(value.width)
    writer.name("height")
    writer.value(value.height)
    writer.name("style")
    // The nested style is written by the same adapter that reads it, so both directions share its
    // format.
    styleAdapter.toJson(writer, value.style)
    writer.endObject()
  }
}
