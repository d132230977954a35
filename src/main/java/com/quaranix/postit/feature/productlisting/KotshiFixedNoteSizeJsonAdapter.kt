/*
 * Converts FixedNoteSize to and from a JSON object with keys w, h and isFlipped, reading both
 * floats through Moshi adapters. fromJson requires w and h and gathers every missing one into a
 * single JsonDataException, while isFlipped is optional. If isFlipped was read, it calls the
 * primary constructor directly. Otherwise it calls the Kotlin default-argument constructor by
 * reflection so the default applies. toJson always writes all three keys.
 */
package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@OptIn(InternalKotshiApi::class)
class KotshiFixedNoteSizeJsonAdapter(moshi: Moshi) : NamedJsonAdapter<FixedNoteSize>("KotshiJsonAdapter(FixedNoteSize)") {
	private val options: JsonReader.Options = JsonReader.Options.of("w", "h", "isFlipped")

	private val wAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaObjectType, emptySet(), "w")

	private val hAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaObjectType, emptySet(), "h")

	@Volatile
	private var defaultConstructor: Constructor<FixedNoteSize>? = null

	override fun fromJson(reader: JsonReader): FixedNoteSize? {
		if (reader.peek() === JsonReader.Token.NULL) {
			return reader.nextNull<FixedNoteSize>()
		}
		// Bit 4 set means isFlipped was not read. Reading it clears that bit, giving 0xFFFFFFFB
		// (-5).
		var mask0 = -1
		var _wet: Float? = null
		var _het: Float? = null
		var isFlipped: Boolean = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					// Unknown keys are dropped together with their values.
					reader.skipName()
					reader.skipValue()
				}
				0 -> _wet = wAdapter.fromJson(reader)
				1 -> _het = hAdapter.fromJson(reader)
				2 -> {
					// A JSON null for isFlipped is skipped and keeps the bit set, so the default
					// false is used.
					if (reader.peek() === JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						isFlipped = reader.nextBoolean()
						mask0 = mask0 and 0xFFFFFFFB.toInt()
					}
				}
			}
		}
		reader.endObject()
		var missingProperty: StringBuilder? = null
		// For example, if both are absent, one exception names w and h and ends with the reader
		// path.
		if (_wet == null) {
			missingProperty = missingProperty.appendNullableError("w", "w")
		}
		if (_het == null) {
			missingProperty = missingProperty.appendNullableError("h", "h")
		}
		if (missingProperty != null) {
			val fullMessage = missingProperty.append(" (at path ").append(reader.path).append(')').toString()
			throw JsonDataException(fullMessage)
		}
		if (mask0 == 0xFFFFFFFB.toInt()) {
			return FixedNoteSize(
				w = _wet!!,
				h = _het!!,
				isFlipped = isFlipped
			)
		}
		// The first lookup is cached in the volatile field, so later calls skip reflection.
		val localConstructor = this.defaultConstructor
				?: FixedNoteSize::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,
						Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
						Integer.TYPE, DefaultConstructorMarker::class.java
				).also { this.defaultConstructor = it }
		// The trailing null fills the DefaultConstructorMarker slot. Because bit 4 is set, the
		// constructor replaces isFlipped with its default.
		return localConstructor.newInstance(_wet, _het, isFlipped, mask0, null)
	}

	override fun toJson(writer: JsonWriter, value: FixedNoteSize?) {
		if (value == null) {
			writer.nullValue()
			return
		}
		writer.beginObject()
				.name("w").apply { wAdapter.toJson(this, value.w) }
				.name("h").apply { hAdapter.toJson(this, value.h) }
				.name("isFlipped").value(value.isFlipped)
		writer.endObject()
	}
}
