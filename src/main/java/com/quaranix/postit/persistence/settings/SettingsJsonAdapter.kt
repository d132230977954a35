/*
 * Converts Settings to and from JSON with Moshi, using one named key per constructor property.
 * toJson writes all 32 keys in a fixed order. It hands object types to per-property adapters
 * fetched from Moshi at construction and writes booleans, numbers and strings directly. fromJson
 * accepts keys in any order, matches them through the options table, and records in an int bit
 * mask which properties received a usable value. A fully cleared mask builds Settings through its
 * ordinary constructor. Otherwise the mask goes to the Kotlin default-arguments constructor, which
 * is found by reflection once and cached, so missing properties fall back to their declared
 * defaults.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import java.lang.reflect.Constructor
import java.time.Instant
import java.util.UUID

import kotlin.jvm.internal.DefaultConstructorMarker

import app.geo.FolderId

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

import app.content.NoteColor
import com.quaranix.postit.common.moshi.NullOnError

/**
 * Every nested adapter is requested in the constructor, so a type Moshi cannot adapt makes
 * creating this adapter throw, rather than the first read or write.
 */
class SettingsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Settings>("KotshiJsonAdapter(Settings)") {

    // Cached synthetic constructor used when some properties are absent from the JSON
    @Volatile
    private var constructorRef: Constructor<Settings>? = null

    /**
     * The third argument only names the property in Moshi's lookup errors and does not change
     * which adapter is chosen. A read through this adapter may yield null, and the property's bit
     * clears either way.
     */
    private val currentCaptureImageUuidAdapter: JsonAdapter<FolderId> = moshi.adapter(
        FolderId::class.java,
        emptySet(),
        "currentCaptureImageUuid"
    )

    private val shutterButtonModeAdapter: JsonAdapter<Settings.ShutterButtonMode> = moshi.adapter(
        Settings.ShutterButtonMode::class.java,
        emptySet(),
        "shutterButtonMode"
    )

    private val selectedDefaultNoteColorAdapter: JsonAdapter<NoteColor> = moshi.adapter(
        NoteColor::class.java,
        emptySet(),
        "selectedDefaultNoteColor"
    )

    /**
     * ClosedFloatingPointRange is generic, so the adapter is requested for the parameterized type
     * ClosedFloatingPointRange<Float> rather than the raw class.
     */
    private val noteEditorPenSizeAdapter: JsonAdapter<ClosedFloatingPointRange<Float>> = moshi.adapter(
        Types.newParameterizedType(ClosedFloatingPointRange::class.java, java.lang.Float::class.java),
        emptySet(),
        "noteEditorPenSize"
    )

    private val themeAdapter: JsonAdapter<Settings.Theme> = moshi.adapter(
        Settings.Theme::class.java,
        emptySet(),
        "theme"
    )

    /**
     * deviceUuid cannot be null in the plain constructor, so a null read leaves bit 0x10000 set
     * and the default from Settings applies instead.
     */
    private val deviceUuidAdapter: JsonAdapter<UUID> = moshi.adapter(java.util.UUID::class.java, emptySet(), "deviceUuid")

    /**
     * The two Instant properties share a type but get separate lookups. Each read result is stored
     * even when null and the bit clears regardless, so an explicit JSON null overrides the default
     * rather than falling back to it.
     */
    private val lastShownAccountIntroPopupTimeAdapter: JsonAdapter<Instant> = moshi.adapter(
        java.time.Instant::class.java,
        emptySet(),
        "lastShownAccountIntroPopupTime"
    )

    private val lastRateReminderTimeAdapter: JsonAdapter<Instant> = moshi.adapter(
        java.time.Instant::class.java,
        emptySet(),
        "lastRateReminderTime"
    )

    /**
     * Requested with a NullOnError instance, so Moshi looks for an adapter tied to that annotation
     * rather than the plain Settings.Debug one. SettingsJsonAdapterFactory2 declines any annotated
     * request, so it is not the factory that serves this.
     */
    private val debugAdapter: JsonAdapter<Settings.Debug> = moshi.adapter(
        Settings.Debug::class.java,
        setOf(NullOnError()),
        "debug"
    )

