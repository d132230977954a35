/*
 * Reads and writes a wrapper object whose single required "version" key holds a Version value.
 * Parsing and writing of that value are delegated to an adapter obtained from Moshi once, at
 * construction. Reading skips unknown keys and throws one JsonDataException with the reader path
 * if version is missing or parses to null.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_NoteDetectionResultVersionJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<PostItArchiveJsonModel.NoteDetectionResultVersion>("KotshiJsonAdapter(PostItArchiveJsonModel.NoteDetectionResultVersion)") {
  /**
   * The lookup happens once, in the constructor, so each fromJson and toJson call reuses the same
   * adapter.
   */
  private val versionAdapter: JsonAdapter<Version> = moshi.adapter(Version::class.java, emptySet(), "version")

  private val options: JsonReader.Options = JsonReader.Options.of("version")

  override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.NoteDetectionResultVersion? {
    var version: Version? = null
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<PostItArchiveJsonModel.NoteDetectionResultVersion>()
    }
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "version" key replaces the earlier value, so the last one wins.
        0 -> version = versionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = null as StringBuilder?
    if (version == null) {
      // This is the only required property, so the message names just version.
      result = result.appendNullableError("version", "version")
    }
    if (result != null) {
      throw JsonDataException(result.append(" (at path ").append(reader.path).append(')').toString())
    }
    // The !! is safe here, because a null version has already thrown above.
    return PostItArchiveJsonModel.NoteDetectionResultVersion(version!!)
  }

  override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.NoteDetectionResultVersion?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("version")
    // The Version adapter writes the value paired with the name emitted just before it.
    versionAdapter.toJson(writer, value.version)
    writer.endObject()
  }
}
