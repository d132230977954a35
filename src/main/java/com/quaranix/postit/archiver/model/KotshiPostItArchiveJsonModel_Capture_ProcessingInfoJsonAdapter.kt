/*
 * Moshi adapter for ProcessingInfo, a two-property object handled without any delegate adapters.
 * Both properties are defaultable, so fromJson never reports a missing field. It builds the object
 * directly only when both were read. Otherwise it uses Kotlin's default-arguments constructor,
 * found by reflection and cached after the first lookup.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

import se.ansman.kotshi.NamedJsonAdapter

class KotshiPostItArchiveJsonModel_Capture_ProcessingInfoJsonAdapter : NamedJsonAdapter<PostItArchiveJsonModel.Capture.ProcessingInfo>("KotshiJsonAdapter(PostItArchiveJsonModel.Capture.ProcessingInfo)") {
    
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Capture.ProcessingInfo>? = null
    
    private val options: JsonReader.Options = JsonReader.Options.of("detectionDuration", "appVersionRevision")
    
    override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.Capture.ProcessingInfo?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("detectionDuration").value(value.detectionDuration)
        writer.name("appVersionRevision").value(value.appVersionRevision)
        writer.endObject()
    }
    
    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Capture.ProcessingInfo? {
        // A JSON null gives a null ProcessingInfo.
        if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull<Nothing>()
        reader.beginObject()
        // Each property that was read clears its bit; set bits tell the constructor to use the default
        var mask = -1
        var detectionDurationValue: Double? = null
        var appVersionRevisionValue: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        detectionDurationValue = reader.nextDouble()
                    }
                    // Cleared even when the value was null, so an explicit null duration replaces
                    // the default.
                    mask = mask and 0x1.inv()
                }
                
                1 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        appVersionRevisionValue = reader.nextString()
                        // Cleared only for a non-null string. A JSON null leaves the bit set, so
                        // the constructor's default is used instead of null.
                        mask = mask and 0x2.inv()
                    }
                }
                
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0x1 and 0x2 cleared: both names appeared and the revision was
        // non-null, which is why the !! below cannot fail. With only the duration present the mask
        // is -2, and the reflective path fills in the default revision.
        if (mask == -4) {
            return PostItArchiveJsonModel.Capture.ProcessingInfo(
            detectionDuration = detectionDurationValue, 
            appVersionRevision = appVersionRevisionValue!!
            )
        }
        // Double::class.javaObjectType matches the nullable Double parameter, which is
        // java.lang.Double on the JVM rather than the primitive double.
        val constructor = defaultConstructor ?: PostItArchiveJsonModel.Capture.ProcessingInfo::class.java.getDeclaredConstructor(
                Double::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { defaultConstructor = it }
        // The mask chooses which arguments are replaced by defaults. The final null fills the
        // marker parameter.
        return constructor.newInstance(detectionDurationValue, appVersionRevisionValue, mask, null)
    }
    
}
