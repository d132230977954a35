package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncFileInfo
import com.squareup.moshi.JsonDataException
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

/**
 * Reads and writes a CloudSyncFileInfo; only name and hash are required.
 */
internal class KotshiPostItArchiveJsonModel_CloudSyncFileInfoJsonAdapter() : a_2<CloudSyncFileInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.CloudSyncFileInfo)") {
	private val options : n_2 = n_2.a("name", "timestamp", "hash")

	override fun toJson(writer: v_2, value: CloudSyncFileInfo?) {
		if (value == null) {
			writer.m()
			return
		}
		writer.d()
		writer.l("name")
		writer.a0(value.name)
		writer.l("timestamp")
		writer.V(value.timestamp)
		writer.l("hash")
		writer.a0(value.hash)
		writer.g()
	}

	override fun fromJson(reader: p_2): CloudSyncFileInfo? {
		if (reader.N() == o_2.NULL) {
			reader.K<Unit>()
			return null
		}
		var builder: StringBuilder? = null
		reader.d()
		var nameResult : String? = null
		var isSetName = false
		// timestamp is optional, so a null Long is passed through when the key is absent or
		// explicitly null.
		var timestampResult : Long? = null
		var hashResult : String? = null
		var isSetHash = false
		while (reader.k()) {
			when (reader.c0(options)) {
				0 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						nameResult = reader.M()
						isSetName = true
					}
				}
				1 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						timestampResult = reader.r()
					}
				}
				2 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						hashResult = reader.M()
						isSetHash = true
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.h0()
					reader.i0()
				}
			}
		}
		reader.f()
		// A missing name and hash are both listed in one exception rather than failing on the
		// first.
		if (!isSetName) {
			builder = dc.a_2.b(builder, "name", "name")
		}
		if (!isSetHash) {
			builder = dc.a_2.b(builder, "hash", "hash")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.g()).append(")").toString())
		}
		return CloudSyncFileInfo(nameResult!!, timestampResult, hashResult!!)
	}
}
