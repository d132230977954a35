package app.capture2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import app.debugmenu.ConfigurationException
import app.startup.DelayLambda
import app.startup.SuspendRunner
import app.ui.util.BooleanStrings
import captures.CapturesState
import com.quaranix.postit.capture.PostitCaptureSdk
import com.quaranix.postit.capture.VideoFrameAnalyzer
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepositoryImpl
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl
import app.content.EmojiSupport
import export.ExportState
import holders.StateHolder
import java.security.KeyStore
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Each call builds the value for the case picked by kind. Kinds not listed here measure the
 * largest emoji size that still renders.
 */
class ContentViewFactory(val kind: Int) : Function0<Any?> {

    /**
     * Any descriptor gives kind 19. The argument itself is not kept.
     */
    constructor(descriptor: jq.m_2) : this(19)

    override fun invoke(): Any? {
        val unit = Unit
        val empty = emptySet<Any?>()
        var collection: Collection<hq.d_2>? = null
        return when (kind) {
            0 -> VideoFrameAnalyzer(VideoFrameAnalyzer.createAnalyzer())
            1 -> i0.z_2.D(java.lang.Boolean.FALSE, i0.v0_2.s)
            // These kinds throw on purpose. They are fallbacks that fail when no real value has
            // been provided.
            2 -> throw IllegalStateException("CompositionLocal LocalSettingsUpdater not present")
            3 -> WidgetSettingsRepositoryImpl.defaultSettings()
            4 -> AccountsRepositoryImpl.createMigrationAccounts()
            5 -> {
                // The AndroidKeyStore provider must be loaded before use. It reads no stream,
                // hence load(null).
                val instance = KeyStore.getInstance("AndroidKeyStore")
                instance.load(null)
                instance
            }

            6 -> SettingsRepositoryImpl.defaultSettings()
            // Thrown deliberately. The message marks it as one that can be ignored.
            7 -> throw ConfigurationException("Test exception which can be ignored.")
            8 -> {
                // The pipeline is set up first if it isn't yet, so it exists before the native
                // crash is triggered.
                if (!SuspendRunner.pipeline.isInitialized()) {
                    up.a0_2.H(DelayLambda(2, null, 0))
                }
                PostitCaptureSdk.triggerNativeCrash()
                unit
            }

            9 -> throw IllegalStateException("CompositionLocal DeveloperSettingsNavigator not present")
            10 -> throw IllegalStateException("No DeveloperSettingsViewModel provided")
            11 -> i0.z_2.D(java.lang.Boolean.FALSE, i0.v0_2.s)
            12 -> ArrayList<Any?>()
            13 -> LinkedHashSet<Any?>()
            14 -> empty
            15 -> unit
            16 -> java.lang.Boolean.FALSE
            17 -> java.lang.Boolean.FALSE
            18 -> {
                val fragment = NoteWidgetFavoritesPickerFragment()
                BooleanStrings.setRequestKey(fragment, "notePicker")
                fragment
            }

            19 -> {
                // This list always starts empty, so collection stays null and jq.k_2.a is
                // returned.
                val descriptorList: Collection<hq.d_2> = ArrayList<hq.d_2>(0)
                if (descriptorList.isNotEmpty()) {
                    collection = descriptorList
                }
                if (collection != null) {
                    return collection.toTypedArray()
                }
                jq.k_2.a
            }

            20 -> CapturesState.instance
            21 -> java.lang.Boolean.FALSE
            22 -> StateHolder()
            23 -> java.lang.Boolean.FALSE
            24 -> emptyList<Any?>()
            25 -> empty
            26 -> ExportState.IDLE
            else -> EmojiSupport.largestGlyphSize()
        }
    }
}
