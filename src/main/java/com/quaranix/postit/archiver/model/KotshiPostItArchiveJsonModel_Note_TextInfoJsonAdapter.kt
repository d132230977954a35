/*
 * Converts the TextInfo note record to and from a JSON object with eleven keys: contents, centerX,
 * centerY, width, height, rotation, textSize, automaticTextSize, color, alignment and typeface.
 * The five floats and the color each go through their own Moshi adapter, while the strings and the
 * boolean are read and written on the reader and writer directly. Every key is required when
 * reading. fromJson gathers values in any order and skips unknown keys, then lists all absent or
 * null ones in a single JsonDataException. Otherwise it calls the plain constructor, with no mask
 * or reflection.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Note.TextInfo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_Note_TextInfoJsonAdapter(moshi: Moshi) : NamedJsonAdapter<TextInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.Note.TextInfo)") {
  /**
   * These adapters use the boxed Float class, so a JSON null reads as null instead of failing
   * inside the adapter. That null is then caught by the presence checks after the loop.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "centerX")
  private val centerYAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "centerY")
  private val widthAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "width")
  private val heightAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "height")
  private val rotationAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "rotation")
  private val textSizeAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
      "textSize")
  private val nullableColorRGBAAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA?> =
      moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, emptySet(), "color")
  /**
   * selectName returns the position in this list, from 0 for contents to 10 for typeface, or -1
   * for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "centerX", "centerY",
      "width", "height", "rotation", "textSize", "automaticTextSize", "color", "alignment",
      "typeface")
  override fun toJson(writer: JsonWriter, value_: TextInfo?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      // Writes all eleven keys in the same order as options.
      writer.beginObject()
      writer.name("contents")
      writer.value(value_.contents)
      writer.name("centerX")
      this.nullableFloatAdapter.toJson(writer, value_.centerX)
      writer.name("centerY")
      this.centerYAdapter.toJson(writer, value_.centerY)
      writer.name("width")
      this.widthAdapter.toJson(writer, value_.width)
      writer.name("height")
      this.heightAdapter.toJson(writer, value_.height)
      writer.name("rotation")
      this.rotationAdapter.toJson(writer, value_.rotation)
      writer.name("textSize")
      this.textSizeAdapter.toJson(writer, value_.textSize)
      writer.name("automaticTextSize")
      writer.value(value_.automaticTextSize)
      writer.name("color")
      this.nullableColorRGBAAdapter.toJson(writer, value_.color)
      writer.name("alignment")
      writer.value(value_.alignment)
      writer.name("typeface")
      writer.value(value_.typeface)
      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): TextInfo? {
    // A top-level JSON null gives a null TextInfo, and the token is consumed so the caller's
    // reader keeps its position.
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }
    var _missingProperties: StringBuilder? = null
    var contents: String? = null
    var centerX: Float? = null
    var centerY: Float? = null
    var width: Float? = null
    var height: Float? = null
    var rotation: Float? = null
    var textSize: Float? = null
    var automaticTextSize: Boolean? = null
    var color: ColorRGBA? = null
    var alignment: String? = null
    var typeface: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null token is consumed and leaves contents null, so it is reported later as missing
          // instead of being rejected here.
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue()
          else contents = reader.nextString()
        }
        1 -> {
          centerX = this.nullableFloatAdapter.fromJson(reader)
        }
        2 -> {
          centerY = this.centerYAdapter.fromJson(reader)
        }
        3 -> {
          width = this.widthAdapter.fromJson(reader)
        }
        4 -> {
          height = this.heightAdapter.fromJson(reader)
        }
        5 -> {
          rotation = this.rotationAdapter.fromJson(reader)
        }
        6 -> {
          textSize = this.textSizeAdapter.fromJson(reader)
        }
        7 -> {
          // The boolean is handled the same way: null is skipped, and any token that is not a
          // boolean makes nextBoolean throw.
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else 
              automaticTextSize = reader.nextBoolean()
        }
        8 -> {
          // The color adapter may return null for a JSON null, and that too counts as missing
          // below.
          color = this.nullableColorRGBAAdapter.fromJson(reader)
        }
        9 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else alignment =
              reader.nextString()
        }
        10 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else typeface =
              reader.nextString()
        }
        -1 -> {
          // Unlisted keys are skipped together with their value, so reading continues at the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All eleven checks run before any throw. For example, an object missing width and color gets
    // one error naming both, followed by the reader path.
    if (contents == null) _missingProperties = _missingProperties.appendNullableError("contents", "contents")
    if (centerX == null) _missingProperties = _missingProperties.appendNullableError("centerX", "centerX")
    if (centerY == null) _missingProperties = _missingProperties.appendNullableError("centerY", "centerY")
    if (width == null) _missingProperties = _missingProperties.appendNullableError("width", "width")
    if (height == null) _missingProperties = _missingProperties.appendNullableError("height", "height")
    if (rotation == null) _missingProperties = _missingProperties.appendNullableError("rotation", "rotation")
    if (textSize == null) _missingProperties = _missingProperties.appendNullableError("textSize", "textSize")
    if (automaticTextSize == null) _missingProperties = _missingProperties.appendNullableError("automaticTextSize", "automaticTextSize")
    if (color == null) _missingProperties = _missingProperties.appendNullableError("color", "color")
    if (alignment == null) _missingProperties = _missingProperties.appendNullableError("alignment", "alignment")
    if (typeface == null) _missingProperties = _missingProperties.appendNullableError("typeface", "typeface")
    if (_missingProperties != null) throw
        JsonDataException(_missingProperties.append(" (at path ").append(reader.path).append(')').toString())
    // None of these !! assertions can fail, because every null was collected and thrown on above.
    return TextInfo(contents = contents!!,	
        centerX = centerX!!,	
        centerY = centerY!!,	
        width = width!!,	
        height = height!!,	
        rotation = rotation!!,	
        textSize = textSize!!,	
        automaticTextSize = automaticTextSize!!,	
        color = color!!,	
        alignment = alignment!!,	
        typeface = typeface!!
    )
  }
}