    /**
     * The order of names here fixes both the index selectName returns and the mask bit: the name
     * at index i clears bit 1 shl i. For example, theme is index 9 and clears 0x200. Inserting or
     * reordering a name must be matched in the when branches, the bit constants and the
     * constructor argument order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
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
     * A null Settings is written as JSON null, and fromJson turns a JSON null back into null, so
     * null round-trips.
     */
    override fun toJson(writer: JsonWriter, value: Settings?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // All keys are written on every call, including those holding defaults, in the same order
        // as options. Nullable strings and the nullable Int go to writer overloads that emit JSON
        // null for null.
        writer.beginObject()
        writer.name("currentCaptureImageUuid")
        currentCaptureImageUuidAdapter.toJson(writer, value.currentCaptureImageUuid)
        writer.name("isTorchEnabled")
        // Booleans, floats and ints go straight to the writer's primitive overloads, so no adapter
        // is involved for them.
        writer.value(value.isTorchEnabled)
        writer.name("shutterButtonMode")
        shutterButtonModeAdapter.toJson(writer, value.shutterButtonMode)
        writer.name("showCaptureHints")
        writer.value(value.showCaptureHints)
        writer.name("showCaptureGridlines")
        writer.value(value.showCaptureGridlines)
        writer.name("selectedDefaultNoteColor")
        selectedDefaultNoteColorAdapter.toJson(writer, value.selectedDefaultNoteColor)
        writer.name("defaultTypefaceId")
        writer.value(value.defaultTypefaceId)
        writer.name("noteEditorEraserSize")
        writer.value(value.noteEditorEraserSize)
        writer.name("noteEditorPenSize")
        noteEditorPenSizeAdapter.toJson(writer, value.noteEditorPenSize)
        writer.name("theme")
        themeAdapter.toJson(writer, value.theme)
        writer.name("lastUsedTrelloOrganizationId")
        writer.value(value.lastUsedTrelloOrganizationId)
        writer.name("isOcrApproved")
        writer.value(value.isOcrApproved)
        writer.name("preserveOcrLineBreaks")
        writer.value(value.preserveOcrLineBreaks)
        writer.name("preserveOcrCase")
        writer.value(value.preserveOcrCase)
        writer.name("isAnalyticsEnabled")
        writer.value(value.isAnalyticsEnabled)
        writer.name("performOcrAutomatically")
        writer.value(value.performOcrAutomatically)
        writer.name("deviceUuid")
        deviceUuidAdapter.toJson(writer, value.deviceUuid)
        writer.name("lastUsedName")
        writer.value(value.lastUsedName)
        writer.name("hasAddedWelcomeBoards")
        writer.value(value.hasAddedWelcomeBoards)
        writer.name("hasCaptureIntroViewBeenShown")
        writer.value(value.hasCaptureIntroViewBeenShown)
        writer.name("hasUserMadeSuccessfulCapture")
        writer.value(value.hasUserMadeSuccessfulCapture)
        writer.name("hasShownManualAssistTip")
        writer.value(value.hasShownManualAssistTip)
        writer.name("hasShownFavoriteNoteOnboarding")
        writer.value(value.hasShownFavoriteNoteOnboarding)
        writer.name("lastShownWhatsNewVersion")
        writer.value(value.lastShownWhatsNewVersion)
        writer.name("lastShownAccountIntroPopupTime")
        lastShownAccountIntroPopupTimeAdapter.toJson(writer, value.lastShownAccountIntroPopupTime)
        writer.name("hasShownOcrOnboarding")
        writer.value(value.hasShownOcrOnboarding)
        writer.name("boardsCreated")
        writer.value(value.boardsCreated)
        writer.name("lastRateReminderTime")
        lastRateReminderTimeAdapter.toJson(writer, value.lastRateReminderTime)
        writer.name("lastRateReminderVersionCode")
        writer.value(value.lastRateReminderVersionCode)
        writer.name("cloudSyncEnabled")
        writer.value(value.cloudSyncEnabled)
        writer.name("cloudSyncWifiOnly")
        writer.value(value.cloudSyncWifiOnly)
        writer.name("debug")
        debugAdapter.toJson(writer, value.debug)
        writer.endObject()
    }

