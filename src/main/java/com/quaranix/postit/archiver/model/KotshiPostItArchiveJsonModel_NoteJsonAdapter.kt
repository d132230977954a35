/*
 * Converts JSON objects to and from PostItArchiveJsonModel.Note with Moshi, for one concrete
 * EditInfo subtype E. The constructor resolves a delegate adapter for each complex property, and
 * the one for noteEditInfo is taken from the supplied type arguments. fromJson walks the object's
 * names and records required primitives with per-field flags and defaulted properties with bits in
 * mask1. It throws one combined error if anything required is missing, then builds the note
 * through the primary constructor or through a cached reflective defaults constructor. toJson
 * writes every property back in the same order as the options list.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token as JsonToken
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import java.lang.reflect.Type

/**
 * Only types[0] is read from types, and it is used as the runtime type standing in for E.
 */
@Suppress("ClassName")
class KotshiPostItArchiveJsonModel_NoteJsonAdapter<E : PostItArchiveJsonModel.Note.EditInfo>(
    moshi: Moshi, types: Array<Type>
) :
    NamedJsonAdapter<PostItArchiveJsonModel.Note<E>>("KotshiJsonAdapter(PostItArchiveJsonModel.Note)") {

    /**
     * Looked up on the first read that needs defaults and then reused. The volatile write lets
     * other threads see the cached value, and a race between threads at worst repeats the lookup.
     */
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Note<E>>? = null

    /**
     * Each delegate adapter is resolved once, when this adapter is built, so moshi.adapter fails
     * here if no adapter exists. The trailing name is what Moshi reports for such a lookup
     * failure.
     */
    private val uUIDAdapter: JsonAdapter<SyncId> = moshi.adapter(SyncId::class.java, emptySet(), "UUID")

    private val contentUUIDAdapter: JsonAdapter<NoteId> =
        moshi.adapter(NoteId::class.java, emptySet(), "contentUUID")

    private val cornersAdapter: JsonAdapter<Quadrilateral> =
        moshi.adapter(Quadrilateral::class.java, emptySet(), "corners")

    private val sizeClassAdapter: JsonAdapter<SizeClass> = moshi.adapter(SizeClass::class.java, emptySet(), "sizeClass")

    private val layoutRotationAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "layoutRotation")

    private val backgroundColorAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA> =
        moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, emptySet(), "backgroundColor")

    private val boardAdapter: JsonAdapter<FolderId> = moshi.adapter(FolderId::class.java, emptySet(), "board")

    /**
     * The cast is unchecked: the adapter actually produces whatever type types[0] names, not
     * necessarily E.
     */
    @Suppress("UNCHECKED_CAST")
    private val noteEditInfoAdapter: JsonAdapter<E> =
        moshi.adapter<Any>(types[0], emptySet(), "noteEditInfo") as JsonAdapter<E>

    private val ocrAdapter: JsonAdapter<PostItArchiveJsonModel.Note.OcrInfo> =
        moshi.adapter(PostItArchiveJsonModel.Note.OcrInfo::class.java, emptySet(), "ocr")

    /**
     * A name's position here is the number matched in fromJson's when branches and also its bit
     * index in mask1. Both follow the Note constructor's parameter order, so names cannot be
     * reordered or inserted without changing both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("UUID", "contentUUID", "corners", "index", "layoutIndex", "layoutZOrder", "centerX", "centerY", "width", "height", "sizeClass", "layoutRotation", "enhancementMethod", "positionInitialized", "backgroundColor", "noteUUID", "isDigitalNote", "board", "userProvidedText", "noteEditInfo", "ocr")

    /**
     * Returns null for a JSON null. Otherwise it consumes exactly one object and skips any name
     * not listed in options.
     */
    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Note<E>? {
        if (reader.peek() === JsonToken.NULL) {
            return reader.nextNull()
        }

        var _UUID: SyncId? = null
        var _contentUUID: NoteId? = null
        var _corners: Quadrilateral? = null
        // Required primitives start at zero only as placeholders, because a present value of 0
        // cannot be told apart from a missing one; the mask1__ flags below decide presence
        // instead.
        var _index: Int = 0
        var _layoutIndex: Int = 0
        var _layoutZOrder: Int = 0
        var _centerX: Float = 0.0f
        var _centerY: Float = 0.0f
        var _width: Float = 0.0f
        var _height: Float = 0.0f
        var _sizeClass: SizeClass? = null
        var _layoutRotation: Float? = null
        var _enhancementMethod: String? = null
        var _positionInitialized: Boolean? = null
        var _backgroundColor: PostItArchiveJsonModel.ColorRGBA? = null
        var _noteUUID: String? = null
        var _isDigitalNote: Boolean? = null
        var _board: FolderId? = null
        var _userProvidedText: String? = null
        var _noteEditInfo: E? = null
        var _ocr: PostItArchiveJsonModel.Note.OcrInfo? = null
        // Starts with all bits set. Reading a defaulted property clears the bit at its constructor
        // position (corners is bit 2, hence 0xfffffffb), and any bit still set tells the defaults
        // constructor to use that property's default.
        var mask1: Int = -1
        var mask1__index: Int = 0
        var mask1__layoutIndex: Int = 0
        var mask1__layoutZOrder: Int = 0
        var mask1__centerX: Int = 0
        var mask1__centerY: Int = 0
        // Names may come in any order, and a repeated name overwrites the earlier value whenever
        // the later one is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _UUID = uUIDAdapter.fromJson(reader)
                1 -> _contentUUID = contentUUIDAdapter.fromJson(reader)
                2 -> {
                    _corners = cornersAdapter.fromJson(reader)
                    // The bit is cleared even when the adapter returns null, so an explicit
                    // "corners": null replaces the default with null.
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                3 -> {
                    // A JSON null for a required Int is skipped without setting its flag, so it is
                    // reported as missing, exactly like an absent name.
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _index = reader.nextInt()
                        mask1__index = 1
                    }
                }
                4 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _layoutIndex = reader.nextInt()
                        mask1__layoutIndex = 1
                    }
                }
                5 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _layoutZOrder = reader.nextInt()
                        mask1__layoutZOrder = 1
                    }
                }
                6 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _centerX = reader.nextFloat()
                        mask1__centerX = 1
                    }
                }
                7 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _centerY = reader.nextFloat()
                        mask1__centerY = 1
                    }
                }
                8 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _width = reader.nextFloat()
                        // Unlike corners, a null width is skipped and leaves bit 8 set, so the
                        // constructor's default is used rather than 0.0f.
                        mask1 = mask1 and 0xfffffeff.toInt()
                    }
                }
                9 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _height = reader.nextFloat()
                        mask1 = mask1 and 0xfffffdff.toInt()
                    }
                }
                10 -> {
                    _sizeClass = sizeClassAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }
                // layoutRotation has no mask bit, because it is required. A missing or null value
                // leaves the local null and triggers the error after the loop.
                11 -> _layoutRotation = layoutRotationAdapter.fromJson(reader)
                12 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _enhancementMethod = reader.nextString()
                    }
                }
                13 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _positionInitialized = reader.nextBoolean()
                    }
                    // The bit is cleared after the null check, so "positionInitialized": null
                    // passes null to the constructor instead of falling back to the default.
                    // noteUUID, isDigitalNote and userProvidedText behave the same way.
                    mask1 = mask1 and 0xffffdfff.toInt()
                }
                14 -> {
                    _backgroundColor = backgroundColorAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                15 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _noteUUID = reader.nextString()
                    }
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                16 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _isDigitalNote = reader.nextBoolean()
                    }
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                17 -> {
                    _board = boardAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                18 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _userProvidedText = reader.nextString()
                    }
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                19 -> {
                    // The nested object is decoded by the adapter obtained from types[0], so the
                    // same Note layout carries whichever EditInfo subtype that type names.
                    _noteEditInfo = noteEditInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                20 -> {
                    _ocr = ocrAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffefffff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Stays null while nothing is missing. Each appendNullableError call returns the builder
        // to keep, so a single exception names every missing required property followed by the
        // reader's path.
        var errorBuilder: StringBuilder? = null
        if (_UUID == null) {
            errorBuilder = errorBuilder.appendNullableError("UUID", "UUID")
        }
        if (_contentUUID == null) {
            errorBuilder = errorBuilder.appendNullableError("contentUUID", "contentUUID")
        }
        if (mask1__index == 0) {
            errorBuilder = errorBuilder.appendNullableError("index", "index")
        }
        if (mask1__layoutIndex == 0) {
            errorBuilder = errorBuilder.appendNullableError("layoutIndex", "layoutIndex")
        }
        if (mask1__layoutZOrder == 0) {
            errorBuilder = errorBuilder.appendNullableError("layoutZOrder", "layoutZOrder")
        }
        if (mask1__centerX == 0) {
            errorBuilder = errorBuilder.appendNullableError("centerX", "centerX")
        }
        if (mask1__centerY == 0) {
            errorBuilder = errorBuilder.appendNullableError("centerY", "centerY")
        }
        if (_layoutRotation == null) {
            errorBuilder = errorBuilder.appendNullableError("layoutRotation", "layoutRotation")
        }
        if (_enhancementMethod == null) {
            errorBuilder = errorBuilder.appendNullableError("enhancementMethod", "enhancementMethod")
        }
        if (errorBuilder != null) {
            throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }
        // Every defaulted property was read, so the primary constructor can be used.
        if (mask1 == 0xffe018fb.toInt()) {
            // 0xffe018fb is -1 with exactly the twelve defaulted bits cleared (2, 8 to 10, and 13
            // to 20). For example, a note lacking only "ocr" keeps bit 20 set, fails this test and
            // goes through the defaults constructor. The !! operators cannot throw here, since any
            // missing required value already caused a throw above.
            return PostItArchiveJsonModel.Note<E>(
                UUID = _UUID!!,
                contentUUID = _contentUUID!!,
                corners = _corners,
                index = _index,
                layoutIndex = _layoutIndex,
                layoutZOrder = _layoutZOrder,
                centerX = _centerX,
                centerY = _centerY,
                width = _width,
                height = _height,
                sizeClass = _sizeClass,
                layoutRotation = _layoutRotation!!,
                enhancementMethod = _enhancementMethod!!,
                positionInitialized = _positionInitialized,
                backgroundColor = _backgroundColor,
                noteUUID = _noteUUID,
                isDigitalNote = _isDigitalNote,
                board = _board,
                userProvidedText = _userProvidedText,
                noteEditInfo = _noteEditInfo,
                ocr = _ocr,
            )
        }
        // Otherwise the synthetic defaults constructor fills in the properties whose mask bits are still set.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.defaultConstructor
            ?: (PostItArchiveJsonModel.Note::class.java.getDeclaredConstructor(
                SyncId::class.java,
                NoteId::class.java,
                Quadrilateral::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                SizeClass::class.java,
                Float::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaObjectType,
                PostItArchiveJsonModel.ColorRGBA::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                FolderId::class.java,
                String::class.java,
                PostItArchiveJsonModel.Note.EditInfo::class.java,
                PostItArchiveJsonModel.Note.OcrInfo::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java,
            ) as Constructor<PostItArchiveJsonModel.Note<E>>).also { this.defaultConstructor = it }
        // The looked-up signature lists the 21 properties, then one Int mask and a
        // DefaultConstructorMarker, which is passed as null. E is erased, so noteEditInfo is
        // matched as EditInfo. Nullable Booleans use the boxed class while Int and Float use
        // primitives, which reflection unboxes from the boxed locals.
        return localConstructor.newInstance(
            _UUID,
            _contentUUID,
            _corners,
            _index,
            _layoutIndex,
            _layoutZOrder,
            _centerX,
            _centerY,
            _width,
            _height,
            _sizeClass,
            _layoutRotation,
            _enhancementMethod,
            _positionInitialized,
            _backgroundColor,
            _noteUUID,
            _isDigitalNote,
            _board,
            _userProvidedText,
            _noteEditInfo,
            _ocr,
            mask1,
            null,
        )
    }

    /**
     * Writes all 21 names in options order and hands null values to the delegates or the writer
     * instead of omitting the name. Ints widen to Long and Floats to Double, so a centerX of 0.1f
     * is written as 0.10000000149011612.
     */
    override fun toJson(writer: JsonWriter, instance: PostItArchiveJsonModel.Note<E>?) {
        if (instance == null) {
            writer.nullValue(); return
        }
        writer.beginObject()
        writer.name("UUID"); uUIDAdapter.toJson(writer, instance.UUID)
        writer.name("contentUUID"); contentUUIDAdapter.toJson(writer, instance.contentUUID)
        writer.name("corners"); cornersAdapter.toJson(writer, instance.corners)
        writer.name("index").value(instance.index.toLong())
        writer.name("layoutIndex").value(instance.layoutIndex.toLong())
        writer.name("layoutZOrder").value(instance.layoutZOrder.toLong())
        writer.name("centerX").value(instance.centerX.toDouble())
        writer.name("centerY").value(instance.centerY.toDouble())
        writer.name("width").value(instance.width.toDouble())
        writer.name("height").value(instance.height.toDouble())
        writer.name("sizeClass"); sizeClassAdapter.toJson(writer, instance.sizeClass)
        writer.name("layoutRotation"); layoutRotationAdapter.toJson(writer, instance.layoutRotation)
        writer.name("enhancementMethod").value(instance.enhancementMethod)
        writer.name("positionInitialized").value(instance.positionInitialized)
        writer.name("backgroundColor"); backgroundColorAdapter.toJson(writer, instance.backgroundColor)
        writer.name("noteUUID").value(instance.noteUUID)
        writer.name("isDigitalNote").value(instance.isDigitalNote)
        writer.name("board"); boardAdapter.toJson(writer, instance.board)
        writer.name("userProvidedText").value(instance.userProvidedText)
        writer.name("noteEditInfo"); noteEditInfoAdapter.toJson(writer, instance.noteEditInfo)
        writer.name("ocr"); ocrAdapter.toJson(writer, instance.ocr)
        writer.endObject()
    }
}
