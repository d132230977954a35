/*
 * Converts the text style of a widget request between JSON and
 * MiroRequests.CreateWidget.Text.Style, where all ten properties are optional. Opacities, border
 * width and font size are read directly. Colors, border style, font family and text alignment are
 * handed to adapters obtained from Moshi, and the color adapters are qualified by
 * HexColorAnnotation. A ten-bit mask records which keys appeared: when all ten did, the
 * constructor is called directly, and otherwise a cached defaults constructor receives the mask so
 * the class supplies the rest. No key is required, so parsing never reports missing properties.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

internal class TextStyleJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateWidget.Text.Style>("KotshiJsonAdapter(MiroRequests.CreateWidget.Text.Style)") {
  /**
   * The position of each name is both its selectName branch and its bit in mask0. This order must
   * therefore match the parameter order of the Style constructor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("backgroundColor", "backgroundOpacity", "borderColor", "borderOpacity", "borderStyle", "borderWidth", "fontFamily", "fontSize", "textAlign", "textColor")

  /**
   * HexColorAnnotation(2) qualifies the Int adapter, so colors go through whichever adapter is registered
   * for that qualifier instead of plain numbers.
   */
  private val backgroundColorAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.setOf(HexColorAnnotation(2)), "backgroundColor")

  /**
   * Uses the same qualifier as the background color, so all three colors share one encoding.
   */
  private val borderColorAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.setOf(HexColorAnnotation(2)), "borderColor")

  /**
   * Border style, font family and text alignment values are encoded entirely by these delegates.
   */
  private val borderStyleAdapter: JsonAdapter<MiroRequests.BorderStyle> = moshi.adapter(MiroRequests.BorderStyle::class.java, kotlin.collections.emptySet(), "borderStyle")

  private val fontFamilyAdapter: JsonAdapter<MiroRequests.FontFamily> = moshi.adapter(MiroRequests.FontFamily::class.java, kotlin.collections.emptySet(), "fontFamily")

  private val textAlignAdapter: JsonAdapter<MiroRequests.TextAlign> = moshi.adapter(MiroRequests.TextAlign::class.java, kotlin.collections.emptySet(), "textAlign")

  private val textColorAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.setOf(HexColorAnnotation(2)), "textColor")

  /**
   * Caches the defaults constructor after its first reflective lookup. Concurrent first lookups
   * just store equal results.
   */
  @Volatile
  private var constructorRef: Constructor<MiroRequests.CreateWidget.Text.Style>? = null

  override fun fromJson(reader: JsonReader): MiroRequests.CreateWidget.Text.Style? {
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var backgroundColor: Int? = null
    var backgroundOpacity: Float? = null
    var borderColor: Int? = null
    var borderOpacity: Float? = null
    var borderStyle: MiroRequests.BorderStyle? = null
    var borderWidth: Float? = null
    var fontFamily: MiroRequests.FontFamily? = null
    var fontSize: Int? = null
    var textAlign: MiroRequests.TextAlign? = null
    var textColor: Int? = null
    // Bits 0 to 9 follow the options order, from backgroundColor at bit 0 (value 1) to textColor
    // at bit 9 (value 512).
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The delegate receives a JSON null itself. The bit is cleared regardless, so an
          // explicit null overrides the class default.
          backgroundColor = backgroundColorAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // nextFloat comes from KotshiUtils. A null is skipped but the bit is still cleared, so
          // backgroundOpacity is passed as null.
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else backgroundOpacity = reader.nextFloat()
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          borderColor = borderColorAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else borderOpacity = reader.nextFloat()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          borderStyle = borderStyleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else borderWidth = reader.nextFloat()
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          fontFamily = fontFamilyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // fontSize is read as a plain Int, unlike the colors, which go through the qualified
          // adapters.
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else fontSize = reader.nextInt()
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          textAlign = textAlignAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          textColor = textColorAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is the start mask with the low ten bits cleared. Example: {"fontSize":12} clears
    // only bit 7, giving 0xffffff7f, so the reflective path runs and the other nine properties
    // take their defaults. An empty object keeps 0xffffffff.
    return if (mask0 == 0xfffffc00.toInt()) {
      MiroRequests.CreateWidget.Text.Style(
          backgroundColor = backgroundColor,
          backgroundOpacity = backgroundOpacity,
          borderColor = borderColor,
          borderOpacity = borderOpacity,
          borderStyle = borderStyle,
          borderWidth = borderWidth,
          fontFamily = fontFamily,
          fontSize = fontSize,
          textAlign = textAlign,
          textColor = textColor)
    } else {
      // The parameter list follows the ten properties in order as boxed types, then the Int mask
      // and the marker, which is passed as null.
      val localConstructor: Constructor<MiroRequests.CreateWidget.Text.Style> = this.constructorRef ?:
          MiroRequests.CreateWidget.Text.Style::class.java.getDeclaredConstructor(Int::class.javaObjectType, Float::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType, MiroRequests.BorderStyle::class.java, Float::class.javaObjectType, MiroRequests.FontFamily::class.java, Int::class.javaObjectType, MiroRequests.TextAlign::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      localConstructor.newInstance(
          backgroundColor,
          backgroundOpacity,
          borderColor,
          borderOpacity,
          borderStyle,
          borderWidth,
          fontFamily,
          fontSize,
          textAlign,
          textColor,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: MiroRequests.CreateWidget.Text.Style?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // Every property is written even when null. Plain values go through JsonWriter.value and the
    // rest through their delegates, so how nulls appear depends on the writer and on each
    // delegate.
    writer.name("backgroundColor")
    backgroundColorAdapter.toJson(writer, value.backgroundColor)
    writer.name("backgroundOpacity").value(value.backgroundOpacity)
    writer.name("borderColor")
    borderColorAdapter.toJson(writer, value.borderColor)
    writer.name("borderOpacity").value(value.borderOpacity)
    writer.name("borderStyle")
    borderStyleAdapter.toJson(writer, value.borderStyle)
    writer.name("borderWidth").value(value.borderWidth)
    writer.name("fontFamily")
    fontFamilyAdapter.toJson(writer, value.fontFamily)
    writer.name("fontSize").value(value.fontSize)
    writer.name("textAlign")
    textAlignAdapter.toJson(writer, value.textAlign)
    writer.name("textColor")
    textColorAdapter.toJson(writer, value.textColor)
    writer.endObject()
  }
}
