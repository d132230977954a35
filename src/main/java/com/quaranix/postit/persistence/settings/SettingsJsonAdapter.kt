package com.quaranix.postit.persistence.settings

import java.lang.reflect.Constructor
import java.time.Instant
import java.util.UUID

import kotlin.jvm.internal.DefaultConstructorMarker

import gn.ValueHolder

import app.geo.FolderId

import rl.d0_2
import rl.i0_2
import rl.v_2

import app.content.NoteColor

/**
 * Reads and writes Settings as one JSON object with 32 named properties. A property that is
 * absent, or whose value cannot be used, takes the default declared by Settings rather than
 * failing the read.
 */
class SettingsJsonAdapter(moshi: d0_2) : xq.a_2<Settings?>("KotshiJsonAdapter(Settings)") {

    // Cached synthetic constructor used when some properties are absent from the JSON
    @Volatile
    private var constructorRef: Constructor<Settings>? = null

    private val currentCaptureImageUuidAdapter: rl.k_2<FolderId> = moshi.c(
        FolderId::class.java,
        emptySet(),
        "currentCaptureImageUuid"
    )

    private val shutterButtonModeAdapter: rl.k_2<Settings.ShutterButtonMode> = moshi.c(
        Settings.ShutterButtonMode::class.java,
        emptySet(),
        "shutterButtonMode"
    )

    private val selectedDefaultNoteColorAdapter: rl.k_2<NoteColor> = moshi.c(
        NoteColor::class.java,
        emptySet(),
        "selectedDefaultNoteColor"
    )

    /**
     * ValueHolder is generic, so the adapter is requested for the parameterized type
     * ValueHolder<Float> rather than the raw class.
     */
    private val noteEditorPenSizeAdapter: rl.k_2<ValueHolder<Float>> = moshi.c(
        i0_2.g(ValueHolder::class.java, java.lang.Float::class.java),
        emptySet(),
        "noteEditorPenSize"
    )

    private val themeAdapter: rl.k_2<Settings.Theme> = moshi.c(
        Settings.Theme::class.java,
        emptySet(),
        "theme"
    )

    private val deviceUuidAdapter: rl.k_2<UUID> = moshi.c(java.util.UUID::class.java, emptySet(), "deviceUuid")

    private val lastShownAccountIntroPopupTimeAdapter: rl.k_2<Instant> = moshi.c(
        java.time.Instant::class.java,
        emptySet(),
        "lastShownAccountIntroPopupTime"
    )

    private val lastRateReminderTimeAdapter: rl.k_2<Instant> = moshi.c(
        java.time.Instant::class.java,
        emptySet(),
        "lastRateReminderTime"
    )

    /**
     * Requested with the DebugQualifier annotation. The factory below returns null for any
     * annotated request, so this lookup is answered by another factory.
     */
    private val debugAdapter: rl.k_2<Settings.Debug> = moshi.c(
        Settings.Debug::class.java,
        j5.r_2.K(DebugQualifier()),
        "debug"
    )

    /**
     * The order here is the index that the reader returns in fromJson. Index n clears bit (1 shl
     * n) in the mask. Adding, removing or reordering a name shifts every later case and bit.
     */
    private val options: rl.n_2 = rl.n_2.a(
        "currentCaptureImageUuid", "isTorchEnabled", "shutterButtonMode", "showCaptureHints",
        "showCaptureGridlines",
        "selectedDefaultNoteColor", "defaultTypefaceId", "noteEditorEraserSize", "noteEditorPenSize",
        "theme",
        "lastUsedTrelloOrganizationId",
        "isOcrApproved", "preserveOcrLineBreaks", "preserveOcrCase", "isAnalyticsEnabled", "performOcrAutomatically",
        "deviceUuid", "lastUsedName", "hasAddedWelcomeBoards", "hasCaptureIntroViewBeenShown",
        "hasUserMadeSuccessfulCapture",
        "hasShownManualAssistTip", "hasShownFavoriteNoteOnboarding", "lastShownWhatsNewVersion",
        "lastShownAccountIntroPopupTime",
        "hasShownOcrOnboarding", "boardsCreated", "lastRateReminderTime", "lastRateReminderVersionCode",
        "cloudSyncEnabled", "cloudSyncWifiOnly", "debug"
    )

