/*
 * A settings transform that returns the settings with the given widget ids' entries removed. Every
 * kind value, including any other than 0 and 1, calls withoutSettings with the same ids.
 */
package app.widget.update

import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.withoutSettings

/**
 * Removes the settings of the given widgets.
 */
class WidgetIdsUpdate(
    private val widgetIds: IntArray,
    private val kind: Int,
) : (WidgetSettings) -> WidgetSettings {
    override fun invoke(settings: WidgetSettings) = when (kind) {
        0 -> settings.withoutSettings(widgetIds)
        1 -> settings.withoutSettings(widgetIds)
        else -> settings.withoutSettings(widgetIds)
    }
}
