/*
 * Turns a value from a developer-settings control into a settings update, with kind choosing both
 * the setting and the type the input is cast to. Most kinds cast the input to Boolean and hand
 * SettingsUpdates.apply a SettingsCopier whose first argument selects the field. Kind 2 takes an
 * Int and kind 7 a drawing technique. Kind 9 builds and returns a slider from a Context instead of
 * applying an update.
 */
package app.debugmenu

import android.content.Context
import app.settings.camera.SettingsCopier
import app.board.layout.DispatchingAction
import app.callbacks.ResultSink
import app.grid.FilterPredicate
import app.settings.SettingsHandler
import app.settings.SettingsUpdates
import com.google.android.material.slider.RangeSlider
import com.quaranix.postit.persistence.settings.Settings
import java.text.DecimalFormat

/**
 * kind is fixed per instance, so an input of the wrong type for that kind fails with
 * ClassCastException at the cast.
 */
class DeveloperSettingsCallback constructor(
    val settingsHandler: SettingsHandler,
    val kind: Int,
) : Function1<Any?, Any> {
    /**
     * Returns Unit for every kind except 9, which returns the new RangeSlider.
     */
    override fun invoke(_its: Any?): Any {
        when (kind) {
            0 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(3, it))
            }

            1 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(4, it))
            }

            2 -> {
                val it = _its as Int
                SettingsUpdates.apply(settingsHandler, FilterPredicate(it, 1))
            }

            3 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(5, it))
            }

            4 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(6, it))
            }

            5 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(7, it))
            }

            6 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(8, it))
            }

            7 -> {
                val it = _its as Settings.NoteEditorDrawingTechnique
                SettingsUpdates.apply(settingsHandler, DispatchingAction(17, it))
            }

            8 -> {
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(9, it))
            }

            9 -> {
                val context = _its as Context

                val slider = RangeSlider(context, null)
                // The DecimalFormat pattern keeps one decimal and a literal mm suffix, so 12
                // formats as 12.0mm.
                slider.setLabelFormatter(ResultSink(13, DecimalFormat("0.0mm")))
                // Values run from 1 to 1000 in steps of 1, so the slider only yields whole
                // numbers.
                slider.valueFrom = 1.0f
                slider.valueTo = 1000.0f
                slider.stepSize = 1.0f
                // The change listener gets the same settingsHandler that the other kinds update.
                val onChangeSlider = SliderListener(0, settingsHandler)
                slider.addOnChangeListener(onChangeSlider)
                return slider
            }

            else -> {
                // Any kind outside 0 to 9, including negative ones, lands here and is treated as a
                // Boolean toggle.
                val it = _its as Boolean
                SettingsUpdates.apply(settingsHandler, SettingsCopier(10, it))
            }
        }

        return Unit
    }
}
