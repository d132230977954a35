/*
 * Converts JSON objects to and from PostItArchiveJsonModel.Note.EditInfo.V4 with Moshi. fromJson
 * reads nine names, either through delegate adapters or as direct reads. It marks the three
 * required floats with flags and the two defaulted properties, backgroundColor and text, with bits
 * in mask0. After throwing one error that names every missing required value, it calls the primary
 * constructor when both defaulted properties were present, or otherwise a cached reflective
 * defaults constructor that receives the mask. toJson writes all nine properties in options order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import app.geo.ResourceId
import app.geo.TagId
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

@Suppress("ClassName")
class KotshiPostItArchiveJsonModel_Note_EditInfo_V4JsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<PostItArchiveJsonModel.Note.EditInfo.V4>("KotshiJsonAdapter(PostItArchiveJsonModel.Note.EditInfo.V4)") {

    /**
     * Cached by the first read that lacks backgroundColor or text. It is volatile so other threads
     * see it, and a race at worst repeats the lookup.
     */
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Note.EditInfo.V4>? = null

    private val imageUUIDAdapter: JsonAdapter<ResourceId> =
        moshi.adapter(ResourceId::class.java, emptySet(), "imageUUID")

    private val drawingImageUUIDAdapter: JsonAdapter<TagId> =
        moshi.adapter(TagId::class.java, emptySet(), "drawingImageUUID")

    private val backgroundColorAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA> =
        moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, emptySet(), "backgroundColor")

    /**
     * Shares a type with backgroundColor but gets its own adapter, requested under its own
     * property name for Moshi's lookup error.
     */
    private val textColorAdapter: JsonAdapter<PostItArchiveJsonModel.ColorRGBA> =
        moshi.adapter(PostItArchiveJsonModel.ColorRGBA::class.java, emptySet(), "textColor")

    private val noteRotationForTextAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "noteRotationForText")

    /**
     * A name's position is both its when branch number and its bit in mask0, matching the V4
     * constructor's parameter order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("imageUUID", "drawingImageUUID", "backgroundColor", "textColor", "text", "noteRotationForText", "textViewHeight", "textCenterY", "textPointSize")

    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Note.EditInfo.V4? {
        if (reader.peek() === JsonToken.NULL) {
            return reader.nextNull()
        }

        var _imageUUID: ResourceId? = null
        var _drawingImageUUID: TagId? = null
        var _backgroundColor: PostItArchiveJsonModel.ColorRGBA? = null
        var _textColor: PostItArchiveJsonModel.ColorRGBA? = null
        var _text: String? = null
        var _noteRotationForText: Float? = null
        var _textViewHeight: Float = 0.0f
        var _textCenterY: Float = 0.0f
        var _textPointSize: Float = 0.0f
        // All bits are set at the start. Only bit 2 (backgroundColor) and bit 4 (text) are ever
        // cleared.
        var mask0: Int = -1
        // These flags mark the required floats as seen, because 0.0f is both their starting value
        // and a legal value.
        var mask1__textViewHeight: Int = 0
        var mask1__textCenterY: Int = 0
        var mask1__textPointSize: Int = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _imageUUID = imageUUIDAdapter.fromJson(reader)
                1 -> _drawingImageUUID = drawingImageUUIDAdapter.fromJson(reader)
                2 -> {
                    _backgroundColor = backgroundColorAdapter.fromJson(reader)
                    // Cleared even when the adapter returns null, so an explicit null replaces the
                    // default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> _textColor = textColorAdapter.fromJson(reader)
                4 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _text = reader.nextString()
                    }
                    // Cleared after the null check, so "text": null yields a null text, while an
                    // absent name keeps the default.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                // Required, but read as a nullable Float: a JSON null leaves it null, and it is
                // reported as missing below.
                5 -> _noteRotationForText = noteRotationForTextAdapter.fromJson(reader)
                6 -> {
                    // A null float is skipped without setting its flag, so it counts as missing.
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _textViewHeight = reader.nextFloat()
                        mask1__textViewHeight = 1
                    }
                }
                7 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _textCenterY = reader.nextFloat()
                        mask1__textCenterY = 1
                    }
                }
                8 -> {
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                    } else {
                        _textPointSize = reader.nextFloat()
                        mask1__textPointSize = 1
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
        // Gathers every missing required property before throwing, so one exception lists them all
        // together with the reader's path.
        var errorBuilder: StringBuilder? = null
        if (_imageUUID == null) {
            errorBuilder = errorBuilder.appendNullableError("imageUUID", "imageUUID")
        }
        if (_drawingImageUUID == null) {
            errorBuilder = errorBuilder.appendNullableError("drawingImageUUID", "drawingImageUUID")
        }
        if (_textColor == null) {
            errorBuilder = errorBuilder.appendNullableError("textColor", "textColor")
        }
        if (_noteRotationForText == null) {
            errorBuilder = errorBuilder.appendNullableError("noteRotationForText", "noteRotationForText")
        }
        if (mask1__textViewHeight == 0) {
            errorBuilder = errorBuilder.appendNullableError("textViewHeight", "textViewHeight")
        }
        if (mask1__textCenterY == 0) {
            errorBuilder = errorBuilder.appendNullableError("textCenterY", "textCenterY")
        }
        if (mask1__textPointSize == 0) {
            errorBuilder = errorBuilder.appendNullableError("textPointSize", "textPointSize")
        }
        if (errorBuilder != null) {
            throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }
        // Every defaulted property was read, so the primary constructor can be used.
        if (mask0 == 0xffffffeb.toInt()) {
            // 0xffffffeb is -1 with bits 2 and 4 cleared, meaning both backgroundColor and text
            // were read. The !! operators cannot fail, because missing required values have
            // already thrown.
            return PostItArchiveJsonModel.Note.EditInfo.V4(
                imageUUID = _imageUUID!!,
                drawingImageUUID = _drawingImageUUID!!,
                backgroundColor = _backgroundColor,
                textColor = _textColor!!,
                text = _text,
                noteRotationForText = _noteRotationForText!!,
                textViewHeight = _textViewHeight,
                textCenterY = _textCenterY,
                textPointSize = _textPointSize,
            )
        }
        // Otherwise the synthetic defaults constructor fills in the properties whose mask bits are still set.
        val localConstructor = this.defaultConstructor
            ?: PostItArchiveJsonModel.Note.EditInfo.V4::class.java.getDeclaredConstructor(
                ResourceId::class.java,
                TagId::class.java,
                PostItArchiveJsonModel.ColorRGBA::class.java,
                PostItArchiveJsonModel.ColorRGBA::class.java,
                String::class.java,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java,
            ).also { this.defaultConstructor = it }
        // Example: with "text" absent, mask0 is 0xfffffffb, so bit 4 stays set and V4's default
        // for text is applied. The trailing null fills the DefaultConstructorMarker parameter.
        return localConstructor.newInstance(
            _imageUUID,
            _drawingImageUUID,
            _backgroundColor,
            _textColor,
            _text,
            _noteRotationForText,
            _textViewHeight,
            _textCenterY,
            _textPointSize,
            mask0,
            null,
        )
    }

    /**
     * Writes every property in options order, including null ones, without dropping the name.
     * Floats widen to Double, so a textPointSize of 0.1f becomes 0.10000000149011612.
     */
    override fun toJson(writer: JsonWriter, instance: PostItArchiveJsonModel.Note.EditInfo.V4?) {
        if (instance == null) {
            writer.nullValue(); return
        }
        writer.beginObject()
        writer.name("imageUUID"); imageUUIDAdapter.toJson(writer, instance.imageUUID)
        writer.name("drawingImageUUID"); drawingImageUUIDAdapter.toJson(writer, instance.drawingImageUUID)
        writer.name("backgroundColor"); backgroundColorAdapter.toJson(writer, instance.backgroundColor)
        writer.name("textColor"); textColorAdapter.toJson(writer, instance.textColor)
        writer.name("text").value(instance.text)
        writer.name("noteRotationForText"); noteRotationForTextAdapter.toJson(writer, instance.noteRotationForText)
        writer.name("textViewHeight").value(instance.textViewHeight.toDouble())
        writer.name("textCenterY").value(instance.textCenterY.toDouble())
        writer.name("textPointSize").value(instance.textPointSize.toDouble())
        writer.endObject()
    }
}
