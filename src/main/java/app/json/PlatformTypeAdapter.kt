/*
 * Converts several platform and java.time types to JSON and back, with the kind set by the integer
 * type. Kinds 0 and 1 handle an Instant as a zoned date-time string or as epoch milliseconds, and
 * kind 2 an empty object. Kinds 3 and 4 handle Uri and UUID strings. Kind 5 is an int color and
 * higher kinds a long color, both written as hex with a leading #.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import android.graphics.Color
import android.graphics.ColorSpace
import android.net.Uri
import app.text.StringUtils
import app.util.nextStringOrNull
import java.time.Instant
import java.time.ZonedDateTime
import java.util.UUID

class PlatformTypeAdapter(val type: Int) : JsonAdapter<Any?>() {
  override fun fromJson(reader: JsonReader): Any? {
    return when (type) {
      // The parsed zone is discarded and only the instant survives, so writing it back gives the
      // Instant's UTC string.
      0 -> reader.nextStringOrNull()?.let { ZonedDateTime.parse(it) }?.toInstant()
      // 1500 reads as 1.5 seconds after the epoch.
      1 -> (if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Long>() else reader.nextLong())
        ?.let { millies -> Instant.ofEpochMilli(millies) }
      // Reads an empty object; any other token than an object or null fails when the object is opened.
      2 -> when (reader.peek()) {
        // An object with members is accepted too: skipValue discards them and the result is Unit.
        JsonReader.Token.BEGIN_OBJECT -> Unit.also { reader.skipValue() }
        JsonReader.Token.NULL -> reader.nextNull()
        else -> Unit.also { reader.beginObject() }
      }

      3 -> reader.nextStringOrNull()?.let { Uri.parse(it) }
      4 -> reader.nextStringOrNull()?.let { java.util.UUID.fromString(it) }
      5 -> if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Int>() else Color.parseColor(reader.nextString())
      else -> if (reader.peek() == JsonReader.Token.NULL) {
        reader.nextNull<Long>()
      } else {
        // The parsed int color becomes a ColorLong in the sRGB color space.
        Color.convert(Color.parseColor(reader.nextString()), ColorSpace.get(ColorSpace.Named.SRGB))
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: Any?) {
    when (type) {
      0 -> writer.value((value as Instant?)?.toString())
      1 -> writer.value((value as Instant?)?.toEpochMilli())
      2 -> if (value == null) writer.nullValue() else {
        writer.beginObject()
        writer.endObject()
      }

      3 -> writer.value((value as Uri?)?.toString())
      4 -> writer.value((value as UUID?)?.toString())
      5 -> if (value == null) {
        writer.nullValue()
      } else {
        val intColor = value as Int
        // Opaque colors drop the alpha byte. For example, 0xFF0000FF masks to 0xFF, giving ff,
        // which leftPad brings to six characters. Other colors keep all eight hex digits.
        val hex = if (Color.alpha(intColor) == 255) {
          Integer.toString(intColor and 0xFFFFFF, 16)
            .let { StringUtils.leftPad(6, it) }
        } else {
          Integer.toHexString(intColor).let { StringUtils.leftPad(8, it) }
        }
        writer.value("#" + hex)

      }
      else -> if (value == null) {
        writer.nullValue()
      } else {
        // toArgb turns the ColorLong back into an int color, so the formatting below matches kind
        // 5.
        val colorLong = Color.toArgb(value as Long)
        val hex = if (Color.alpha(colorLong) == 255) {
          Integer.toString(colorLong and 0xFFFFFF, 16)
            .let { StringUtils.leftPad(6, it) }
        } else {
          Integer.toHexString(colorLong).let { StringUtils.leftPad(8, it) }
        }
        writer.value("#" + hex)
      }
    }
  }

  /**
   * Shared instances exist only for kinds 0 to 4. The color kinds are built with the constructor.
   */
  companion object {
    val ZONED_DATE_TIME = PlatformTypeAdapter(0)
    val EPOCH_MILLIS = PlatformTypeAdapter(1)
    val EMPTY_OBJECT = PlatformTypeAdapter(2)
    val URI = PlatformTypeAdapter(3)
    val UUID = PlatformTypeAdapter(4)
  }
}
