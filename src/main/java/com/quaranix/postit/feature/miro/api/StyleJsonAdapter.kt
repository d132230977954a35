/*
 * Converts a sticker Style to and from a JSON object. Colour, font family and both alignments are
 * delegated to adapters obtained from Moshi, and the font size is read directly as an int. As in
 * the other adapters, fromJson tracks in a bit mask which keys appeared, then uses the primary
 * constructor when all keys are present or the cached default-argument constructor otherwise.
 * toJson always writes all five keys in a fixed order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.BackgroundColor
import com.quaranix.postit.feature.miro.api.MiroRequests.CreateWidget.Sticker.Style
import com.quaranix.postit.feature.miro.api.MiroRequests.FontFamily
import com.quaranix.postit.feature.miro.api.MiroRequests.TextAlign
import com.quaranix.postit.feature.miro.api.MiroRequests.TextAlignVertical
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StyleJsonAdapter internal constructor(moshi: Moshi) :
    NamedJsonAdapter<Style>("KotshiJsonAdapter(MiroRequests.CreateWidget.Sticker.Style)") {
  /**
   * The colour adapter is requested with a HexColorAnnotation qualifier, so Moshi returns an
   * adapter registered for that qualifier rather than a plain one for BackgroundColor.
   */
  private val backgroundColorAdapter: JsonAdapter<BackgroundColor> =
      moshi.adapter<BackgroundColor>(BackgroundColor::class.java,
      setOf(HexColorAnnotation(2)), "backgroundColor")

  private val fontFamilyAdapter: JsonAdapter<FontFamily> =
      moshi.adapter<FontFamily>(FontFamily::class.java, emptySet(), "fontFamily")

  private val textAlignAdapter: JsonAdapter<TextAlign> =
      moshi.adapter<TextAlign>(TextAlign::class.java, emptySet(), "textAlign")

  private val textAlignVerticalAdapter: JsonAdapter<TextAlignVertical> =
      moshi.adapter<TextAlignVertical>(TextAlignVertical::class.java, emptySet(),
      "textAlignVertical")

  /**
   * The order of these names fixes the indices handled in fromJson.
   */
  private val options: JsonReaderOptions = JsonReaderOptions.of("backgroundColor", "fontFamily",
      "fontSize", "textAlign", "textAlignVertical")

  @Volatile
  private var constructorCache: Constructor<Style>? = null

  public override fun fromJson(reader: JsonReader): Style? {
    // A JSON null is consumed and yields null instead of a Style.
    if (reader.peek() == NULL) {
      reader.nextNull<Any>()
      return null
    }
    var backgroundColor: BackgroundColor? = null
    var fontFamily: FontFamily? = null
    var fontSize: Int? = null
    var textAlign: TextAlign? = null
    var textAlignVertical: TextAlignVertical? = null
    reader.beginObject()
    // The keys clear bits 1, 2, 4, 8 and 16 in options order, even when their value is null. With
    // all five keys present, the mask is -1 and ~31 = -32, the value checked below.
    var mask0 = -1
    while (reader.hasNext()) {
            when (reader.selectName(options)) {
      0 -> {
        // The delegate adapters receive the raw value, null included, and their result is stored
        // as is.
        backgroundColor = backgroundColorAdapter.fromJson(reader)
        mask0 = mask0 and 1.inv()
      }
      1 -> {
        fontFamily = fontFamilyAdapter.fromJson(reader)
        mask0 = mask0 and 2.inv()
      }
      2 -> {
        // A null font size is skipped, leaving the local null. Its bit is still cleared, so the
        // explicit null overrides any default.
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          fontSize = reader.nextInt()
        }
        mask0 = mask0 and 4.inv()
      }
      3 -> {
        textAlign = textAlignAdapter.fromJson(reader)
        mask0 = mask0 and 8.inv()
      }
      4 -> {
        textAlignVertical = textAlignVerticalAdapter.fromJson(reader)
        mask0 = mask0 and 16.inv()
      }
      -1 -> {
        // Unknown keys are skipped together with their values.
        reader.skipName()
        reader.skipValue()
      }
    }
  }
    reader.endObject()
    // Every defaulted property was read, so the primary constructor can be used
    if (mask0 == -32) {
      return Style(backgroundColor, fontFamily, fontSize, textAlign, textAlignVertical)
    }
    // The cached reflective constructor is reused. Threads that race on an empty cache each look
    // it up and store it.
    val localConstructor: Constructor<Style>? = this.constructorCache
    return if (localConstructor == null) {
      // The lookup needs Style's five parameter types in declaration order, followed by the Int
      // mask and DefaultConstructorMarker, or it throws NoSuchMethodException. fontSize uses the
      // boxed Integer type because the value can be null.
      val constructor = Style::class.java.getDeclaredConstructor(BackgroundColor::class.java,
          FontFamily::class.java, Integer::class.javaObjectType, TextAlign::class.java,
          TextAlignVertical::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).apply {
        this@StyleJsonAdapter.constructorCache = this
      }
      // The marker argument is null. If only fontSize was read, the mask is -5, so bits 1, 8 and
      // 16 and the higher bits stay set, and the other four parameters take their defaults.
      constructor.newInstance(backgroundColor, fontFamily, fontSize, textAlign, textAlignVertical,
          mask0, null)
    } else {
      localConstructor.newInstance(backgroundColor, fontFamily, fontSize, textAlign,
          textAlignVertical, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value: Style?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    // Every key is written even when its value is null, and each delegate adapter writes its own
    // value, including null.
    writer.beginObject()
    writer.name("backgroundColor")
    backgroundColorAdapter.toJson(writer, value.backgroundColor)
    writer.name("fontFamily")
    fontFamilyAdapter.toJson(writer, value.fontFamily)
    writer.name("fontSize")
    writer.value(value.fontSize)
    writer.name("textAlign")
    textAlignAdapter.toJson(writer, value.textAlign)
    writer.name("textAlignVertical")
    textAlignVerticalAdapter.toJson(writer, value.textAlignVertical)
    writer.endObject()
  }
}
