package app.trello.export

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/**
 * Float property of several animated views, chosen by variant: 3 is a view's rotation, the
 * default a ProgressButton's progress. Variants 0, 1, 2 and 4 wait in ExportProgressPropertyRest.
 */
internal class ExportProgressProperty(private val variant: Int) : FloatPropertyCompat<Any>("progress") {
    override fun getValue(target: Any): Float {
        return when (variant) {
            3 -> (target as View).rotation

            else -> (target as ProgressButton).progress
        }
    }

    override fun setValue(target: Any, value: Float) {
        when (variant) {
            3 -> {
                val view = target as View
                // Exactly 180 is written as 179.9 so the value never lands on the half-turn
                // itself; every other angle is passed through unchanged.
                view.rotation = (if (value == 180.0f) 179.9f else value)
            }

            else -> {
                val button = target as ProgressButton
                button.progress = value
            }
        }
    }
}
