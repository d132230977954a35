/*
 * Converts CloudSyncFileInfo to and from a JSON object with name, timestamp and hash, where name
 * and hash are required strings and timestamp is an optional Long. Reading skips unknown keys and
 * reports all missing required keys in one JsonDataException.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncFileInfo
import com.squareup.moshi.JsonDataException


import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_CloudSyncFileInfoJsonAdapter() : NamedJsonAdapter<CloudSyncFileInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.CloudSyncFileInfo)") {
	private val options : JsonReader.Options = JsonReader.Options.of("name", "timestamp", "hash")

	override fun toJson(writer: JsonWriter, value: CloudSyncFileInfo?) {
		if (value == null) {
			writer.nullValue()
			return
		}
		// This method leaves serializeNulls as the caller set it, so a null timestamp is either
		// written as null or left out, depending on the writer.
		writer.beginObject()
		writer.name("name")
		writer.value(value.name)
		writer.name("timestamp")
		writer.value(value.timestamp)
		writer.name("hash")
		writer.value(value.hash)
		writer.endObject()
	}

	override fun fromJson(reader: JsonReader): CloudSyncFileInfo? {
		if (reader.peek() == JsonReader.Token.NULL) {
			reader.nextNull<Unit>()
			return null
		}
		var builder: StringBuilder? = null
		reader.beginObject()
		var nameResult : String? = null
		var isSetName = false
		// This field has no flag, so an absent key and an explicit null both leave it null, and
		// that null is passed straight to the constructor.
		var timestampResult : Long? = null
		var hashResult : String? = null
		var isSetHash = false
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						nameResult = reader.nextString()
						isSetName = true
					}
				}
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						timestampResult = reader.nextLong()
					}
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						hashResult = reader.nextString()
						isSetHash = true
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A name or hash given as JSON null was skipped without setting its flag, so it is
		// reported here as missing together with any key that never appeared.
		if (!isSetName) {
			builder = builder.appendNullableError("name", "name")
		}
		if (!isSetHash) {
			builder = builder.appendNullableError("hash", "hash")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.path).append(")").toString())
		}
		return CloudSyncFileInfo(nameResult!!, timestampResult, hashResult!!)
	}
}
