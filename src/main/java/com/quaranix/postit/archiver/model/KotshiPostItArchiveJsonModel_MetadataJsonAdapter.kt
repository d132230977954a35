/*
 * Converts PostItArchiveJsonModel.Metadata to and from a JSON object and decodes each ID
 * collection with a parameterized Set adapter from Moshi. version, captureUUIDs, sheetUUIDs and
 * noteContentUUIDs are required. The other four sets and creator are optional, and each one read
 * clears its bit in a mask. Any missing required keys produce one JsonDataException after the
 * object has been read. The object is then built with the primary constructor if every optional
 * key appeared, or with the reflective default-argument constructor if not.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import java.lang.reflect.Constructor
import se.ansman.kotshi.KotshiUtils.appendNullableError
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class KotshiPostItArchiveJsonModel_MetadataJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<PostItArchiveJsonModel.Metadata>("KotshiJsonAdapter(PostItArchiveJsonModel.Metadata)") {

  /**
   * Indices follow this order: version is 0 and creator is 8, matching the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options by lazy {
      JsonReader.Options.of("version", "captureUUIDs", "sheetUUIDs", "noteContentUUIDs", "noteEditImageUUIDs", "noteEditDrawingImageUUIDs", "titleNoteContentUUIDs", "ocrRequestUUIDs", "creator")
  }

  private val versionAdapter: JsonAdapter<Version> =
      moshi.adapter(Version::class.java, kotlin.collections.emptySet(), "version")
  /**
   * Each Set<element> adapter is built once at construction and reused for every read and write.
   */
  private val captureUUIDsAdapter: JsonAdapter<kotlin.collections.Set<FolderId>> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, FolderId::class.java), kotlin.collections.emptySet(), "captureUUIDs")
  private val sheetUUIDsAdapter: JsonAdapter<kotlin.collections.Set<ItemId>> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, ItemId::class.java), kotlin.collections.emptySet(), "sheetUUIDs")
  private val noteContentUUIDsAdapter: JsonAdapter<kotlin.collections.Set<NoteId>> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, NoteId::class.java), kotlin.collections.emptySet(), "noteContentUUIDs")
  private val noteEditImageUUIDsAdapter: JsonAdapter<kotlin.collections.Set<ResourceId>?> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, ResourceId::class.java), kotlin.collections.emptySet(), "noteEditImageUUIDs")
  private val noteEditDrawingImageUUIDsAdapter: JsonAdapter<kotlin.collections.Set<TagId>?> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, TagId::class.java), kotlin.collections.emptySet(), "noteEditDrawingImageUUIDs")
  private val titleNoteContentUUIDsAdapter: JsonAdapter<kotlin.collections.Set<NoteId>?> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, NoteId::class.java), kotlin.collections.emptySet(), "titleNoteContentUUIDs")
  private val ocrRequestUUIDsAdapter: JsonAdapter<kotlin.collections.Set<ClientId>?> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.Set::class.java, ClientId::class.java), kotlin.collections.emptySet(), "ocrRequestUUIDs")

  /**
   * Writes all nine keys in a fixed order. Null optional sets and a null creator are written as
   * null values, and Moshi keeps or drops those according to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.Metadata?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("version")
    versionAdapter.toJson(writer, value.version)
    writer.name("captureUUIDs")
    captureUUIDsAdapter.toJson(writer, value.captureUUIDs)
    writer.name("sheetUUIDs")
    sheetUUIDsAdapter.toJson(writer, value.sheetUUIDs)
    writer.name("noteContentUUIDs")
    noteContentUUIDsAdapter.toJson(writer, value.noteContentUUIDs)
    writer.name("noteEditImageUUIDs")
    noteEditImageUUIDsAdapter.toJson(writer, value.noteEditImageUUIDs)
    writer.name("noteEditDrawingImageUUIDs")
    noteEditDrawingImageUUIDsAdapter.toJson(writer, value.noteEditDrawingImageUUIDs)
    writer.name("titleNoteContentUUIDs")
    titleNoteContentUUIDsAdapter.toJson(writer, value.titleNoteContentUUIDs)
    writer.name("ocrRequestUUIDs")
    ocrRequestUUIDsAdapter.toJson(writer, value.ocrRequestUUIDs)
    writer.name("creator").value(value.creator)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Metadata? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var _missingFields: java.lang.StringBuilder? = null
    // Optional parameters sit at positions 4 to 8, so noteEditImageUUIDs clears 0x10 and each
    // following key clears the next bit, up to 0x100 for creator.
    var _mask1: Int = -1
    reader.beginObject()
    var version: Version? = null
    var captureUUIDs: kotlin.collections.Set<FolderId>? = null
    var sheetUUIDs: kotlin.collections.Set<ItemId>? = null
    var noteContentUUIDs: kotlin.collections.Set<NoteId>? = null
    var noteEditImageUUIDs: kotlin.collections.Set<ResourceId>? = null
    var noteEditDrawingImageUUIDs: kotlin.collections.Set<TagId>? = null
    var titleNoteContentUUIDs: kotlin.collections.Set<NoteId>? = null
    var ocrRequestUUIDs: kotlin.collections.Set<ClientId>? = null
    var creator: kotlin.String? = null

    __loop@ while(reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = versionAdapter.fromJson(reader)
        // The required sets have no mask bit. A missing one, or one whose adapter returned null,
        // is caught after the loop.
        1 -> captureUUIDs = captureUUIDsAdapter.fromJson(reader)
        2 -> sheetUUIDs = sheetUUIDsAdapter.fromJson(reader)
        3 -> noteContentUUIDs = noteContentUUIDsAdapter.fromJson(reader)
        4 -> {
          noteEditImageUUIDs = noteEditImageUUIDsAdapter.fromJson(reader)
          // to indicate that noteEditImageUUIDs property is initialized.
          _mask1 = _mask1 and 0x10.inv()
        }
        5 -> {
          noteEditDrawingImageUUIDs = noteEditDrawingImageUUIDsAdapter.fromJson(reader)
          // to indicate that noteEditDrawingImageUUIDs property is initialized.
          _mask1 = _mask1 and 0x20.inv()
        }
        6 -> {
          titleNoteContentUUIDs = titleNoteContentUUIDsAdapter.fromJson(reader)
          // to indicate that titleNoteContentUUIDs property is initialized.
          _mask1 = _mask1 and 0x40.inv()
        }
        7 -> {
          ocrRequestUUIDs = ocrRequestUUIDsAdapter.fromJson(reader)
          // to indicate that ocrRequestUUIDs property is initialized.
          _mask1 = _mask1 and 0x80.inv()
        }
        8 -> {
          // An explicit null still clears creator's bit, so the property becomes null instead of
          // taking its default.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            creator = reader.nextString()
          }

          // to indicate that creator property is initialized.
          _mask1 = _mask1 and 0x100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    //Missing field handling for non-Collection types.
    if (version == null) {
        _missingFields = _missingFields.appendNullableError("version", "version")
    }

    //Missing field handling for Collection types.
    if (captureUUIDs == null) {
        // Collections get no empty default. An absent captureUUIDs fails just like an absent
        // version, while an empty array [] passes and gives an empty set.
        _missingFields = _missingFields.appendNullableError("captureUUIDs", "captureUUIDs")
    }

    if (sheetUUIDs == null) {
        _missingFields = _missingFields.appendNullableError("sheetUUIDs", "sheetUUIDs")
    }

    if (noteContentUUIDs == null) {
        _missingFields = _missingFields.appendNullableError("noteContentUUIDs", "noteContentUUIDs")
    }

    // Every absent required key is listed in one message, followed by the reader's path.
    _missingFields?.let {
        throw JsonDataException(it
            .append(" (at path ")
            .append(reader.path)
            .append(')')
            .toString())
    }

    //Every optional property was present in the json, so the primary constructor can be called directly.
    if (_mask1 == 0xfffffe0f.toInt()) {

        // 0xfffffe0f is -1 with bits 0x10 through 0x100 cleared (0x1F0 in total), so this branch
        // needs all five optional keys, explicit nulls included.
        @Suppress("UNCHECKED_CAST")
        return PostItArchiveJsonModel.Metadata(
            version = version!!,
            captureUUIDs = captureUUIDs!!,
            sheetUUIDs = sheetUUIDs!!,
            noteContentUUIDs = noteContentUUIDs!!,
            noteEditImageUUIDs = noteEditImageUUIDs,
            noteEditDrawingImageUUIDs = noteEditDrawingImageUUIDs,
            titleNoteContentUUIDs = titleNoteContentUUIDs,
            ocrRequestUUIDs = ocrRequestUUIDs,
            creator = creator)
    }

    //Since there is at least one optional property not declared, calling wrapper constructor so the optional parameter
    //can be handled by the default constructor implied kotlin keyword arguments.
    return  defaultConstructor.newInstance(
      version,
      captureUUIDs,
      sheetUUIDs,
      noteContentUUIDs,
      noteEditImageUUIDs,
      noteEditDrawingImageUUIDs,
      titleNoteContentUUIDs,
      ocrRequestUUIDs,
      creator,
      _mask1,
      null)
  }

  /**
   * Generic element types are erased, so the lookup lists plain Set for all seven collection
   * parameters, then String, the Int mask and the marker. Example: JSON holding only the four
   * required keys plus creator gives a mask of 0xfffffeff. Bits 0x10 to 0x80 stay set, so the four
   * optional sets take their declared defaults.
   */
  private val defaultConstructor: Constructor<PostItArchiveJsonModel.Metadata> by lazy {
    val constructor = PostItArchiveJsonModel.Metadata::class.java.getDeclaredConstructor(Version::class.java,
        kotlin.collections.Set::class.java, kotlin.collections.Set::class.java,
        kotlin.collections.Set::class.java, kotlin.collections.Set::class.java, kotlin.collections.Set::class.java,
        kotlin.collections.Set::class.java, kotlin.collections.Set::class.java, java.lang.String::class.java, 
        Integer.TYPE, DefaultConstructorMarker::class.java)
    constructor
  }
}
