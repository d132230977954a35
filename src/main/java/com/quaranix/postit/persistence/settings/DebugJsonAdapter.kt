/*
 * Reads and writes the debug settings object as JSON. The drawing technique, text size and remote
 * environment are delegated to adapters from the shared Moshi instance, while booleans and numbers
 * are handled directly. fromJson records in an Int mask which of the fourteen properties it
 * actually read, one bit per option index. If all were read, it calls the constructor directly;
 * otherwise it calls, by reflection, the constructor that takes the mask and applies each unread
 * property's declared default. That reflected constructor is looked up on first need and cached in
 * a volatile field, and toJson writes all fourteen keys in option order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.nextFloat

/**
 * ```
 * JsonAdapter for [Settings.Debug].
 * ```
 */
internal class DebugJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Settings.Debug>("KotshiJsonAdapter(Settings.Debug)") {

    /**
     * These adapters are resolved once at construction, so Moshi must already know adapters for
     * all three types, including the polymorphic one for the environment, or construction throws.
     */
    private val noteEditorDrawingTechniqueAdapter: JsonAdapter<Settings.NoteEditorDrawingTechnique> = moshi.adapter<Settings.NoteEditorDrawingTechnique>(Settings.NoteEditorDrawingTechnique::class.java, kotlin.collections.emptySet(), "noteEditorDrawingTechnique")
    private val noteEditorTextSizeAdapter: JsonAdapter<TextSizeRange> = moshi.adapter<TextSizeRange>(TextSizeRange::class.java, kotlin.collections.emptySet(), "noteEditorTextSize")
    private val remoteWorkshopEnvironmentAdapter: JsonAdapter<Settings.SelectedRemoteWorkshopEnvironment> = moshi.adapter<Settings.SelectedRemoteWorkshopEnvironment>(Settings.SelectedRemoteWorkshopEnvironment::class.java, kotlin.collections.emptySet(), "remoteWorkshopEnvironment")

    /**
     * A name's position in this list is its bit index in fromJson's mask: index 0 clears 0x1,
     * index 8 clears 0x100, and index 13 clears 0x2000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("noteEditorDrawingTechnique", "isLeakCanaryHeapDumpsEnabled", "whatsNewOverride", "captureMotionTolerance", "isNoteDebugInfoEnabled", "isShowNoteEditorTextBoundsEnabled", "showNoteImageSize", "noteEditorTextSize", "maxIsoForCapture", "isAnalyticsLoggingEnabled", "remoteWorkshopEnvironment", "remoteWorkshopApiVersionOverride", "debugLoggingEnabled", "debugLogsCollection")

    /**
     * Volatile so a constructor cached by one thread is visible to others; two threads can both
     * perform the lookup, and each stores the constructor it found.
     */
    @Volatile
    private var cachedConstructor: Constructor<Settings.Debug>? = null

    override fun fromJson(reader: JsonReader): Settings.Debug? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        reader.beginObject()

