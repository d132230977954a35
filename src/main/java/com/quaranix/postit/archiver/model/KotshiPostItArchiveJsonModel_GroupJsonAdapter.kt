/*
 * Converts a generic Group<N> to and from a JSON object; the notes list uses an adapter built from
 * the first element of types. titleNote, color and notes go through adapters obtained from Moshi
 * at construction. Required keys are tracked with isSet flags or null checks. name and titleNote
 * are tracked with a bit mask. When both appear, the constructor is called directly; otherwise the
 * default-arguments constructor is looked up by reflection, cached and called with the mask.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Group
import com.squareup.moshi.JsonDataException
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter


import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_GroupJsonAdapter<N: PostItArchiveJsonModel.Note<*>>(moshi: Moshi, types: Array<Type>) : NamedJsonAdapter<Group<N>>("KotshiJsonAdapter(PostItArchiveJsonModel.Group)") {
	@Volatile private var defaultConstructor : Constructor<Group<N>>? = null
	private val titleNoteAdapter : JsonAdapter<PostItArchiveJsonModel.GroupTitleNote> = moshi.adapter(PostItArchiveJsonModel.GroupTitleNote::class.java, emptySet(), "titleNote")
	private val colorAdapter : JsonAdapter<ColorRGBA> = moshi.adapter(ColorRGBA::class.java, emptySet(), "color")
	/**
	 * types[0] must be the type argument for N; an empty types array fails here with an index
	 * error when the adapter is built.
	 */
	private val notesAdapter : JsonAdapter<List<N>> = moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "notes")
	private val options : JsonReader.Options = JsonReader.Options.of("name", "titleNote", "width", "height", "positionX", "positionY", "layoutType", "color", "notes")

	override fun toJson(writer: JsonWriter, value: Group<N>?) {
		if (value == null) {
			writer.nullValue()
			return
		}
		writer.beginObject()
		writer.name("name")
		writer.value(value.name)
		writer.name("titleNote")
		titleNoteAdapter.toJson(writer, value.titleNote)
		writer.name("width")
		writer.value(value.width)
		writer.name("height")
		writer.value(value.height)
		writer.name("positionX")
		writer.value(value.positionX)
		writer.name("positionY")
		writer.value(value.positionY)
		writer.name("layoutType")
		writer.value(value.layoutType)
		writer.name("color")
		colorAdapter.toJson(writer, value.color)
		writer.name("notes")
		notesAdapter.toJson(writer, value.notes)
		writer.endObject()
	}

	override fun fromJson(reader: JsonReader): Group<N>? {
		if (reader.peek() == JsonReader.Token.NULL) {
			reader.nextNull<Unit>()
			return null
		}
		// A cleared bit marks a defaulted parameter that was present in the JSON.
		var _mask0 = -1
		var nameResult : String? = null
		var titleNoteResult : PostItArchiveJsonModel.GroupTitleNote? = null
		var widthResult : Int = 0
		var isSetWidth = false
		var heightResult : Int = 0
		var isSetHeight = false
		var positionXResult : Float = 0.0f
		var isSetPositionX = false
		var positionYResult : Float = 0.0f
		var isSetPositionY = false
		var layoutTypeResult : String? = null
		var colorResult : ColorRGBA? = null
		var notesResult : List<N>? = null
		var builder: StringBuilder? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						nameResult = reader.nextString()
					}
					// The bit is cleared even when the value was JSON null, so an explicit null
					// name reaches the constructor as null instead of being replaced by the
					// default.
					_mask0 = _mask0 and 1.inv()
				}
				1 -> {
					titleNoteResult = titleNoteAdapter.fromJson(reader)
					// Whatever titleNoteAdapter returns is kept, and clearing bit 1 overrides the
					// default.
					_mask0 = _mask0 and 2.inv()
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						widthResult = reader.nextInt()
						isSetWidth = true
					}
				}
				3 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						heightResult = reader.nextInt()
						isSetHeight = true
					}
				}
				4 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						positionXResult = reader.nextFloat()
						isSetPositionX = true
					}
				}
				5 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						positionYResult = reader.nextFloat()
						isSetPositionY = true
					}
				}
				6 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						layoutTypeResult = reader.nextString()
					}
				}
				7 -> {
					// color has no mask bit and no required check, so an absent or null color
					// leaves colorResult null, and it goes to the constructor unchanged.
					colorResult = colorAdapter.fromJson(reader)
				}
				8 -> {
					notesResult = notesAdapter.fromJson(reader)
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		if (!isSetWidth) {
			builder = builder.appendNullableError("width", "width")
		}
		if (!isSetHeight) {
			builder = builder.appendNullableError("height", "height")
		}
		if (!isSetPositionX) {
			builder = builder.appendNullableError("positionX", "positionX")
		}
		if (!isSetPositionY) {
			builder = builder.appendNullableError("positionY", "positionY")
		}
		// layoutType and notes are required but have no flags: an absent key, a null value and,
		// for notes, an adapter returning null all count as missing.
		if (layoutTypeResult == null) {
			builder = builder.appendNullableError("layoutType", "layoutType")
		}
		if (notesResult == null) {
			builder = builder.appendNullableError("notes", "notes")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.path).append(")").toString())
		}
		// -4 is -1 with bits 0 and 1 cleared, which means name and titleNote were both present.
		// Example: with only name present the mask is -2, bit 1 stays set, and the reflective path
		// uses titleNote's default.
		if (_mask0 == -4) {
			return Group(nameResult, titleNoteResult, widthResult, heightResult, positionXResult, positionYResult, layoutTypeResult!!, colorResult, notesResult!!)
		}
		// Some defaulted parameters are missing, so go through the synthetic default constructor.
		var _constructor_mask0 = _mask0
		// Looked up only on the first call that needs it and then reused; the parameter list is
		// the nine constructor parameters followed by the Int mask and the
		// DefaultConstructorMarker that Kotlin appends.
		var _constructorResult = defaultConstructor
		if (_constructorResult == null) {
			_constructorResult = Group::class.java.getDeclaredConstructor(String::class.java, PostItArchiveJsonModel.GroupTitleNote::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType, String::class.java, ColorRGBA::class.java, List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java) as Constructor<Group<N>>
			defaultConstructor = _constructorResult
		}
		// The trailing null fills the DefaultConstructorMarker slot; layoutTypeResult and
		// notesResult are non-null by now, because the checks above would have thrown.
		return _constructorResult.newInstance( nameResult, titleNoteResult, widthResult, heightResult, positionXResult, positionYResult, layoutTypeResult, colorResult, notesResult, _constructor_mask0, null) as Group<N>
	}
}
