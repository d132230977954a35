/*
 * Maps each variant number to one tracker event whose single parameter comes from the enabled
 * flag. Variants 0, 3 and 6 turn the flag into their own word pairs: on/off, favorited/unfavorited
 * and show/hide. The rest pass it through the booleanToYesNo alias. Every branch rethrows a
 * tracker IllegalArgumentException as failure, with the tracker's exception as its cause.
 */
package app.analytics

import app.ui.util.BooleanStrings.Companion.booleanToYesNo as toEventString
import app.tracking.trackEvent

// Logs one analytics event whose single parameter is derived from the captured flag;
// [variant] selects the event.
internal class SettingsToggleEventAction(
    private val failure: IllegalArgumentException,
    private val enabled: Boolean,
    private val variant: Int,
) : Function1<AnalyticsTracker2, Unit> {
    override fun invoke(tracker: AnalyticsTracker2) {
        // No variant is rejected: 8, any larger number and any negative number all fall to the
        // else branch and log the Wi-Fi-only sync toggle.
        when (variant) {
            // For example, enabled = true sends value = on here rather than the alias output.
            0 -> try { tracker.trackEvent("Settings-LogAnalyticsChange", "value" to if (enabled) "on" else "off") } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            1 -> try { tracker.trackEvent("Settings-OCRAutomaticToggled", "enabled" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            2 -> try { tracker.trackEvent("TitleNote-OCR", "hasText" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            3 -> try { tracker.trackEvent("NoteDetails-Favorite", "action" to if (enabled) "favorited" else "unfavorited") } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            4 -> try { tracker.trackEvent("Settings-OCRPreserveCaseToggled", "enabled" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            5 -> try { tracker.trackEvent("Settings-OCRPreserveLineBreaksToggled", "enabled" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            6 -> try { tracker.trackEvent("NoteDetails-ToggleOCRTextField", "action" to if (enabled) "show" else "hide") } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            7 -> try { tracker.trackEvent("SettingsSyncAcrossDevicesToggled", "enabled" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.trackEvent("SettingsSyncOnWifiOnlyToggled", "enabled" to enabled.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
