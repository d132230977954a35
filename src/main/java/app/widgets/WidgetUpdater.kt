package app.widgets

import app.widget.favorites.WidgetSize

/** Rebuilds a favourites widget's views and hands them to the widget host. */
interface WidgetUpdater {
    suspend fun updateWidget(widgetId: Int, size: WidgetSize, showAddButton: Boolean)
}
