/*
 * Holds the app's user preferences as one immutable value, with a nested block of debug-only
 * options and the enums those preferences use. Changes are made by copying, as
 * setEnableOcrApprovalPrompt does, rather than by mutating fields. Constructors check a few
 * combinations and report bad ones to ErrorReporter instead of failing. The exception is a custom
 * remote environment, whose URL schemes are enforced with require.
 */
package com.quaranix.postit.persistence.settings

import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.appcompat.app.AppCompatDelegate
import app.content.DeviceInfo
import app.content.ErrorReporter
import app.content.NoteColor
import app.geo.FolderId
import kotlinx.parcelize.Parcelize
import java.time.Instant
import java.util.UUID

/**
 * Each constructor parameter has a default, so Settings() yields fresh-install values. deviceUuid
 * defaults to UUID.randomUUID(), so every construction without an explicit id gets a new random
 * id. copy keeps whatever id the source instance holds.
 */
data class Settings internal constructor(
    val currentCaptureImageUuid: FolderId? = null,
    val isTorchEnabled: Boolean = true,
    val shutterButtonMode: ShutterButtonMode = ShutterButtonMode.TOUCH_AND_HOLD,
    val showCaptureHints: Boolean = true,
    val showCaptureGridlines: Boolean = false,
    val selectedDefaultNoteColor: NoteColor? = null,
    val defaultTypefaceId: String? = null,
    val noteEditorEraserSize: Float = 30f,
    val noteEditorPenSize: ClosedFloatingPointRange<Float> = 2.5f..2.5f,
    val theme: Theme = Theme.FOLLOW_SYSTEM,
    val lastUsedTrelloOrganizationId: String? = null,
    val isOcrApproved: Boolean = false,
    val preserveOcrLineBreaks: Boolean = true,
    val preserveOcrCase: Boolean = true,
    val isAnalyticsEnabled: Boolean = true,
    val performOcrAutomatically: Boolean = false,
    val deviceUuid: UUID = UUID.randomUUID(),
    val lastUsedName: String? = null,
    val hasAddedWelcomeBoards: Boolean = false,
    val hasCaptureIntroViewBeenShown: Boolean = false,
    val hasUserMadeSuccessfulCapture: Boolean = false,
    val hasShownManualAssistTip: Boolean = false,
    val hasShownFavoriteNoteOnboarding: Boolean = false,
    internal val lastShownWhatsNewVersion: Int = CURRENT_WHATS_NEW_VERSION,
    internal val lastShownAccountIntroPopupTime: Instant? = null,
    val hasShownOcrOnboarding: Boolean = false,
    val boardsCreated: Int = 0,
    val lastRateReminderTime: Instant? = null,
    val lastRateReminderVersionCode: Int? = null,
    val cloudSyncEnabled: Boolean = true,
    val cloudSyncWifiOnly: Boolean = true,
    val debug: Debug? = null,
) {

    init {
        // Automatic OCR without approval is reported, not thrown, so the instance is still created
        // with both flags as given.
        if (performOcrAutomatically && !isOcrApproved) {
            ErrorReporter.reportError(IllegalArgumentException("performOcrAutomatically is true but isOcrApproved is false"))
        }
    }

    // Declared outside the constructor, so it is left out of equals, hashCode and toString. copy
    // does not carry it over, and a copied instance starts with false.
    internal var requiresMigration: Boolean = false

    /** The user approved OCR in the approval prompt. */
    fun setEnableOcrApprovalPrompt(): Settings = copy(isOcrApproved = true)

    // Groups developer options so Settings.debug can be null when none are set. Debug.default
    // supplies the same values as a bare Debug().
    data class Debug(
        val noteEditorDrawingTechnique: NoteEditorDrawingTechnique = NoteEditorDrawingTechnique.POST_IT_V1,
        val isLeakCanaryHeapDumpsEnabled: Boolean = true,
        val whatsNewOverride: Boolean = false,
        val captureMotionTolerance: Float = .2f,
        val isNoteDebugInfoEnabled: Boolean = false,
        val isShowNoteEditorTextBoundsEnabled: Boolean = false,
        val showNoteImageSize: Boolean = false,
        val noteEditorTextSize: TextSizeRange = TextSizeRange(1.47f, 3.67f, 11f),
        val maxIsoForCapture: Int = 320,
        val isAnalyticsLoggingEnabled: Boolean = false,
        val remoteWorkshopEnvironment: SelectedRemoteWorkshopEnvironment? = null,
        val remoteWorkshopApiVersionOverride: Boolean = false,
        val debugLoggingEnabled: Boolean = false,
        val debugLogsCollection: Boolean = false,
    ) {

        companion object {
            val default = Debug()
        }

        // Invalid values are reported, not thrown
        init {
            // Written as a negated positive test so NaN is also caught, since NaN > 0 is false.
            // For example, 0f or Infinity is reported, while the default .2f passes.
            if (!(captureMotionTolerance > 0 && captureMotionTolerance.isFinite())) {
                ErrorReporter.reportError(IllegalArgumentException("captureMotionTolerance is invalid: $captureMotionTolerance"))
            }
            // Zero or a negative value is reported, but the object is still built with that value.
            if (maxIsoForCapture <= 0) {
                ErrorReporter.reportError(IllegalArgumentException("maxIsoForCapture must be > 0, was $maxIsoForCapture"))
            }
        }
    }

    enum class NoteEditorDrawingTechnique {
        POST_IT_V1,
        KOCHANEK_BARTELS_SPLINE,
    }

    sealed class SelectedRemoteWorkshopEnvironment : Parcelable {

        @Parcelize
        data class Named(
            val name: String,
        ) : SelectedRemoteWorkshopEnvironment()

        @Parcelize
        data class Custom(
            val apiUrl: Uri,
            val webSocketUrl: Uri,
            val webSocketHostHeader: String,
            val apiKey: String,
            val linkDomain: String,
        ) : SelectedRemoteWorkshopEnvironment() {

            /**
             * Unlike the other checks in this class, these throw IllegalArgumentException. An
             * apiUrl with scheme "http" or a socket URL with "ws" fails construction.
             */
            init {
                require(apiUrl.scheme == "https")
                require(webSocketUrl.scheme == "wss")
            }
        }
    }

    enum class Theme {
        LIGHT, DARK, FOLLOW_SYSTEM;

        @AppCompatDelegate.NightMode
        fun getAppDelegateConstant(): Int = when (this) {
            LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            DARK -> AppCompatDelegate.MODE_NIGHT_YES
            FOLLOW_SYSTEM -> {
                // Value not used
                DeviceInfo.isChromeOs
                // FOLLOW_SYSTEM uses the system setting on API 29 (Q) and above. Older releases
                // fall back to battery-saver-driven night mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                }
            }
        }
    }

    enum class ShutterButtonMode {
        TOUCH_AND_HOLD,
        TAP,
    }

    companion object {
        /**
         * The "What's New" version code that should be marked as "shown" on a fresh install so that it
         * is not shown.
         */
        const val CURRENT_WHATS_NEW_VERSION = 28

        /**
         * Built once when the companion initializes, so its deviceUuid is a single random value
         * shared by every use of Settings.default. Because lastShownWhatsNewVersion defaults to
         * CURRENT_WHATS_NEW_VERSION, this default already counts the current notes as shown.
         */
        val default = Settings()
    }
}
