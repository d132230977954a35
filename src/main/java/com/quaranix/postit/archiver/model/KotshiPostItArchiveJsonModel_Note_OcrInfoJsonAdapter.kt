/*
 * Converts the OcrInfo note record to and from a JSON object with the keys requestUUID, text,
 * contentUUID, language and confidence. The two ID fields go through Moshi adapters, while the
 * strings and the float are read and written directly. fromJson requires text and contentUUID and
 * lets requestUUID stay null. It tracks language and confidence in a bit mask so that keys absent
 * from the input fall back to constructor defaults. Those defaults come through a reflective
 * constructor, which is cached after its first lookup.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Note.OcrInfo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

import app.geo.ClientId
import app.geo.NoteId

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_Note_OcrInfoJsonAdapter(moshi: Moshi) : NamedJsonAdapter<OcrInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.Note.OcrInfo)") {
  @Volatile
  private var defaultConstructor: Constructor<OcrInfo>? = null

  private val nullableClientIdAdapter: JsonAdapter<ClientId?> =
      moshi.adapter(ClientId::class.java, emptySet(), "requestUUID")

  private val nullableNoteIdAdapter: JsonAdapter<NoteId?> =
      moshi.adapter(NoteId::class.java, emptySet(), "contentUUID")

  /**
   * selectName returns indexes in this order: 0 requestUUID, 1 text, 2 contentUUID, 3 language, 4
   * confidence.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("requestUUID", "text",
      "contentUUID", "language", "confidence")

  override fun toJson(writer: JsonWriter, value_: OcrInfo?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("requestUUID")
      this.nullableClientIdAdapter.toJson(writer, value_.requestUUID)
      writer.name("text")
      writer.value(value_.text)
      writer.name("contentUUID")
      this.nullableNoteIdAdapter.toJson(writer, value_.contentUUID)
      writer.name("language")
      writer.value(value_.language)
      writer.name("confidence")
      writer.value(value_.confidence)
      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): OcrInfo? {
    var text: String? = null
    var language: String? = null
    var confidence: Float? = null
    var requestUUID: ClientId? = null
    var contentUUID: NoteId? = null
    // Bit 3 tracks language and bit 4 tracks confidence, the fourth and fifth constructor
    // parameters. A bit that is still set means that key was not seen.
    var mask0 = 0xffffffff.toInt()
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }
    var _missingProperties: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // No presence check follows for requestUUID, so an absent or null value reaches the
          // constructor as null.
          requestUUID = this.nullableClientIdAdapter.fromJson(reader)
        }
        1 -> {
          // A JSON null is skipped and leaves text null, which is later reported as missing.
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else text =
              reader.nextString()
        }
        2 -> {
          contentUUID = this.nullableNoteIdAdapter.fromJson(reader)
        }
        3 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else language =
              reader.nextString()
          // The bit is cleared even when the value was JSON null, so an explicit null overrides
          // any default, while an absent key keeps the bit set.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else confidence =
              reader.nextFloat()
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both required fields are checked before throwing, so the message names every one that is
    // missing, followed by the reader path.
    if (text == null) _missingProperties = _missingProperties.appendNullableError("text", "text")
    if (contentUUID == null) {
      _missingProperties =
          _missingProperties.appendNullableError("contentUUID", "contentUUID")
    }
    if (_missingProperties != null) throw
        JsonDataException(_missingProperties.append(" (at path ").append(reader.path).append(')').toString())
    // language and confidence were both read, so no default values are needed
    if (mask0 == 0xffffffe7.toInt()) {
      return OcrInfo(requestUUID = requestUUID, text = text!!, contentUUID = contentUUID!!, language =
          language, confidence = confidence)
    }
    // The synthetic defaults constructor fills in the properties left unset in mask0
    val localConstructor = this.defaultConstructor
    val _result: OcrInfo
    // Example: input with language but no confidence gives mask0 = 0xfffffff7, not 0xffffffe7.
    // This path then runs with bit 4 set, and confidence takes its default.
    if (localConstructor == null) {
      // Float is looked up as the boxed java.lang.Float because confidence is passed as a nullable
      // value. The Integer.TYPE slot carries mask0.
      val _constructor = OcrInfo::class.java.getDeclaredConstructor(ClientId::class.java,
          String::class.java, NoteId::class.java, String::class.java, java.lang.Float::class.java,
          Integer.TYPE, DefaultConstructorMarker::class.java)
      this.defaultConstructor = _constructor
      _result = _constructor.newInstance(requestUUID, text, contentUUID, language, confidence, mask0, null)
    } else {
      _result = localConstructor.newInstance(requestUUID, text, contentUUID, language, confidence, mask0, null)
    }
    return _result
  }
}
