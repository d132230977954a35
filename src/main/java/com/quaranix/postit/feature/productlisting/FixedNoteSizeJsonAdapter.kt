package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import product.ProductNoteSize

// Reads and writes ProductNoteSize through the FixedNoteSize JSON form.
internal class FixedNoteSizeJsonAdapter(private val delegate: JsonAdapter<FixedNoteSize>) : JsonAdapter<ProductNoteSize>() {

	/**
	 * A null value is written as JSON null; otherwise width, height and flipped map to w, h and
	 * isFlipped.
	 */
	override fun toJson(writer: JsonWriter, value: ProductNoteSize?) {
		delegate.toJson(writer, value?.run { FixedNoteSize(width, height, flipped) })
	}

	override fun fromJson(reader: JsonReader): ProductNoteSize? {
		// A JSON null yields null rather than a ProductNoteSize.
		return delegate.fromJson(reader)?.run { ProductNoteSize(w, h, isFlipped) }
	}
}