    /**
     * Null settings are written as JSON null. Otherwise every property is written in options
     * order, including null values that an adapter emits.
     */
    override fun toJson(writer: v_2, value: Settings?) {
        if (value == null) {
            writer.m()
            return
        }
        // Each name call returns the writer used for the following value, so the chain v1..v32
        // must follow the same order.
        writer.d()
        val v1 = writer.l("currentCaptureImageUuid")
        currentCaptureImageUuidAdapter.toJson(v1, value.currentCaptureImageUuid)
        val v2 = v1.l("isTorchEnabled")
        v2.c0(value.isTorchEnabled)
        val v3 = v2.l("shutterButtonMode")
        shutterButtonModeAdapter.toJson(v3, value.shutterButtonMode)
        val v4 = v3.l("showCaptureHints")
        v4.c0(value.showCaptureHints)
        val v5 = v4.l("showCaptureGridlines")
        v5.c0(value.showCaptureGridlines)
        val v6 = v5.l("selectedDefaultNoteColor")
        selectedDefaultNoteColorAdapter.toJson(v6, value.selectedDefaultNoteColor)
        val v7 = v6.l("defaultTypefaceId")
        v7.a0(value.defaultTypefaceId)
        val v8 = v7.l("noteEditorEraserSize")
        app.crash.V(value.noteEditorEraserSize)
        val v9 = v8.l("noteEditorPenSize")
        noteEditorPenSizeAdapter.toJson(v9, value.noteEditorPenSize)
        val v10 = v9.l("theme")
        themeAdapter.toJson(v10, value.theme)
        val v11 = v10.l("lastUsedTrelloOrganizationId")
        v11.a0(value.lastUsedTrelloOrganizationId)
        val v12 = v11.l("isOcrApproved")
        v12.c0(value.isOcrApproved)
        val v13 = v12.l("preserveOcrLineBreaks")
        v13.c0(value.preserveOcrLineBreaks)
        val v14 = v13.l("preserveOcrCase")
        v14.c0(value.preserveOcrCase)
        val v15 = v14.l("isAnalyticsEnabled")
        v15.c0(value.isAnalyticsEnabled)
        val v16 = v15.l("performOcrAutomatically")
        v16.c0(value.performOcrAutomatically)
        val v17 = v16.l("deviceUuid")
        deviceUuidAdapter.toJson(v17, value.deviceUuid)
        val v18 = v17.l("lastUsedName")
        v18.a0(value.lastUsedName)
        val v19 = v18.l("hasAddedWelcomeBoards")
        v19.c0(value.hasAddedWelcomeBoards)
        val v20 = v19.l("hasCaptureIntroViewBeenShown")
        v20.c0(value.hasCaptureIntroViewBeenShown)
        val v21 = v20.l("hasUserMadeSuccessfulCapture")
        v21.c0(value.hasUserMadeSuccessfulCapture)
        val v22 = v21.l("hasShownManualAssistTip")
        v22.c0(value.hasShownManualAssistTip)
        val v23 = v22.l("hasShownFavoriteNoteOnboarding")
        v23.c0(value.hasShownFavoriteNoteOnboarding)
        val v24 = v23.l("lastShownWhatsNewVersion")
        v24.V(value.lastShownWhatsNewVersion)
        val v25 = v24.l("lastShownAccountIntroPopupTime")
        lastShownAccountIntroPopupTimeAdapter.toJson(v25, value.lastShownAccountIntroPopupTime)
        val v26 = v25.l("hasShownOcrOnboarding")
        v26.c0(value.hasShownOcrOnboarding)
        val v27 = v26.l("boardsCreated")
        v27.V(value.boardsCreated)
        val v28 = v27.l("lastRateReminderTime")
        lastRateReminderTimeAdapter.toJson(v28, value.lastRateReminderTime)
        val v29 = v28.l("lastRateReminderVersionCode")
        v29.V(value.lastRateReminderVersionCode)
        val v30 = v29.l("cloudSyncEnabled")
        v30.c0(value.cloudSyncEnabled)
        val v31 = v30.l("cloudSyncWifiOnly")
        v31.c0(value.cloudSyncWifiOnly)
        val v32 = v31.l("debug")
        debugAdapter.toJson(v32, value.debug)
        v32.g()
    }

