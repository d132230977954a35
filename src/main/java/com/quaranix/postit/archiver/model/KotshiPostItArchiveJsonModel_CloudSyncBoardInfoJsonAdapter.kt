/*
 * Converts CloudSyncBoardInfo to and from a JSON object with seven keys, and hands boardId and the
 * files list to adapters that are fetched from Moshi once, at construction. Writing emits every
 * key in a fixed order. Reading accepts the keys in any order and records which required ones
 * arrived. Only after the closing brace does it check them all, so one JsonDataException names
 * every missing key at once. Only parent may be absent or null.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncBoardInfo
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncFileInfo
import com.squareup.moshi.JsonDataException
import app.geo.ItemId
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter


import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_CloudSyncBoardInfoJsonAdapter(moshi: Moshi) : NamedJsonAdapter<CloudSyncBoardInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.CloudSyncBoardInfo)") {
	private val boardIdAdapter : JsonAdapter<ItemId> = moshi.adapter(ItemId::class.java, emptySet(), "boardId")
	private val filesAdapter : JsonAdapter<List<CloudSyncFileInfo>> = moshi.adapter(Types.newParameterizedType(List::class.java, CloudSyncFileInfo::class.java), emptySet(), "files")
	/**
	 * The position of each name here is the case number that selectName returns in fromJson, so
	 * reordering this list without renumbering the cases would send values into the wrong fields.
	 */
	private val options : JsonReader.Options = JsonReader.Options.of("boardId", "boardName", "createdTimestamp", "changedTimestamp", "hash", "parent", "files")

	override fun toJson(writer: JsonWriter, value: CloudSyncBoardInfo?) {
		if (value == null) {
			writer.nullValue()
			return
		}
		// Forces explicit nulls for the whole object, so a null parent is written as "parent":
		// null instead of being dropped; the finally block restores the caller's setting even if a
		// nested adapter throws.
		val currentSerializeNullsState = writer.serializeNulls
		writer.serializeNulls = true
		try {
		  writer.beginObject()
		  writer.name("boardId")
		  boardIdAdapter.toJson(writer, value.boardId)
		  writer.name("boardName")
		  writer.value(value.boardName)
		  writer.name("createdTimestamp")
		  writer.value(value.createdTimestamp)
		  writer.name("changedTimestamp")
		  writer.value(value.changedTimestamp)
		  writer.name("hash")
		  writer.value(value.hash)
		  writer.name("parent")
		  writer.value(value.parent)
		  writer.name("files")
		  filesAdapter.toJson(writer, value.files)
		  writer.endObject()
		}
		finally {
			writer.serializeNulls = currentSerializeNullsState
		}
	}

	override fun fromJson(reader: JsonReader): CloudSyncBoardInfo? {
		if (reader.peek() == JsonReader.Token.NULL) {
			reader.nextNull<Unit>()
			return null
		}
		var builder: StringBuilder? = null
		reader.beginObject()
		var boardIdResult : ItemId? = null
		var boardNameResult : String? = null
		var isSetBoardName = false
		// The timestamps start at 0L, a valid value, so the paired flags are what tell an absent
		// key from a real zero.
		var createdTimestampResult : Long = 0L
		var isSetCreatedTimestamp = false
		var changedTimestampResult : Long = 0L
		var isSetChangedTimestamp = false
		var hashResult : String? = null
		var isSetHash = false
		var parentResult : String? = null
		var filesResult : List<CloudSyncFileInfo>? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					boardIdResult = boardIdAdapter.fromJson(reader)
				}
				1 -> {
					// An explicit JSON null is consumed but leaves the flag false, so it fails the
					// required check later just as a missing key does; a repeated key that is null
					// after a value keeps the earlier value.
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						boardNameResult = reader.nextString()
						isSetBoardName = true
					}
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						createdTimestampResult = reader.nextLong()
						isSetCreatedTimestamp = true
					}
				}
				3 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						changedTimestampResult = reader.nextLong()
						isSetChangedTimestamp = true
					}
				}
				4 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						hashResult = reader.nextString()
						isSetHash = true
					}
				}
				5 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						parentResult = reader.nextString()
					}
				}
				6 -> {
					filesResult = filesAdapter.fromJson(reader)
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// boardId and files are judged by their decoded value, so a key that is present but
		// decodes to null counts as missing. Example: an object with only boardId and boardName
		// yields one exception listing createdTimestamp, changedTimestamp, hash and files,
		// followed by the reader's path.
		if (boardIdResult == null) {
			builder = builder.appendNullableError("boardId", "boardId")
		}
		if (!isSetBoardName) {
			builder = builder.appendNullableError("boardName", "boardName")
		}
		if (!isSetCreatedTimestamp) {
			builder = builder.appendNullableError("createdTimestamp", "createdTimestamp")
		}
		if (!isSetChangedTimestamp) {
			builder = builder.appendNullableError("changedTimestamp", "changedTimestamp")
		}
		if (!isSetHash) {
			builder = builder.appendNullableError("hash", "hash")
		}
		if (filesResult == null) {
			builder = builder.appendNullableError("files", "files")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.path).append(")").toString())
		}
		// None of these !! operators can throw, because every null they guard would have added to
		// builder and thrown above; parentResult is passed as is and may be null.
		return CloudSyncBoardInfo(boardIdResult!!, boardNameResult!!, createdTimestampResult, changedTimestampResult, hashResult!!, parentResult, filesResult!!)
	}
}
