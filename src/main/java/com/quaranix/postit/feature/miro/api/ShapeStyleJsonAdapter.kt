/*
 * Turns a shape style into JSON and back with a hand-written loop over its fields. fromJson
 * matches each key against options by index and hands it to that field's adapter or reader call.
 * toJson writes the same twelve keys in the same order. Colour and enum values go through adapters
 * taken from the Moshi instance once, at construction. Opacities, border width and font size are
 * read and written directly.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Reads and writes a shape widget's style like TextStyleJsonAdapter, plus shapeType and
 * textAlignVertical. Every property defaults to null, so an absent key and a JSON null give the
 * same value.
 */
internal class ShapeStyleJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateWidget.Shape.Style>("KotshiJsonAdapter(MiroRequests.CreateWidget.Shape.Style)") {
  /**
   * selectName returns a key's position in this list, so the order must match the when branches
   * below; moving textColor away from index 11 without moving its branch would store it in the
   * wrong field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("backgroundColor", "backgroundOpacity", "borderColor", "borderOpacity", "borderStyle", "borderWidth", "fontFamily", "fontSize", "shapeType", "textAlign", "textAlignVertical", "textColor")

  /**
   * One adapter, qualified by HexColorAnnotation(2), serves all three colour keys:
   * backgroundColor, borderColor and textColor.
   */
  private val colorAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, setOf(HexColorAnnotation(2)), "backgroundColor")

  private val borderStyleAdapter: JsonAdapter<MiroRequests.BorderStyle> = moshi.adapter(MiroRequests.BorderStyle::class.java, emptySet(), "borderStyle")

  private val fontFamilyAdapter: JsonAdapter<MiroRequests.FontFamily> = moshi.adapter(MiroRequests.FontFamily::class.java, emptySet(), "fontFamily")

  private val shapeTypeAdapter: JsonAdapter<MiroRequests.CreateWidget.Shape.Type> = moshi.adapter(MiroRequests.CreateWidget.Shape.Type::class.java, emptySet(), "shapeType")

  private val textAlignAdapter: JsonAdapter<MiroRequests.TextAlign> = moshi.adapter(MiroRequests.TextAlign::class.java, emptySet(), "textAlign")

  private val textAlignVerticalAdapter: JsonAdapter<MiroRequests.TextAlignVertical> = moshi.adapter(MiroRequests.TextAlignVertical::class.java, emptySet(), "textAlignVertical")

  override fun fromJson(reader: JsonReader): MiroRequests.CreateWidget.Shape.Style? {
    // A JSON null for the whole style gives a null style, not a style whose fields are all null.
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    var backgroundColor: Int? = null
    var backgroundOpacity: Float? = null
    var borderColor: Int? = null
    var borderOpacity: Float? = null
    var borderStyle: MiroRequests.BorderStyle? = null
    var borderWidth: Float? = null
    var fontFamily: MiroRequests.FontFamily? = null
    var fontSize: Int? = null
    var shapeType: MiroRequests.CreateWidget.Shape.Type? = null
    var textAlign: MiroRequests.TextAlign? = null
    var textAlignVertical: MiroRequests.TextAlignVertical? = null
    var textColor: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> backgroundColor = colorAdapter.fromJson(reader)
        // Numbers are read directly, so a null has to be skipped by hand; skipping keeps any value
        // read earlier for the same key, so {"backgroundOpacity":0.5,"backgroundOpacity":null}
        // yields 0.5.
        1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else backgroundOpacity = reader.nextFloat()
        2 -> borderColor = colorAdapter.fromJson(reader)
        3 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else borderOpacity = reader.nextFloat()
        4 -> borderStyle = borderStyleAdapter.fromJson(reader)
        5 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else borderWidth = reader.nextFloat()
        6 -> fontFamily = fontFamilyAdapter.fromJson(reader)
        // nextInt rejects a number with a fraction, so a fontSize of 12.5 ends the read with an
        // error, while 12.0 gives 12.
        7 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else fontSize = reader.nextInt()
        8 -> shapeType = shapeTypeAdapter.fromJson(reader)
        9 -> textAlign = textAlignAdapter.fromJson(reader)
        10 -> textAlignVertical = textAlignVerticalAdapter.fromJson(reader)
        11 -> textColor = colorAdapter.fromJson(reader)
        -1 -> {
          // An unknown key must drop both its name and its value; otherwise the next selectName
          // would land on the value and the loop would go out of step.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MiroRequests.CreateWidget.Shape.Style(
        backgroundColor = backgroundColor,
        backgroundOpacity = backgroundOpacity,
        borderColor = borderColor,
        borderOpacity = borderOpacity,
        borderStyle = borderStyle,
        borderWidth = borderWidth,
        fontFamily = fontFamily,
        fontSize = fontSize,
        shapeType = shapeType,
        textAlign = textAlign,
        textAlignVertical = textAlignVertical,
        textColor = textColor)
  }

  override fun toJson(writer: JsonWriter, value: MiroRequests.CreateWidget.Shape.Style?) {
    // A null style is written as a single JSON null.
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // Every key is written, null or not; whether null entries actually appear in the output
    // depends on the writer's serializeNulls setting.
    writer.name("backgroundColor")
    colorAdapter.toJson(writer, value.backgroundColor)
    // value with a null Float writes a null, the same as the adapter calls do for the other keys.
    writer.name("backgroundOpacity").value(value.backgroundOpacity)
    writer.name("borderColor")
    colorAdapter.toJson(writer, value.borderColor)
    writer.name("borderOpacity").value(value.borderOpacity)
    writer.name("borderStyle")
    borderStyleAdapter.toJson(writer, value.borderStyle)
    writer.name("borderWidth").value(value.borderWidth)
    writer.name("fontFamily")
    fontFamilyAdapter.toJson(writer, value.fontFamily)
    writer.name("fontSize").value(value.fontSize)
    writer.name("shapeType")
    shapeTypeAdapter.toJson(writer, value.shapeType)
    writer.name("textAlign")
    textAlignAdapter.toJson(writer, value.textAlign)
    writer.name("textAlignVertical")
    textAlignVerticalAdapter.toJson(writer, value.textAlignVertical)
    writer.name("textColor")
    colorAdapter.toJson(writer, value.textColor)
    writer.endObject()
  }
}