    /**
     * Fields start at Kotlin zero values (false, 0, 0f, null). Bits in mask stay set for
     * properties that never arrive, and for non-nullable ones that arrive as null. The Settings
     * constructor then applies its defaults for those bits.
     */
    override fun fromJson(reader: rl.p_2): Settings? {
        // A JSON null document is consumed and yields null rather than an empty Settings.
        if (reader.N() == rl.o_2.NULL) {
            reader.K()
            return null
        }
        var value1: FolderId? = null
        var value2 = false
        var value3: Settings.ShutterButtonMode? = null
        var value4 = false
        var value5 = false
        var value6: NoteColor? = null
        var value7: String? = null
        var value8 = 0.0f
        var value9: ValueHolder<Float>? = null
        var value10: Settings.Theme? = null
        var value11: String? = null
        var value12 = false
        var value13 = false
        var value14 = false
        var value15 = false
        var value16 = false
        var value17: UUID? = null
        var value18: String? = null
        var value19 = false
        var value20 = false
        var value21 = false
        var value22 = false
        var value23 = false
        var value24 = 0
        var value25: Instant? = null
        var value26 = false
        var value27 = 0
        var value28: Instant? = null
        var value29: Int? = null
        var value30 = false
        var value31 = false
        var value32: Settings.Debug? = null
        // -1 sets all 32 bits, one for each property in options.
        var mask = -1
        reader.d()
        while (reader.k()) {
            when (reader.c0(options)) {
                -1 -> {
                    reader.h0()
                    reader.i0()
                }
                0 -> {
                    value1 = currentCaptureImageUuidAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                // For a primitive property, a JSON null is skipped and its bit is left set. The
                // default applies rather than false.
                1 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value2 = reader.l()
                        mask = mask and 2.inv()
                    }
                }
                // ShutterButtonMode is non-nullable. Its bit is cleared only for a non-null value,
                // which also makes value3!! below safe.
                2 -> {
                    value3 = shutterButtonModeAdapter.fromJson(reader)
                    if (value3 != null) mask = mask and 4.inv()
                }
                3 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value4 = reader.l()
                        mask = mask and 8.inv()
                    }
                }
                4 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value5 = reader.l()
                        mask = mask and 0x10.inv()
                    }
                }
                // selectedDefaultNoteColor is nullable, so its bit is cleared even when null is
                // read. An explicit null then overrides the default.
                5 -> {
                    value6 = selectedDefaultNoteColorAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                // A nullable string clears its bit whether or not the value was null. JSON null
                // therefore yields null, not the default.
                6 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value7 = reader.M()
                    }
                    mask = mask and 0x40.inv()
                }
                // The float is read through a helper rather than as a primitive read. A null is
                // skipped and the default is kept.
                7 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value8 = dc.a_2.S(reader)
                        mask = mask and 0x80.inv()
                    }
                }
                8 -> {
                    value9 = noteEditorPenSizeAdapter.fromJson(reader)
                    if (value9 != null) mask = mask and 0x100.inv()
                }
                9 -> {
                    value10 = themeAdapter.fromJson(reader)
                    if (value10 != null) mask = mask and 0x200.inv()
                }
                10 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value11 = reader.M()
                    }
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value12 = reader.l()
                        mask = mask and 0x800.inv()
                    }
                }
                12 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value13 = reader.l()
                        mask = mask and 0x1000.inv()
                    }
                }
                13 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value14 = reader.l()
                        mask = mask and 0x2000.inv()
                    }
                }
                14 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value15 = reader.l()
                        mask = mask and 0x4000.inv()
                    }
                }
                15 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value16 = reader.l()
                        mask = mask and 0x8000.inv()
                    }
                }
                16 -> {
                    value17 = deviceUuidAdapter.fromJson(reader)
                    if (value17 != null) mask = mask and 0x10000.inv()
                }
                17 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value18 = reader.M()
                    }
                    mask = mask and 0x20000.inv()
                }
                18 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value19 = reader.l()
                        mask = mask and 0x40000.inv()
                    }
                }
                19 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value20 = reader.l()
                        mask = mask and 0x80000.inv()
                    }
                }
                20 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value21 = reader.l()
                        mask = mask and 0x100000.inv()
                    }
                }
                21 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value22 = reader.l()
                        mask = mask and 0x200000.inv()
                    }
                }
                22 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value23 = reader.l()
                        mask = mask and 0x400000.inv()
                    }
                }
                // Read as Int. A JSON number outside the Int range or with a fraction is rejected
                // by the reader.
                23 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value24 = reader.q()
                        mask = mask and 0x800000.inv()
                    }
                }
                24 -> {
                    value25 = lastShownAccountIntroPopupTimeAdapter.fromJson(reader)
                    mask = mask and 0x1000000.inv()
                }
                25 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value26 = reader.l()
                        mask = mask and 0x2000000.inv()
                    }
                }
                26 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value27 = reader.q()
                        mask = mask and 0x4000000.inv()
                    }
                }
                27 -> {
                    value28 = lastRateReminderTimeAdapter.fromJson(reader)
                    mask = mask and 0x8000000.inv()
                }
                // lastRateReminderVersionCode is a nullable Int, so it clears its bit like the
                // nullable strings. An explicit null overrides the default.
                28 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value29 = reader.q()
                    }
                    mask = mask and 0x10000000.inv()
                }
                29 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value30 = reader.l()
                        mask = mask and 0x20000000.inv()
                    }
                }
                30 -> {
                    if (reader.N() == rl.o_2.NULL) {
                        reader.i0()
                    } else {
                        value31 = reader.l()
                        mask = mask and 0x40000000.inv()
                    }
                }
                // Bit 31 is the sign bit. 0x7fffffff equals (1 shl 31).inv(), so clearing it
                // leaves the mask positive.
                31 -> {
                    value32 = debugAdapter.fromJson(reader)
                    mask = mask and 0x7fffffff
                }
            }
        }
        reader.f()
        // A mask of 0 means all 32 properties were read with usable values, so the plain
        // constructor is called. The !! on value3, value9, value10 and value17 cannot fail,
        // because their bits clear only for non-null values.
        return if (mask == 0) Settings(
            value1,
            value2,
            value3!!,
            value4,
            value5,
            value6,
            value7,
            value8,
            value9!!,
            value10!!,
            value11,
            value12,
            value13,
            value14,
            value15,
            value16,
            value17!!,
            value18,
            value19,
            value20,
            value21,
            value22,
            value23,
            value24,
            value25,
            value26,
            value27,
            value28,
            value29,
            value30,
            value31,
            value32
        ) else {
            // Absent properties take their defaults through the synthetic default-arguments constructor
            val constructor = this.constructorRef ?: Settings::class.java.getDeclaredConstructor(
                FolderId::class.java,
                Boolean::class.javaPrimitiveType,
                Settings.ShutterButtonMode::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                NoteColor::class.java,
                String::class.java,
                Float::class.javaPrimitiveType,
                ValueHolder::class.java,
                Settings.Theme::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                UUID::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Instant::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Instant::class.java,
                Int::class.javaObjectType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Settings.Debug::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { this.constructorRef = it }
            // Each set bit in mask tells the constructor to ignore the passed placeholder and use
            // the default. For example, if only isTorchEnabled was missing, the mask is 2, and
            // value2=false is replaced by its default. The trailing null fills the marker
            // parameter.
            constructor.newInstance(
                value1, value2, value3, value4, value5, value6, value7, value8, value9,
                value10, value11, value12, value13, value14, value15, value16, value17, value18,
                value19, value20, value21, value22, value23, value24, value25, value26, value27,
                value28, value29, value30, value31, value32, mask, null
            )
        }
    }
}
