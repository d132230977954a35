/*
 * Extension properties and functions that read derived state from Settings and build changed
 * copies with copy. Callers must store the returned copy themselves. Engineering mode follows
 * whether the debug section is present. The what's-new check compares against
 * Settings.CURRENT_WHATS_NEW_VERSION. The rate reminder is gated by both the app version code and
 * a minimum number of days.
 */
@file:JvmName("SettingsKt")

package com.quaranix.postit.persistence.settings

import info.AppInfo
import app.content.ErrorReporter
import app.content.NoteColor
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.abs

val Settings.debugOrDefault: Settings.Debug
    get() = debug ?: Settings.Debug.default

val Settings.defaultNoteColor: NoteColor
    get() {
        return selectedDefaultNoteColor ?: NoteColor.MMM_YELLOW
    }

val Settings.shouldShowAccountIntro: Boolean
    get() {
        return lastShownAccountIntroPopupTime == null
    }

val Settings.shouldShowWhatsNew: Boolean
    get() {
        // withWhatsNew and withIntrosReset set the stored version to -1, which makes this true
        // whenever CURRENT_WHATS_NEW_VERSION is above -1. The debug override forces it to true
        // either way.
        return lastShownWhatsNewVersion < Settings.CURRENT_WHATS_NEW_VERSION || debugOrDefault.whatsNewOverride
    }

fun Settings.isEngineeringModeEnabled(): Boolean {
    return debug != null
}

/** Developer mode is engineering mode: on while the debug section exists. */
val Settings.developerModeEnabled: Boolean
    get() = isEngineeringModeEnabled()

/** Switches engineering mode: adds the default debug section when absent, drops it otherwise. */
fun Settings.nextToggleEngineeringMode(): Settings {
    return copy(debug = if (debug == null) Settings.Debug.default else null)
}

private fun ClosedFloatingPointRange<Float>.isValidSize(): Boolean {
    return 0f < start && start <= endInclusive && abs(start) <= Float.MAX_VALUE && abs(endInclusive) <= Float.MAX_VALUE
}

/**
 * Returns `true` if the logic currently decides to prompt the user with the rating reminder.
 */
fun Settings.mayPromptRateReminder(appInfo: AppInfo): Boolean {
    // Both halves must hold: this version code was not prompted yet, and at least
    // MIN_RATE_REMINDER_INTERVAL whole days have passed since the last prompt. A null value passes
    // its half. Example: a prompt 121 days ago on an older version gives false.
    return (lastRateReminderVersionCode == null || lastRateReminderVersionCode != appInfo.versionCode)
        && (lastRateReminderTime == null || ChronoUnit.DAYS.between(lastRateReminderTime, Instant.now()) >= MIN_RATE_REMINDER_INTERVAL)
}

/**
 * @See [Settings.automaticOcrEnabled]
 */
fun Settings.withAutomaticOcrEnabled(enabled: Boolean = true): Settings {
    // Enabling also approves OCR. Disabling keeps any earlier approval instead of clearing it.
    return copy(performOcrAutomatically = enabled, isOcrApproved = enabled || isOcrApproved)
}

/**
 * Resets popups that are meant to be presented once only.
 */
fun Settings.withIntrosReset(): Settings {
    return copy(
        hasCaptureIntroViewBeenShown = false,
        hasShownOcrOnboarding = false,
        lastShownAccountIntroPopupTime = null,
        lastRateReminderTime = null,
        lastShownWhatsNewVersion = -1,
        hasShownFavoriteNoteOnboarding = false
    )
}

fun Settings.withRateReminderPrompted(appInfo: AppInfo): Settings {
    // Records both the time and the version, so mayPromptRateReminder stays false for this version
    // code and blocks other versions until 122 days have passed.
    return copy(lastRateReminderTime = Instant.now(), lastRateReminderVersionCode = appInfo.versionCode)
}

fun Settings.withWhatsNew(): Settings {
    return copy(lastShownWhatsNewVersion = -1)
}

fun Settings.withoutWhatsNew(): Settings {
    return copy(lastShownWhatsNewVersion = Settings.CURRENT_WHATS_NEW_VERSION)
}

private const val MIN_RATE_REMINDER_INTERVAL: Int = 122

private inline fun debugRequire(value: Boolean, message: () -> String = { "Failed requirement" }) {
    if (value.not()) ErrorReporter.report(IllegalArgumentException(message()))
}
