/*
 * Converts a text-widget creation request between JSON and MiroRequests.CreateWidget.Text. Only
 * text is required. x, y, width, rotation and style are tracked in a bit mask, so absent keys fall
 * back to the class defaults through a constructor called by reflection. Rotation and style are
 * read and written through adapters taken from Moshi. The type key is consumed on reading and
 * always written as "text" on writing, so the output of toJson parses back here.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

internal class CreateWidgetTextJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateWidget.Text>("KotshiJsonAdapter(MiroRequests.CreateWidget.Text)") {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "x", "y", "width", "rotation", "style", "type")

  /**
   * Fetched for the boxed Float type, so this adapter can read and write a null rotation.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, kotlin.collections.emptySet(), "rotation")

  /**
   * Style objects are handled entirely by whichever adapter Moshi resolves for Style.
   */
  private val styleAdapter: JsonAdapter<MiroRequests.CreateWidget.Text.Style> = moshi.adapter(MiroRequests.CreateWidget.Text.Style::class.java, kotlin.collections.emptySet(), "style")

  @Volatile
  private var constructorRef: Constructor<MiroRequests.CreateWidget.Text>? = null

  override fun fromJson(reader: JsonReader): MiroRequests.CreateWidget.Text? {
    if (reader.peek() == JsonReader.Token.NULL)
      return reader.nextNull()

    reader.beginObject()
    var localText: String? = null
    var xInt: Int? = null
    var yInt: Int? = null
    var widthInt: Int? = null
    var rotation: Float? = null
    var style: MiroRequests.CreateWidget.Text.Style? = null
    // Bit n matches constructor parameter n, so bits 1 to 5 stand for x, y, width, rotation and
    // style. Bit 0, for text, is never cleared; a missing text is caught by the check below
    // instead.
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else localText = reader.nextString()
        }
        1 -> {
          // nextInt fails the parse for a number that is not a whole Int, such as 1.5.
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else xInt = reader.nextInt()
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else yInt = reader.nextInt()
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else widthInt = reader.nextInt()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // The delegate deals with a JSON null itself, so no peek is needed. The bit is cleared
          // either way, so an explicit null replaces the default.
          rotation = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          style = styleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // Type property, just skip it.
          reader.nextString()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (localText == null) {
      errorBuilder = errorBuilder.appendNullableError("text", "text")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    // 0xffffffc1 is the start mask with bits 1 to 5 cleared, meaning all five optional keys
    // appeared. A payload with only text, x and y gives 0xfffffff9 and takes the reflective path,
    // where width, rotation and style get their defaults.
    return if (mask0 == 0xffffffc1.toInt()) {
      MiroRequests.CreateWidget.Text(
          text = localText!!,
          x = xInt,
          y = yInt,
          width = widthInt,
          rotation = rotation,
          style = style)
    } else {
      // The parameter types must match the defaults constructor exactly: boxed Int and Float for
      // the nullable fields, then the Int mask and the marker, which is passed as null.
      val localConstructor: Constructor<MiroRequests.CreateWidget.Text> = this.constructorRef ?:
          MiroRequests.CreateWidget.Text::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType, MiroRequests.CreateWidget.Text.Style::class.java,
              Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      localConstructor.newInstance(
          localText,
          xInt,
          yInt,
          widthInt,
          rotation,
          style,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: MiroRequests.CreateWidget.Text?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // Written before every other key so the request always states its widget type; it is not a
    // property of Text.
    writer.name("type").value("text")
    writer.name("text").value(value.text)
    writer.name("x").value(value.x)
    writer.name("y").value(value.y)
    writer.name("width").value(value.width)
    writer.name("rotation")
    nullableFloatAdapter.toJson(writer, value.rotation)
    writer.name("style")
    styleAdapter.toJson(writer, value.style)
    writer.endObject()
  }
}
