/*
 * Counts taps on a list item's view and enables engineering mode after five taps in a row at the
 * right spacing. The last tap time and the count live in the Ref holders passed in, so they are
 * shared with whoever created them.
 */
package app.settings.about

import android.view.MotionEvent
import android.view.View
import app.settings.preference.FragmentListItem
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment
import com.quaranix.postit.persistence.settings.nextToggleEngineeringMode
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlin.jvm.internal.Ref

internal class EngineeringModeTouchListener(
    private val tapTimestamp: Ref.LongRef,
    private val tapCount: Ref.IntRef,
    private val binding: FragmentListItem,
    private val fragment: AboutSettingsFragment
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                val eventTime = event.eventTime
                val elapsedTime = eventTime - tapTimestamp.element
                // Taps spaced 750 to 2000 ms apart count; the fifth enables engineering mode.
                when {
                    // The first tap is recognised by the -1 sentinel and sets the count to 1. With
                    // taps at 1000, 2000, 3000, 4000 and 5000 ms, each gap is 1000, so the count
                    // rises from 1 to 5. A gap of 500 or 2500 sets the count back to 1.
                    tapTimestamp.element != ON_TOUCH_TIMESTAMP_INITIAL_TIME && elapsedTime in 750..2000 -> {
                        ++tapCount.element
                    }

                    else -> tapCount.element = 1
                }
                if (tapCount.element >= 5) {
                    tapCount.element = 0
                    // Removing the listener stops any further counting once the mode is enabled.
                    binding.view.setOnTouchListener(null)
                    fragment.analytics.trackEngineeringMode()
                    fragment.settingsRepository.updateNoAwait { it.nextToggleEngineeringMode() }
                    val context = fragment.requireContext()
                    UiUtils.showToast(context, "Engineering mode enabled")
                }
                // The timestamp is updated after every up event, including the fifth.
                tapTimestamp.element = event.eventTime
            }
        }
        // Every event is consumed, not only ACTION_UP.
        return true
    }

    companion object {
        private const val ON_TOUCH_TIMESTAMP_INITIAL_TIME = -1L
    }
}