    /**
     * Reads one JSON object or null. A repeated key runs its branch again and the later value
     * overwrites the earlier one. The exception is a later JSON null for a primitive property: it
     * is skipped, so the earlier value is kept.
     */
    override fun fromJson(reader: JsonReader): Settings? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        // These locals are placeholders until their key arrives: primitives start at false or 0
        // and the rest at null. When a bit stays set, the constructor replaces the placeholder
        // with the default, so a starting value never reaches Settings for a missing key.
        var currentCaptureImageUuid: FolderId? = null
        var isTorchEnabled = false
        var shutterButtonMode: Settings.ShutterButtonMode? = null
        var showCaptureHints = false
        var showCaptureGridlines = false
        var selectedDefaultNoteColor: NoteColor? = null
        var defaultTypefaceId: String? = null
        var noteEditorEraserSize = 0.0f
        var noteEditorPenSize: ClosedFloatingPointRange<Float>? = null
        var theme: Settings.Theme? = null
        var lastUsedTrelloOrganizationId: String? = null
        var isOcrApproved = false
        var preserveOcrLineBreaks = false
        var preserveOcrCase = false
        var isAnalyticsEnabled = false
        var performOcrAutomatically = false
        var deviceUuid: UUID? = null
        var lastUsedName: String? = null
        var hasAddedWelcomeBoards = false
        var hasCaptureIntroViewBeenShown = false
        var hasUserMadeSuccessfulCapture = false
        var hasShownManualAssistTip = false
        var hasShownFavoriteNoteOnboarding = false
        var lastShownWhatsNewVersion = 0
        var lastShownAccountIntroPopupTime: Instant? = null
        var hasShownOcrOnboarding = false
        var boardsCreated = 0
        var lastRateReminderTime: Instant? = null
        var lastRateReminderVersionCode: Int? = null
        var cloudSyncEnabled = false
        var cloudSyncWifiOnly = false
        var debug: Settings.Debug? = null
        // -1 has all 32 bits set, one per property, so every property starts out as missing. An
        // empty object {} leaves the mask at -1, and every property takes its default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a name in options, or -1 for a name not in it. The
            // -1 branch consumes both that name and its value so the next iteration starts at the
            // following key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // For a nullable property read through an adapter, whatever the adapter
                    // returns, null included, is stored and the bit is cleared, so an explicit
                    // null beats the default.
                    currentCaptureImageUuid = currentCaptureImageUuidAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // A Boolean cannot hold JSON null, so null is skipped and the bit stays set,
                    // giving the default. For example {"isTorchEnabled": null} behaves exactly as
                    // if the key were absent.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        isTorchEnabled = reader.nextBoolean()
                        mask = mask and 2.inv()
                    }
                }
                // ShutterButtonMode is non-nullable. Its bit is cleared only for a non-null value,
                // which also makes shutterButtonMode!! below safe.
                2 -> {
                    shutterButtonMode = shutterButtonModeAdapter.fromJson(reader)
                    if (shutterButtonMode != null) mask = mask and 4.inv()
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        showCaptureHints = reader.nextBoolean()
                        mask = mask and 8.inv()
                    }
                }
                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        showCaptureGridlines = reader.nextBoolean()
                        mask = mask and 0x10.inv()
                    }
                }
                5 -> {
                    selectedDefaultNoteColor = selectedDefaultNoteColorAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    // For a nullable string, the bit is cleared after the if rather than inside
                    // it, so an explicit null is kept as null instead of being replaced by the
                    // default.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        defaultTypefaceId = reader.nextString()
                    }
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        noteEditorEraserSize = reader.nextFloat()
                        mask = mask and 0x80.inv()
                    }
                }
                8 -> {
                    noteEditorPenSize = noteEditorPenSizeAdapter.fromJson(reader)
                    if (noteEditorPenSize != null) mask = mask and 0x100.inv()
                }
                9 -> {
                    theme = themeAdapter.fromJson(reader)
                    if (theme != null) mask = mask and 0x200.inv()
                }
                10 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        lastUsedTrelloOrganizationId = reader.nextString()
                    }
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        isOcrApproved = reader.nextBoolean()
                        mask = mask and 0x800.inv()
                    }
                }
                12 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        preserveOcrLineBreaks = reader.nextBoolean()
                        mask = mask and 0x1000.inv()
                    }
                }
                13 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        preserveOcrCase = reader.nextBoolean()
                        mask = mask and 0x2000.inv()
                    }
                }
                14 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        isAnalyticsEnabled = reader.nextBoolean()
                        mask = mask and 0x4000.inv()
                    }
                }
                15 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        performOcrAutomatically = reader.nextBoolean()
                        mask = mask and 0x8000.inv()
                    }
                }
                16 -> {
                    deviceUuid = deviceUuidAdapter.fromJson(reader)
                    if (deviceUuid != null) mask = mask and 0x10000.inv()
                }
                17 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        lastUsedName = reader.nextString()
                    }
                    mask = mask and 0x20000.inv()
                }
                18 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasAddedWelcomeBoards = reader.nextBoolean()
                        mask = mask and 0x40000.inv()
                    }
                }
                19 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasCaptureIntroViewBeenShown = reader.nextBoolean()
                        mask = mask and 0x80000.inv()
                    }
                }
                20 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasUserMadeSuccessfulCapture = reader.nextBoolean()
                        mask = mask and 0x100000.inv()
                    }
                }
                21 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasShownManualAssistTip = reader.nextBoolean()
                        mask = mask and 0x200000.inv()
                    }
                }
                22 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasShownFavoriteNoteOnboarding = reader.nextBoolean()
                        mask = mask and 0x400000.inv()
                    }
                }
                23 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // lastShownWhatsNewVersion and boardsCreated are read with nextInt and
                        // follow the Boolean pattern: a JSON null is skipped and the property
                        // keeps its default.
                        lastShownWhatsNewVersion = reader.nextInt()
                        mask = mask and 0x800000.inv()
                    }
                }
                24 -> {
                    lastShownAccountIntroPopupTime = lastShownAccountIntroPopupTimeAdapter.fromJson(reader)
                    mask = mask and 0x1000000.inv()
                }
                25 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        hasShownOcrOnboarding = reader.nextBoolean()
                        mask = mask and 0x2000000.inv()
                    }
                }
                26 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        boardsCreated = reader.nextInt()
                        mask = mask and 0x4000000.inv()
                    }
                }
                27 -> {
                    lastRateReminderTime = lastRateReminderTimeAdapter.fromJson(reader)
                    mask = mask and 0x8000000.inv()
                }
                28 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // lastRateReminderVersionCode is Int?, so it follows the nullable-string
                        // pattern: null is stored and bit 0x10000000 clears either way.
                        lastRateReminderVersionCode = reader.nextInt()
                    }
                    mask = mask and 0x10000000.inv()
                }
                29 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        cloudSyncEnabled = reader.nextBoolean()
                        mask = mask and 0x20000000.inv()
                    }
                }
                30 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        cloudSyncWifiOnly = reader.nextBoolean()
                        mask = mask and 0x40000000.inv()
                    }
                }
                31 -> {
                    // Whatever the qualified debug adapter returns, null included, is stored, and
                    // the top bit clears.
                    debug = debugAdapter.fromJson(reader)
                    // Bit 31 is the sign bit, so clearing it is written as 0x7fffffff, which
                    // equals 0x80000000.inv(). The mask reaches 0 only once the other 31 bits are
                    // also clear.
                    mask = mask and 0x7fffffff
                }
            }
        }
        // The constructor lookup uses raw ClosedFloatingPointRange because generics are erased,
        // and primitive classes for non-null Boolean, Float and Int. It uses
        // Int::class.javaObjectType for the nullable lastRateReminderVersionCode, then one Int
        // mask covering all 32 properties, then the marker. Any mismatch makes
        // getDeclaredConstructor throw. Threads that race before constructorRef is stored may each
        // look the constructor up once, which only repeats work. Example: if every key is present
        // but deviceUuid is null, the mask is 0x10000, and this path supplies the default
        // deviceUuid.
        reader.endObject()
        // A mask of 0 means all 32 properties were read with usable values, so the plain
        // constructor is called. The !! on shutterButtonMode, noteEditorPenSize, theme and deviceUuid cannot fail,
        // because their bits clear only for non-null values.
        return if (mask == 0) Settings(
            currentCaptureImageUuid,
            isTorchEnabled,
            shutterButtonMode!!,
            showCaptureHints,
            showCaptureGridlines,
            selectedDefaultNoteColor,
            defaultTypefaceId,
            noteEditorEraserSize,
            noteEditorPenSize!!,
            theme!!,
            lastUsedTrelloOrganizationId,
            isOcrApproved,
            preserveOcrLineBreaks,
            preserveOcrCase,
            isAnalyticsEnabled,
            performOcrAutomatically,
            deviceUuid!!,
            lastUsedName,
            hasAddedWelcomeBoards,
            hasCaptureIntroViewBeenShown,
            hasUserMadeSuccessfulCapture,
            hasShownManualAssistTip,
            hasShownFavoriteNoteOnboarding,
            lastShownWhatsNewVersion,
            lastShownAccountIntroPopupTime,
            hasShownOcrOnboarding,
            boardsCreated,
            lastRateReminderTime,
            lastRateReminderVersionCode,
            cloudSyncEnabled,
            cloudSyncWifiOnly,
            debug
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
                ClosedFloatingPointRange::class.java,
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
            // isTorchEnabled=false is replaced by its default. The trailing null fills the marker
            // parameter.
            constructor.newInstance(
                currentCaptureImageUuid, isTorchEnabled, shutterButtonMode, showCaptureHints,
                showCaptureGridlines, selectedDefaultNoteColor, defaultTypefaceId,
                noteEditorEraserSize, noteEditorPenSize, theme, lastUsedTrelloOrganizationId,
                isOcrApproved, preserveOcrLineBreaks, preserveOcrCase, isAnalyticsEnabled,
                performOcrAutomatically, deviceUuid, lastUsedName, hasAddedWelcomeBoards,
                hasCaptureIntroViewBeenShown, hasUserMadeSuccessfulCapture, hasShownManualAssistTip,
                hasShownFavoriteNoteOnboarding, lastShownWhatsNewVersion,
                lastShownAccountIntroPopupTime, hasShownOcrOnboarding, boardsCreated,
                lastRateReminderTime, lastRateReminderVersionCode, cloudSyncEnabled,
                cloudSyncWifiOnly, debug, mask, null
            )
        }
    }
}