        // Each bit still set marks a property that was not read and takes its default value
        var i = -1
        // Object-typed properties start as null, and the primitive locals below start at zero
        // values that matter only when their bit is cleared.
        var noteEditorDrawingTechnique: Settings.NoteEditorDrawingTechnique? = null
        var isLeakCanaryHeapDumpsEnabled_0: Boolean = false
        var whatsNewOverride_0: Boolean = false
        var captureMotionTolerance_0: Float = 0.0f
        var isNoteDebugInfoEnabled_0: Boolean = false
        var isShowNoteEditorTextBoundsEnabled_0: Boolean = false
        var showNoteImageSize_0: Boolean = false
        var noteEditorTextSize: TextSizeRange? = null
        var maxIsoForCapture_0: Int = 0
        var isAnalyticsLoggingEnabled_0: Boolean = false
        var remoteWorkshopEnvironment: Settings.SelectedRemoteWorkshopEnvironment? = null
        var remoteWorkshopApiVersionOverride_0: Boolean = false
        var debugLoggingEnabled_0: Boolean = false
        var debugLogsCollection: Boolean = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null result, from a JSON null or from the adapter, keeps bit 0 set, so the
                    // default technique is used instead of failing.
                    noteEditorDrawingTechnique = noteEditorDrawingTechniqueAdapter.fromJson(reader)
                    if (noteEditorDrawingTechnique != null) {
                        i = i and 0xfffffffe.toInt()
                    }
                }
                1 -> {
                    // A JSON null for a primitive is skipped and counts as absent: the bit stays
                    // set and the constructor default applies.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        isLeakCanaryHeapDumpsEnabled_0 = (reader.nextBoolean())
                        i = i and 0xfffffffd.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                2 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        whatsNewOverride_0 = (reader.nextBoolean())
                        i = i and 0xfffffffb.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                3 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        // Bit 3 is cleared only after nextFloat succeeds, so a skipped null leaves
                        // the default tolerance in place.
                        captureMotionTolerance_0 = reader.nextFloat()
                        i = i and 0xfffffff7.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                4 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        isNoteDebugInfoEnabled_0 = (reader.nextBoolean())
                        i = i and 0xffffffef.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                5 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        isShowNoteEditorTextBoundsEnabled_0 = (reader.nextBoolean())
                        i = i and 0xffffffdf.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                6 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        showNoteImageSize_0 = (reader.nextBoolean())
                        i = i and 0xffffffbf.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                7 -> {
                    // As with the drawing technique, a null text size leaves bit 7 set and falls
                    // back to the default.
                    noteEditorTextSize = noteEditorTextSizeAdapter.fromJson(reader)
                    if (noteEditorTextSize != null) {
                        i = i and 0xffffff7f.toInt()
                    }
                }
                8 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        // nextInt throws when the number is not an exact Int, for example 3.5,
                        // rather than truncating it.
                        maxIsoForCapture_0 = (reader.nextInt())
                        i = i and 0xfffffeff.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                9 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        isAnalyticsLoggingEnabled_0 = (reader.nextBoolean())
                        i = i and 0xfffffdff.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                10 -> {
                    // Unlike the other object fields, bit 10 is cleared even when the result is
                    // null, so an explicit JSON null overrides the default with null.
                    remoteWorkshopEnvironment = remoteWorkshopEnvironmentAdapter.fromJson(reader)
                    i = i and 0xfffffbff.toInt()
                }
                11 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        remoteWorkshopApiVersionOverride_0 = (reader.nextBoolean())
                        i = i and 0xfffff7ff.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                12 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        debugLoggingEnabled_0 = (reader.nextBoolean())
                        i = i and 0xffffefff.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                13 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        debugLogsCollection = (reader.nextBoolean())
                        i = i and 0xffffdfff.toInt()
                    } else {
                        reader.skipValue()
                    }
                }
                -1 -> {
                    // Unknown keys are skipped, so settings that carry extra fields still load.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffc000 is -1 with bits 0 to 13 cleared, so equality means every property was read
        // and reflection can be avoided.
        if (i == 0xffffc000.toInt()) {
            // The two !! assertions hold on this path because bits 0 and 7 are cleared only after
            // non-null reads.
            return Settings.Debug(
                    noteEditorDrawingTechnique = noteEditorDrawingTechnique!!,
                    isLeakCanaryHeapDumpsEnabled = isLeakCanaryHeapDumpsEnabled_0,
                    whatsNewOverride = whatsNewOverride_0,
                    captureMotionTolerance = captureMotionTolerance_0,
                    isNoteDebugInfoEnabled = isNoteDebugInfoEnabled_0,
                    isShowNoteEditorTextBoundsEnabled = isShowNoteEditorTextBoundsEnabled_0,
                    showNoteImageSize = showNoteImageSize_0,
                    noteEditorTextSize = noteEditorTextSize!!,
                    maxIsoForCapture = maxIsoForCapture_0,
                    isAnalyticsLoggingEnabled = isAnalyticsLoggingEnabled_0,
                    remoteWorkshopEnvironment = remoteWorkshopEnvironment,
                    remoteWorkshopApiVersionOverride = remoteWorkshopApiVersionOverride_0,
                    debugLoggingEnabled = debugLoggingEnabled_0,
                    debugLogsCollection = debugLogsCollection
            )
        }
        // For example, if only maxIsoForCapture is absent, i ends as 0xffffc100; bit 8 is set, so
        // the constructor uses that parameter's default and ignores the 0 passed in.
        var localConstructor: Constructor<Settings.Debug>? = cachedConstructor
        if (localConstructor == null) {
            // Parameter types must match the constructor's properties in order, followed by the
            // Int mask and DefaultConstructorMarker; adding, removing or reordering a property
            // makes this lookup throw NoSuchMethodException at runtime.
            localConstructor = Settings.Debug::class.java.getDeclaredConstructor(Settings.NoteEditorDrawingTechnique::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, TextSizeRange::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Settings.SelectedRemoteWorkshopEnvironment::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
            cachedConstructor = localConstructor
        }
        // Unread object fields go in as null and unread primitives as zero, the mask decides which
        // of them are replaced by defaults, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(noteEditorDrawingTechnique,
                isLeakCanaryHeapDumpsEnabled_0,
                whatsNewOverride_0,
                captureMotionTolerance_0,
                isNoteDebugInfoEnabled_0,
                isShowNoteEditorTextBoundsEnabled_0,
                showNoteImageSize_0,
                noteEditorTextSize,
                maxIsoForCapture_0,
                isAnalyticsLoggingEnabled_0,
                remoteWorkshopEnvironment,
                remoteWorkshopApiVersionOverride_0,
                debugLoggingEnabled_0,
                debugLogsCollection,
                i,
                null)
    }

    override fun toJson(writer: JsonWriter, value: Settings.Debug?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("noteEditorDrawingTechnique")
        noteEditorDrawingTechniqueAdapter.toJson(writer, value.noteEditorDrawingTechnique)
        // Keys written here must stay identical to the option names, or fromJson will skip them
        // and silently use defaults.
        writer.name("isLeakCanaryHeapDumpsEnabled").value(value.isLeakCanaryHeapDumpsEnabled)
        writer.name("whatsNewOverride").value(value.whatsNewOverride)
        writer.name("captureMotionTolerance").value(value.captureMotionTolerance)
        writer.name("isNoteDebugInfoEnabled").value(value.isNoteDebugInfoEnabled)
        writer.name("isShowNoteEditorTextBoundsEnabled").value(value.isShowNoteEditorTextBoundsEnabled)
        writer.name("showNoteImageSize").value(value.showNoteImageSize)
        writer.name("noteEditorTextSize")
        noteEditorTextSizeAdapter.toJson(writer, value.noteEditorTextSize)
        writer.name("maxIsoForCapture").value(value.maxIsoForCapture)
        writer.name("isAnalyticsLoggingEnabled").value(value.isAnalyticsLoggingEnabled)
        writer.name("remoteWorkshopEnvironment")
        // The environment may be null and is handed to its adapter as is; when read back, a null
        // under this key still clears bit 10, so it stays null instead of taking the default.
        remoteWorkshopEnvironmentAdapter.toJson(writer, value.remoteWorkshopEnvironment)
        writer.name("remoteWorkshopApiVersionOverride").value(value.remoteWorkshopApiVersionOverride)
        writer.name("debugLoggingEnabled").value(value.debugLoggingEnabled)
        writer.name("debugLogsCollection").value(value.debugLogsCollection)
        writer.endObject()
    }
}
