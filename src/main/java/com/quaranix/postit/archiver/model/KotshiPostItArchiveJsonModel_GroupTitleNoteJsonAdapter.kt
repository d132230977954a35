/*
 * Converts PostItArchiveJsonModel.GroupTitleNote to and from a JSON object whose keys match its
 * property names, and hands nested types to adapters taken from the Moshi instance at
 * construction. Reading stores each key in a local variable and records in a bit mask which
 * optional keys appeared. It then collects every missing required key into a single
 * JsonDataException. When all seven optional keys were seen, it calls the primary constructor.
 * Otherwise it calls, through reflection, the Kotlin default-argument constructor, which fills in
 * defaults for the keys the mask marks as absent.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import java.lang.reflect.Constructor
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class KotshiPostItArchiveJsonModel_GroupTitleNoteJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<PostItArchiveJsonModel.GroupTitleNote>("KotshiJsonAdapter(PostItArchiveJsonModel.GroupTitleNote)") {

  /**
   * The order of this list fixes the indices that selectName returns in fromJson: 0 is contentUUID
   * and 12 is ocr. Reordering it means renumbering every when branch. The lazy delegate builds the
   * options once, on first read.
   */
  private val options: JsonReader.Options by lazy {
      JsonReader.Options.of("contentUUID", "corners", "width", "height", "sizeClass", "enhancementMethod", "backgroundColor", "noteUUID", "isDigitalNote", "board", "userProvidedText", "noteEditInfo", "ocr")
  }

  private val contentUUIDAdapter: JsonAdapter<NoteId> =
      moshi.adapter(NoteId::class.java, kotlin.collections.emptySet(), "contentUUID")
  private val cornersAdapter: JsonAdapter<Quadrilateral?> =
      moshi.adapter(Quadrilateral::class.java, kotlin.collections.emptySet(), "corners")
  private val sizeClassAdapter: JsonAdapter<SizeClass> =
      moshi.adapter(SizeClass::class.java, kotlin.collections.emptySet(), "sizeClass")
  private val backgroundColorAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA?> =
      moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, kotlin.collections.emptySet(), "backgroundColor")
  private val boardAdapter: JsonAdapter<FolderId?> =
      moshi.adapter(FolderId::class.java, kotlin.collections.emptySet(), "board")
  private val noteEditInfoAdapter: JsonAdapter<PostItArchiveJsonModel.Note.EditInfo.V6?> =
      moshi.adapter(PostItArchiveJsonModel.Note.EditInfo.V6::class.java, kotlin.collections.emptySet(), "noteEditInfo")
  private val ocrAdapter: JsonAdapter<PostItArchiveJsonModel.Note.OcrInfo?> =
      moshi.adapter(PostItArchiveJsonModel.Note.OcrInfo::class.java, kotlin.collections.emptySet(), "ocr")

  /**
   * Writes every property in a fixed order. For a null value, Moshi's writer drops the name unless
   * serializeNulls is on, so a key missing from the output means that property was null.
   */
  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.GroupTitleNote?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("contentUUID")
    contentUUIDAdapter.toJson(writer, value.contentUUID)
    writer.name("corners")
    cornersAdapter.toJson(writer, value.corners)
    // The Float is widened to Double before writing, so the text is that of the widened value:
    // 0.1f is written as 0.10000000149011612.
    writer.name("width").value(value.width.toDouble())
    writer.name("height").value(value.height.toDouble())
    writer.name("sizeClass")
    sizeClassAdapter.toJson(writer, value.sizeClass)
    writer.name("enhancementMethod").value(value.enhancementMethod)
    writer.name("backgroundColor")
    backgroundColorAdapter.toJson(writer, value.backgroundColor)
    writer.name("noteUUID").value(value.noteUUID)
    writer.name("isDigitalNote").value(value.isDigitalNote)
    writer.name("board")
    boardAdapter.toJson(writer, value.board)
    writer.name("userProvidedText").value(value.userProvidedText)
    writer.name("noteEditInfo")
    noteEditInfoAdapter.toJson(writer, value.noteEditInfo)
    writer.name("ocr")
    ocrAdapter.toJson(writer, value.ocr)
    writer.endObject()
  }

  /**
   * Returns null for a JSON null. Otherwise it reads one whole object, skips unknown keys, and
   * either returns a GroupTitleNote or throws a JsonDataException that names every absent required
   * key.
   */
  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.GroupTitleNote? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Stays null until the first missing required key is found, so a successful read builds no
    // message.
    var _missingFields: java.lang.StringBuilder? = null
    // Starts with all bits set. Each optional key read clears the bit at its constructor parameter
    // position; corners is parameter 1, so its bit is 0x2. A bit still set at the end means that
    // parameter takes its default.
    var _mask1: Int = -1
    reader.beginObject()
    var contentUUID: NoteId? = null
    var corners: Quadrilateral? = null
    // Primitives cannot hold null, so width, height and isDigitalNote each pair a placeholder with
    // a flag, and the missing-field check reads the flag instead of the value.
    var width: kotlin.Float = 0f
    var widthSet = false
    var height: kotlin.Float = 0f
    var heightSet = false
    var sizeClass: SizeClass? = null
    var enhancementMethod: kotlin.String? = null
    var backgroundColor: PostItArchiveJsonModel.ColorRGBA? = null
    var noteUUID: kotlin.String? = null
    var isDigitalNote: kotlin.Boolean = false
    var isDigitalNoteSet = false
    var board: FolderId? = null
    var userProvidedText: kotlin.String? = null
    var noteEditInfo: PostItArchiveJsonModel.Note.EditInfo.V6? = null
    var ocr: PostItArchiveJsonModel.Note.OcrInfo? = null

    __loop@ while(reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentUUID = contentUUIDAdapter.fromJson(reader)
        1 -> {
          corners = cornersAdapter.fromJson(reader)
          // to indicate that corners property is initialized.
          _mask1 = _mask1 and 0x2.inv()
        }
        2 -> {
            // An explicit null is skipped without setting widthSet, so it is reported exactly like
            // an absent key and is never read as 0.
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
                continue@__loop
            }

            width = reader.nextFloat()
            widthSet = true
        }
        3 -> {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
                continue@__loop
            }
            height = reader.nextFloat()
            heightSet = true
        }
        4 -> sizeClass = sizeClassAdapter.fromJson(reader)
        5 -> {
            // A null enhancementMethod is skipped and the variable stays null, so the check below
            // rejects it. It has no mask bit because the property is required.
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
                continue@__loop
            }
            enhancementMethod = reader.nextString()
        }
        6 -> {
          backgroundColor = backgroundColorAdapter.fromJson(reader)
          // to indicate that backgroundColor property is initialized.
          _mask1 = _mask1 and 0x40.inv()
        }
        // Here an explicit null is accepted: the bit is cleared either way, so "noteUUID": null
        // produces a null property, not the constructor default.
        7 -> {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
            } else {
                noteUUID = reader.nextString()
            }
          // to indicate that noteUUID property is initialized.
          _mask1 = _mask1 and 0x80.inv()
        }
        8 -> {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
                continue@__loop
            }
            isDigitalNote = reader.nextBoolean()
            isDigitalNoteSet = true
        }
        9 -> {
          board = boardAdapter.fromJson(reader)
          // to indicate that board property is initialized.
          _mask1 = _mask1 and 0x200.inv()
        }
        10 -> {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.skipValue()
            } else {
                userProvidedText = reader.nextString()
            }

          // to indicate that userProvidedText property is initialized.
          _mask1 = _mask1 and 0x400.inv()
        }
        11 -> {
          noteEditInfo = noteEditInfoAdapter.fromJson(reader)
          // to indicate that noteEditInfo property is initialized.
          _mask1 = _mask1 and 0x800.inv()
        }
        12 -> {
          ocr = ocrAdapter.fromJson(reader)
          // to indicate that ocr property is initialized.
          _mask1 = _mask1 and 0x1000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required keys are checked only after the whole object has been read, so all of them are
    // reported together instead of failing on the first.
    reader.endObject()
    //Missing field handling for non-Collection types.
    if (contentUUID == null) {
        // contentUUID and sizeClass count as missing whether the key was absent or its adapter
        // returned null.
        _missingFields = _missingFields.appendNullableError("contentUUID", "contentUUID")
    }

    if (!widthSet) {
        _missingFields = _missingFields.appendNullableError("width", "width")
    }

    if (!heightSet) {
        _missingFields = _missingFields.appendNullableError("height", "height")
    }

    if (sizeClass == null) {
        _missingFields = _missingFields.appendNullableError("sizeClass", "sizeClass")
    }

    if (enhancementMethod == null) {
        _missingFields = _missingFields.appendNullableError("enhancementMethod", "enhancementMethod")
    }

    if (!isDigitalNoteSet) {
        _missingFields = _missingFields.appendNullableError("isDigitalNote", "isDigitalNote")
    }
    // A single exception carries every missing name, followed by the reader's current path.
    _missingFields?.let {
        throw JsonDataException(it
            .append(" (at path ")
            .append(reader.path)
            .append(')')
            .toString())
    }

    //Every optional property was present in the json, so the primary constructor can be called directly.
    if (_mask1 == 0xffffe13d.toInt()) {

        // Reached only when the mask equals 0xffffe13d. That is -1 with exactly the seven optional
        // bits cleared (0x2, 0x40, 0x80, 0x200, 0x400, 0x800 and 0x1000, which sum to 0x1EC2). The
        // bits of required parameters stay set and do not affect this test, and the !! assertions
        // hold because the checks above would have thrown.
        @Suppress("UNCHECKED_CAST")
        return PostItArchiveJsonModel.GroupTitleNote(
            contentUUID = contentUUID!!,
            corners = corners,
            width = width,
            height = height,
            sizeClass = sizeClass!!,
            enhancementMethod = enhancementMethod!!,
            backgroundColor = backgroundColor,
            noteUUID = noteUUID,
            isDigitalNote = isDigitalNote,
            board = board,
            userProvidedText = userProvidedText,
            noteEditInfo = noteEditInfo,
            ocr = ocr)
    }

    //Since there is at least one optional property not declared, calling wrapper constructor so the optional parameter
    //can be handled by the default constructor implied kotlin keyword arguments.
    return  defaultConstructor.newInstance(
      contentUUID,
      corners,
      width,
      height,
      sizeClass,
      enhancementMethod,
      backgroundColor,
      noteUUID,
      isDigitalNote,
      board,
      userProvidedText,
      noteEditInfo,
      ocr,
      _mask1,
      null)
  }

  /**
   * Looked up once, on the first object that lacks an optional key. The parameters are the 13
   * properties in declaration order, then the Int mask, then a DefaultConstructorMarker that
   * fromJson passes as null. This list, the mask constants and the argument order must change
   * together with the model. Example: if only ocr is missing, bit 0x1000 stays set and the mask is
   * 0xfffff13d, so this path runs and ocr gets its default.
   */
  private val defaultConstructor: Constructor<PostItArchiveJsonModel.GroupTitleNote> by lazy {
    val constructor = PostItArchiveJsonModel.GroupTitleNote::class.java.getDeclaredConstructor(NoteId::class.java,
        Quadrilateral::class.java, java.lang.Float::class.javaPrimitiveType,
        java.lang.Float::class.javaPrimitiveType, SizeClass::class.java, String::class.java, PostItArchiveJsonModel.ColorRGBA::class.java, String::class.java,
        java.lang.Boolean::class.javaPrimitiveType, FolderId::class.java,
        java.lang.String::class.java, PostItArchiveJsonModel.Note.EditInfo.V6::class.java, PostItArchiveJsonModel.Note.OcrInfo::class.java,
        Integer.TYPE, DefaultConstructorMarker::class.java)
    constructor
  }
}
