package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.product.FixedSize

// Reads and writes FixedSize through the FixedNoteSize JSON form.
internal class FixedNoteSizeJsonAdapter(private val delegate: JsonAdapter<FixedNoteSize>) : JsonAdapter<FixedSize>() {

	/**
	 * A null value is written as JSON null; otherwise width, height and flipped map to w, h and
	 * isFlipped.
	 */
	override fun toJson(writer: JsonWriter, value: FixedSize?) {
		delegate.toJson(writer, value?.run { FixedNoteSize(width, height, flipped) })
	}

	override fun fromJson(reader: JsonReader): FixedSize? {
		// A JSON null yields null rather than a FixedSize.
		return delegate.fromJson(reader)?.run { FixedSize(w, h, isFlipped) }
	}
}
