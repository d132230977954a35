/*
 * Extensions that return changed copies of WidgetSettings and leave the receiver's map untouched,
 * plus a typed lookup of one widget's entry.
 */
@file:JvmName("WidgetSettingsKt")

package com.quaranix.postit.feature.widget.common

import java.util.Collections

inline fun <reified S : WidgetSettings.Widget> WidgetSettings.forWidget(widgetId: Int): S? {
    // Returns null both when the ID has no entry and when the entry is a different Widget kind.
    return widgets[widgetId] as? S
}

fun WidgetSettings.withSettings(widgetId: Int, settings: WidgetSettings.Widget): WidgetSettings {
    val map = when {
        widgets.isEmpty() -> Collections.singletonMap(widgetId, settings)
        else -> widgets.toMutableMap().also { it[widgetId] = settings }
    }
    return copy(widgets = map)
}

fun WidgetSettings.withoutSettings(widgetId: Int): WidgetSettings {
    val map = widgets - widgetId
    return copy(widgets = map)
}

fun WidgetSettings.withoutSettings(widgetIds: IntArray): WidgetSettings {
    val ids = if (widgetIds.isEmpty()) emptyList<Int>() else widgetIds.asIterable()
    val map = widgets - ids
    return copy(widgets = map)
}
