/*
 * Moshi adapter that converts Capture objects to and from JSON objects. Delegate adapters for the
 * two id types, JsonString, ProcessingInfo and Placemark are fetched from Moshi once at
 * construction and serve both directions. fromJson gathers values in locals and treats eight
 * properties as required, reporting all missing ones in a single JsonDataException. Only userText
 * and placemark can fall back to Capture's defaults. When both appear, fromJson calls the
 * constructor directly; otherwise it calls Kotlin's default-arguments constructor, found by
 * reflection once and cached, with a mask naming the absent ones.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

import app.geo.FolderId
import app.geo.ItemId

import se.ansman.kotshi.NamedJsonAdapter

import se.ansman.kotshi.KotshiUtils.appendNullableError

class KotshiPostItArchiveJsonModel_CaptureJsonAdapter(moshi: Moshi) : NamedJsonAdapter<PostItArchiveJsonModel.Capture>("KotshiJsonAdapter(PostItArchiveJsonModel.Capture)") {
    
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Capture>? = null
    
    /**
     * UUID is read as a FolderId, while sheet below uses ItemId. Swapping these delegates would
     * change which id type each field produces.
     */
    private val uUIDAdapter = moshi.adapter<FolderId>(FolderId::class.java, kotlin.collections.emptySet(), "UUID")
    
    private val sheetAdapter = moshi.adapter<ItemId>(ItemId::class.java, kotlin.collections.emptySet(), "sheet")
    
    private val piboardAdapter = moshi.adapter<PostItArchiveJsonModel.JsonString>(PostItArchiveJsonModel.JsonString::class.java, kotlin.collections.emptySet(), "piboard")
    
    private val processingInfoAdapter = moshi.adapter<PostItArchiveJsonModel.Capture.ProcessingInfo>(PostItArchiveJsonModel.Capture.ProcessingInfo::class.java, kotlin.collections.emptySet(), "processingInfo")
    
    private val placemarkAdapter = moshi.adapter<PostItArchiveJsonModel.Placemark>(PostItArchiveJsonModel.Placemark::class.java, kotlin.collections.emptySet(), "placemark")
    
    /**
     * Index order here must match the numbered when branches in fromJson, since selectName returns
     * the position of the matched name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("UUID", "sheet", "piboard", "pixelWidth", "pixelHeight", "imageOrientation", "captureDate", "userText", "processingInfo", "placemark")
    
    /**
     * Writes all ten properties in the same fixed order. Nested values go through their delegates,
     * and plain values are written directly.
     */
    override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.Capture?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("UUID").let { uUIDAdapter.toJson(it, value.UUID) }
        writer.name("sheet").let { sheetAdapter.toJson(it, value.sheet) }
        writer.name("piboard").let { piboardAdapter.toJson(it, value.piboard) }
        writer.name("pixelWidth").value(value.pixelWidth)
        writer.name("pixelHeight").value(value.pixelHeight)
        writer.name("imageOrientation").value(value.imageOrientation)
        writer.name("captureDate").value(value.captureDate)
        writer.name("userText").value(value.userText)
        writer.name("processingInfo").let { processingInfoAdapter.toJson(it, value.processingInfo) }
        writer.name("placemark").let { placemarkAdapter.toJson(it, value.placemark) }
        writer.endObject()
    }
    
    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Capture? {
        // A JSON null gives a null Capture, with no required-property check.
        if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull<Nothing>()
        reader.beginObject()
        // Each optional property that was read clears its bit; set bits tell the constructor to use the default
        var mask = -1
        var UUIDValue: FolderId? = null
        var sheetValue: ItemId? = null
        var piboardValue: PostItArchiveJsonModel.JsonString? = null
        // Primitive Ints start at 0, which is also a valid width. The separate Set flags are
        // therefore what records whether width or height appeared.
        var pixelWidthValue = 0
        var pixelWidthSet = false
        var pixelHeightValue = 0
        var pixelHeightSet = false
        var imageOrientationValue: String? = null
        var imageOrientationSet = false
        var captureDateValue: String? = null
        var captureDateSet = false
        var userTextValue: String? = null
        var processingInfoValue: PostItArchiveJsonModel.Capture.ProcessingInfo? = null
        var placemarkValue: PostItArchiveJsonModel.Placemark? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> UUIDValue = (uUIDAdapter.fromJson(reader) as FolderId?)
                
                1 -> sheetValue = (sheetAdapter.fromJson(reader) as ItemId?)
                
                2 -> piboardValue = (piboardAdapter.fromJson(reader) as PostItArchiveJsonModel.JsonString?)
                
                3 -> {
                    // A null width is skipped without setting the flag, so it is later reported as
                    // missing.
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // JsonReader.nextInt throws when the number is not exactly representable
                        // as an Int, rather than truncating it.
                        pixelWidthValue = (reader.nextInt()).toInt()
                        pixelWidthSet = true
                    }
                }
                
                4 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        pixelHeightValue = (reader.nextInt()).toInt()
                        pixelHeightSet = true
                    }
                }
                
                5 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // imageOrientation is required but nullable in the locals, so the flag and
                        // not the value tracks presence.
                        imageOrientationValue = reader.nextString()
                        imageOrientationSet = true
                    }
                }
                
                6 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        captureDateValue = reader.nextString()
                        captureDateSet = true
                    }
                }
                
                7 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        userTextValue = reader.nextString()
                    }
                    // Cleared even for an explicit null, so null then replaces the default user
                    // text.
                    mask = mask and 0x80.inv()
                }
                
                // processingInfo is required and has no mask bit. A null from the delegate is
                // caught by the check after the loop.
                8 -> processingInfoValue = (processingInfoAdapter.fromJson(reader) as PostItArchiveJsonModel.Capture.ProcessingInfo?)
                
                9 -> {
                    placemarkValue = (placemarkAdapter.fromJson(reader) as PostItArchiveJsonModel.Placemark?)
                    // Cleared even when the delegate returns null, so an explicit null overrides
                    // the default placemark.
                    mask = mask and 0x200.inv()
                }
                
            }
        }
        reader.endObject()
        // Each missing required property is appended before throwing, so one exception lists all
        // of them along with the reader path.
        var missingRequiredPropertiesBuffer: StringBuilder? = null
        if (UUIDValue == null) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "UUID", "UUID")
        }
        if (sheetValue == null) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "sheet", "sheet")
        }
        if (piboardValue == null) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "piboard", "piboard")
        }
        if (!pixelWidthSet) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "pixelWidth", "pixelWidth")
        }
        if (!pixelHeightSet) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "pixelHeight", "pixelHeight")
        }
        if (!imageOrientationSet) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "imageOrientation", "imageOrientation")
        }
        if (!captureDateSet) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "captureDate", "captureDate")
        }
        // A processingInfo given as JSON null counts as missing, just like an absent one.
        if (processingInfoValue == null) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "processingInfo", "processingInfo")
        }
        if (missingRequiredPropertiesBuffer != null) {
            throw JsonDataException("""${missingRequiredPropertiesBuffer.append(" (at path ").append(reader.getPath()).append(')')}""")
        }
        // -641 is -1 with bits 0x80 (userText) and 0x200 (placemark) cleared, so both optional
        // names appeared. A capture lacking only placemark has mask -129. That sends it down the
        // reflective path with bit 0x200 set, and Capture supplies its default placemark.
        if (mask == -641) {
            return PostItArchiveJsonModel.Capture(
            UUID = UUIDValue!!, 
            sheet = sheetValue!!, 
            piboard = piboardValue!!, 
            pixelWidth = pixelWidthValue, 
            pixelHeight = pixelHeightValue, 
            imageOrientation = imageOrientationValue!!, 
            captureDate = captureDateValue!!, 
            userText = userTextValue, 
            processingInfo = processingInfoValue!!, 
            placemark = placemarkValue
            )
        }
        // The parameter classes mirror Capture's constructor in order. Width and height are
        // primitive int, followed by the Int mask and the DefaultConstructorMarker of Kotlin's
        // default-arguments constructor.
        val constructor = defaultConstructor ?: PostItArchiveJsonModel.Capture::class.java.getDeclaredConstructor(
                FolderId::class.java, ItemId::class.java, PostItArchiveJsonModel.JsonString::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, PostItArchiveJsonModel.Capture.ProcessingInfo::class.java,
                PostItArchiveJsonModel.Placemark::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { defaultConstructor = it }
        // The required values passed here were already checked for presence. The final null fills
        // the marker parameter.
        return constructor.newInstance(UUIDValue, sheetValue, piboardValue, pixelWidthValue, pixelHeightValue,
                imageOrientationValue, captureDateValue, userTextValue, processingInfoValue, placemarkValue, mask, null)
    }
    
}
