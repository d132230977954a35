/*
 * Each instance returns one fixed result chosen by the kind given at construction: a new object, a
 * shared constant, or a thrown exception. Kind 5 opens the Android key store. Kind 8 loads the
 * capture engine and then crashes natively. Any kind not listed searches for the largest text size
 * at which EmojiSupport still reports a rendered glyph.
 */
package app.capture2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import app.debugmenu.ConfigurationException
import app.ui.util.BooleanStrings.Companion.setRequestKey
import com.quaranix.postit.capture.PostitCaptureSdk
import com.quaranix.postit.capture.VideoFrameAnalyzer
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import app.content.EmojiSupport
import java.security.KeyStore
import java.util.ArrayList
import java.util.LinkedHashSet

class ContentViewFactory(val kind: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // The result is untyped, so each caller must cast it to what its kind yields. Kinds 12 and
        // 13 create a fresh mutable collection on every call, while kinds 14, 24 and 25 return the
        // shared empty ones.
        return when (kind) {
            0 -> VideoFrameAnalyzer(VideoFrameAnalyzer.createAnalyzer())
            2 -> throw IllegalStateException("CompositionLocal LocalSettingsUpdater not present")
            5 -> {
                val instance = KeyStore.getInstance("AndroidKeyStore")
                // Loading with a null parameter initializes the key store before it is returned,
                // so callers can read entries from it at once.
                instance.load(null)
                instance
            }

            7 -> throw ConfigurationException("Test exception which can be ignored.")
            8 -> {
                // The engine is loaded first if it isn't yet, so it exists before the native
                // crash is triggered.
                if (!PostitCaptureSdk.libraryLoaded) {
                    PostitCaptureSdk.install(PostitCaptureSdk.callback)
                }
                PostitCaptureSdk.triggerNativeCrash()
                Unit
            }

            9 -> throw IllegalStateException("CompositionLocal DeveloperSettingsNavigator not present")
            10 -> throw IllegalStateException("No DeveloperSettingsViewModel provided")
            12 -> ArrayList<Any?>()
            13 -> LinkedHashSet<Any?>()
            14 -> emptySet<Any?>()
            15 -> Unit
            16 -> java.lang.Boolean.FALSE
            17 -> java.lang.Boolean.FALSE
            18 -> {
                val fragment = NoteWidgetFavoritesPickerFragment()
                fragment.setRequestKey("notePicker")
                fragment
            }

            21 -> java.lang.Boolean.FALSE
            23 -> java.lang.Boolean.FALSE
            24 -> emptyList<Any?>()
            25 -> emptySet<Any?>()
            // The other kinds wait on their parts (ContentViewFactoryRest.kt).
            1, 3, 4, 6, 11, 19, 20, 22, 26 -> throw IllegalArgumentException("Kind $kind is not in the build yet")
            else -> {
                val paint = TextPaint()
                // The 1x1 bitmap, the paint and the canvas are reused for every probe, and
                // centered alignment is set once before both searches.
                val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                paint.textAlign = Paint.Align.CENTER
                var size = 8.0f
                var low = 8.0f
                var high: Float
                // double the size until a glyph no longer renders, then bisect between the bounds
                while (true) {
                    // This is reset on every pass, so if the size cap is reached before any
                    // failure the upper bound stays at 999999.
                    high = 999999.0f
                    if (size >= 999999.0f) {
                        break
                    }
                    if (!EmojiSupport.isGlyphRendered(bitmap, paint, canvas, size)) {
                        high = size
                        break
                    } else {
                        low = size
                        size *= 2.0f
                    }
                }

                // Example: if glyphs render up to 100 but fail at 128, doubling leaves low 64 and
                // high 128, the mids run 96, 112, 104, 100, 102, 101, and 100 is returned. If size
                // 8 already fails, both bounds stay 8 and 8 is returned.
                while (high - low > 1.0f) {
                    val mid = (high + low) / 2.0f
                    if (!EmojiSupport.isGlyphRendered(bitmap, paint, canvas, mid)) {
                        high = mid
                    } else {
                        low = mid
                    }
                }
                low
            }
        }
    }
}
