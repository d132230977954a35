/*
 * Converts the V6 edit-info note record to and from a JSON object with the keys imageUUID,
 * drawingImageUUID, backgroundColor and text. Each value goes through a Moshi adapter that is
 * resolved once, in the constructor. toJson writes all four keys in that order. fromJson accepts
 * the keys in any order and skips unknown ones. It rejects input that lacks either ID, and it
 * records in a bit mask which of the last two keys appeared. When either of those two is absent,
 * it builds the object through a reflective defaults constructor, which is cached in a volatile
 * field after the first lookup.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Note.EditInfo.V6
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Note.TextInfo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

import app.geo.ResourceId
import app.geo.TagId

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_Note_EditInfo_V6JsonAdapter(moshi: Moshi) : NamedJsonAdapter<V6>("KotshiJsonAdapter(PostItArchiveJsonModel.Note.EditInfo.V6)") {
  /**
   * Filled by fromJson on first use. Two threads racing that first lookup may each resolve the
   * constructor, and whichever write lands last is kept.
   */
  @Volatile
  private var defaultConstructor: Constructor<V6>? = null

  private val nullableResourceIdAdapter: JsonAdapter<ResourceId?> =
      moshi.adapter(ResourceId::class.java, emptySet(), "imageUUID")

  private val nullableTagIdAdapter: JsonAdapter<TagId?> =
      moshi.adapter(TagId::class.java, emptySet(), "drawingImageUUID")

  private val nullableColorRGBAAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA?> =
      moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, emptySet(), "backgroundColor")

  private val nullableTextInfoAdapter: JsonAdapter<PostItArchiveJsonModel.Note.TextInfo?> =
      moshi.adapter(PostItArchiveJsonModel.Note.TextInfo::class.java, emptySet(), "text")

  /**
   * The order here fixes the indexes that selectName returns: 0 imageUUID, 1 drawingImageUUID, 2
   * backgroundColor, 3 text. Any unlisted key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("imageUUID", "drawingImageUUID",
      "backgroundColor", "text")

  override fun toJson(writer: JsonWriter, value_: V6?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("imageUUID")
      this.nullableResourceIdAdapter.toJson(writer, value_.imageUUID)
      writer.name("drawingImageUUID")
      this.nullableTagIdAdapter.toJson(writer, value_.drawingImageUUID)
      writer.name("backgroundColor")
      this.nullableColorRGBAAdapter.toJson(writer, value_.backgroundColor)
      writer.name("text")
      this.nullableTextInfoAdapter.toJson(writer, value_.text)
      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): V6? {
    var imageUUID: ResourceId? = null
    var drawingImageUUID: TagId? = null
    var backgroundColor: ColorRGBA? = null
    var text: TextInfo? = null
    // All bits start set. Bit 2 is cleared when backgroundColor is seen and bit 3 when text is
    // seen, matching those parameters' positions in the constructor.
    var mask0 = 0xffffffff.toInt()
    // A JSON null in place of the object yields a null V6, and the token is consumed so the reader
    // stays aligned.
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }
    var _missingProperties: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          imageUUID = this.nullableResourceIdAdapter.fromJson(reader)
        }
        1 -> {
          drawingImageUUID = this.nullableTagIdAdapter.fromJson(reader)
        }
        2 -> {
          backgroundColor = this.nullableColorRGBAAdapter.fromJson(reader)
          // The bit is cleared even when the value read is JSON null, so an explicit null is
          // passed on as null and not replaced by a default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          text = this.nullableTextInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key and an explicit null fail the same way. Both IDs are checked before throwing,
    // so a single message lists every missing one.
    if (imageUUID == null) _missingProperties = _missingProperties.appendNullableError("imageUUID", "imageUUID")
    if (drawingImageUUID == null) _missingProperties = _missingProperties.appendNullableError("drawingImageUUID", "drawingImageUUID")
    if (_missingProperties != null) throw
        JsonDataException(_missingProperties.append(" (at path ").append(reader.path).append(')').toString())
    // backgroundColor and text were both read, so no default values are needed
    if (mask0 == 0xfffffff3.toInt()) {
      return V6(imageUUID = imageUUID!!, drawingImageUUID = drawingImageUUID!!, backgroundColor = backgroundColor, text =
          text)
    }
    // The synthetic defaults constructor fills in the properties left unset in mask0
    val localConstructor = this.defaultConstructor
    val _result: V6
    // Example: with only backgroundColor present, mask0 is 0xffffffff and 0xfffffffb = 0xfffffffb.
    // That differs from 0xfffffff3, so this path runs, and because bit 3 is still set the
    // constructor uses the default for text.
    if (localConstructor == null) {
      // The trailing Int slot carries mask0, and the DefaultConstructorMarker slot always receives
      // null, matching Kotlin's synthetic constructor signature.
      val _constructor = V6::class.java.getDeclaredConstructor(ResourceId::class.java,
          TagId::class.java, ColorRGBA::class.java, TextInfo::class.java, Integer.TYPE,
          DefaultConstructorMarker::class.java)
      this.defaultConstructor = _constructor
      _result = _constructor.newInstance(imageUUID, drawingImageUUID, backgroundColor, text, mask0, null)
    } else {
      _result = localConstructor.newInstance(imageUUID, drawingImageUUID, backgroundColor, text, mask0, null)
    }
    return _result
  }
}
