package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.Group
import com.squareup.moshi.JsonDataException
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import rl.d0_2
import rl.i0_2
import rl.k_2
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

/**
 * Generic over the note type; types[0] supplies the element type of the notes list.
 */
internal class KotshiPostItArchiveJsonModel_GroupJsonAdapter<N: PostItArchiveJsonModel.Note<*>>(moshi: d0_2, types: Array<Type>) : a_2<Group<N>>("KotshiJsonAdapter(PostItArchiveJsonModel.Group)") {
	/**
	 * Found by reflection once and cached; volatile so other threads see the cached constructor,
	 * though a race may look it up twice.
	 */
	@Volatile private var defaultConstructor : Constructor<Group<N>>? = null
	private val titleNoteAdapter : k_2<PostItArchiveJsonModel.GroupTitleNote> = moshi.c(PostItArchiveJsonModel.GroupTitleNote::class.java, emptySet(), "titleNote")
	private val colorAdapter : k_2<ColorRGBA> = moshi.c(ColorRGBA::class.java, emptySet(), "color")
	/**
	 * List element adapter built from the runtime type argument rather than N, which is erased.
	 */
	private val notesAdapter : k_2<List<N>> = moshi.c(i0_2.g(List::class.java, types[0]), emptySet(), "notes")
	private val options : n_2 = n_2.a("name", "titleNote", "width", "height", "positionX", "positionY", "layoutType", "color", "notes")

	override fun toJson(writer: v_2, value: Group<N>?) {
		if (value == null) {
			writer.m()
			return
		}
		writer.d()
		writer.l("name")
		writer.a0(value.name)
		writer.l("titleNote")
		titleNoteAdapter.toJson(writer, value.titleNote)
		writer.l("width")
		writer.V(value.width)
		writer.l("height")
		writer.V(value.height)
		writer.l("positionX")
		writer.V(value.positionX)
		writer.l("positionY")
		writer.V(value.positionY)
		writer.l("layoutType")
		writer.a0(value.layoutType)
		writer.l("color")
		colorAdapter.toJson(writer, value.color)
		writer.l("notes")
		notesAdapter.toJson(writer, value.notes)
		writer.g()
	}

	override fun fromJson(reader: p_2): Group<N>? {
		if (reader.N() == o_2.NULL) {
			reader.K<Unit>()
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
		reader.d()
		while (reader.k()) {
			when (reader.c0(options)) {
				0 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						nameResult = reader.M()
					}
					// The bit is cleared even for an explicit null, so a present null overrides
					// the default with null instead of falling back to it.
					_mask0 = _mask0 and 1.inv()
				}
				1 -> {
					// titleNote stays present even when its adapter yields null, for the same
					// reason.
					titleNoteResult = titleNoteAdapter.fromJson(reader)
					_mask0 = _mask0 and 2.inv()
				}
				2 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						widthResult = reader.q()
						isSetWidth = true
					}
				}
				3 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						heightResult = reader.q()
						isSetHeight = true
					}
				}
				4 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						positionXResult = dc.a_2.S(reader)
						isSetPositionX = true
					}
				}
				5 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						positionYResult = dc.a_2.S(reader)
						isSetPositionY = true
					}
				}
				6 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						layoutTypeResult = reader.M()
					}
				}
				7 -> {
					// color is not in the mask and not checked below, so an absent color passes
					// null to the constructor.
					colorResult = colorAdapter.fromJson(reader)
				}
				8 -> {
					notesResult = notesAdapter.fromJson(reader)
				}
				-1 -> {
					// Unknown name, skip it.
					reader.h0()
					reader.i0()
				}
			}
		}
		reader.f()
		if (!isSetWidth) {
			builder = dc.a_2.b(builder, "width", "width")
		}
		if (!isSetHeight) {
			builder = dc.a_2.b(builder, "height", "height")
		}
		if (!isSetPositionX) {
			builder = dc.a_2.b(builder, "positionX", "positionX")
		}
		if (!isSetPositionY) {
			builder = dc.a_2.b(builder, "positionY", "positionY")
		}
		// layoutType and notes use null as the missing marker, since they have no flag; an
		// explicit null also fails here.
		if (layoutTypeResult == null) {
			builder = dc.a_2.b(builder, "layoutType", "layoutType")
		}
		if (notesResult == null) {
			builder = dc.a_2.b(builder, "notes", "notes")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.g()).append(")").toString())
		}
		// -4 is -1 with bits 0 and 1 cleared, meaning both defaulted parameters were present, so
		// the public constructor can be called directly.
		if (_mask0 == -4) {
			return Group(nameResult, titleNoteResult, widthResult, heightResult, positionXResult, positionYResult, layoutTypeResult!!, colorResult, notesResult!!)
		}
		// Some defaulted parameters are missing, so go through the synthetic default constructor.
		var _constructor_mask0 = _mask0
		var _constructorResult = defaultConstructor
		if (_constructorResult == null) {
			// Parameter list must match Group's primary constructor exactly, followed by the int
			// mask and the marker, or the lookup fails at runtime.
			_constructorResult = Group::class.java.getDeclaredConstructor(String::class.java, PostItArchiveJsonModel.GroupTitleNote::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType, String::class.java, ColorRGBA::class.java, List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java) as Constructor<Group<N>>
			defaultConstructor = _constructorResult
		}
		// The trailing null fills the DefaultConstructorMarker slot, which is only a signature
		// marker.
		return _constructorResult.newInstance( nameResult, titleNoteResult, widthResult, heightResult, positionXResult, positionYResult, layoutTypeResult, colorResult, notesResult, _constructor_mask0, null) as Group<N>
	}
}
