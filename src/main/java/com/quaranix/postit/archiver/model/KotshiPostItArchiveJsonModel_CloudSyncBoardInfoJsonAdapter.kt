package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncBoardInfo
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.CloudSyncFileInfo
import com.squareup.moshi.JsonDataException
import app.geo.ItemId
import rl.d0_2
import rl.i0_2
import rl.k_2
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

/**
 * Reads and writes a CloudSyncBoardInfo object; unknown keys are skipped, and a missing required
 * key fails the whole read.
 */
internal class KotshiPostItArchiveJsonModel_CloudSyncBoardInfoJsonAdapter(moshi: d0_2) : a_2<CloudSyncBoardInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.CloudSyncBoardInfo)") {
	private val boardIdAdapter : k_2<ItemId> = moshi.c(ItemId::class.java, emptySet(), "boardId")
	private val filesAdapter : k_2<List<CloudSyncFileInfo>> = moshi.c(i0_2.g(List::class.java, CloudSyncFileInfo::class.java), emptySet(), "files")
	/**
	 * The order of these names fixes the indices matched in fromJson, so inserting or reordering a
	 * name shifts every branch below.
	 */
	private val options : n_2 = n_2.a("boardId", "boardName", "createdTimestamp", "changedTimestamp", "hash", "parent", "files")

	override fun toJson(writer: v_2, value: CloudSyncBoardInfo?) {
		if (value == null) {
			writer.m()
			return
		}
		// Nulls are written for this object only; the caller's setting is restored in the finally
		// block even if a nested adapter throws.
		val currentSerializeNullsState = writer.u
		writer.u = true
		try {
		  writer.d()
		  writer.l("boardId")
		  boardIdAdapter.toJson(writer, value.boardId)
		  writer.l("boardName")
		  writer.a0(value.boardName)
		  writer.l("createdTimestamp")
		  writer.N(value.createdTimestamp)
		  writer.l("changedTimestamp")
		  writer.N(value.changedTimestamp)
		  writer.l("hash")
		  writer.a0(value.hash)
		  writer.l("parent")
		  writer.a0(value.parent)
		  writer.l("files")
		  filesAdapter.toJson(writer, value.files)
		  writer.g()
		}
		finally {
			writer.u = currentSerializeNullsState
		}
	}

	override fun fromJson(reader: p_2): CloudSyncBoardInfo? {
		if (reader.N() == o_2.NULL) {
			reader.K<Unit>()
			return null
		}
		// Collects the names of every missing required key so one exception reports them all, not
		// just the first.
		var builder: StringBuilder? = null
		reader.d()
		var boardIdResult : ItemId? = null
		var boardNameResult : String? = null
		var isSetBoardName = false
		// A primitive Long cannot be null, so a separate flag tells an explicit value of 0 apart
		// from an absent key.
		var createdTimestampResult : Long = 0L
		var isSetCreatedTimestamp = false
		var changedTimestampResult : Long = 0L
		var isSetChangedTimestamp = false
		var hashResult : String? = null
		var isSetHash = false
		var parentResult : String? = null
		var filesResult : List<CloudSyncFileInfo>? = null
		while (reader.k()) {
			when (reader.c0(options)) {
				0 -> {
					boardIdResult = boardIdAdapter.fromJson(reader)
				}
				1 -> {
					// An explicit JSON null is skipped and leaves the flag unset, so it is
					// reported as missing like an absent key.
					if (reader.N() == o_2.NULL) reader.i0() else {
						boardNameResult = reader.M()
						isSetBoardName = true
					}
				}
				2 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						createdTimestampResult = reader.r()
						isSetCreatedTimestamp = true
					}
				}
				3 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						changedTimestampResult = reader.r()
						isSetChangedTimestamp = true
					}
				}
				4 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						hashResult = reader.M()
						isSetHash = true
					}
				}
				// parent is optional: null or absent leaves it null and is never reported.
				5 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						parentResult = reader.M()
					}
				}
				6 -> {
					filesResult = filesAdapter.fromJson(reader)
				}
				-1 -> {
					// Unknown name, skip it.
					reader.h0()
					reader.i0()
				}
			}
		}
		reader.f()
		if (boardIdResult == null) {
			builder = dc.a_2.b(builder, "boardId", "boardId")
		}
		if (!isSetBoardName) {
			builder = dc.a_2.b(builder, "boardName", "boardName")
		}
		if (!isSetCreatedTimestamp) {
			builder = dc.a_2.b(builder, "createdTimestamp", "createdTimestamp")
		}
		if (!isSetChangedTimestamp) {
			builder = dc.a_2.b(builder, "changedTimestamp", "changedTimestamp")
		}
		if (!isSetHash) {
			builder = dc.a_2.b(builder, "hash", "hash")
		}
		if (filesResult == null) {
			builder = dc.a_2.b(builder, "files", "files")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.g()).append(")").toString())
		}
		// Each non-null assertion here is guarded by the missing-key checks above, which throw
		// first.
		return CloudSyncBoardInfo(boardIdResult!!, boardNameResult!!, createdTimestampResult, changedTimestampResult, hashResult!!, parentResult, filesResult!!)
	}
}
