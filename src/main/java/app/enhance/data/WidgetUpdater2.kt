package app.enhance.data

/** Redraws the board widgets: one widget by id, or several at once. */
interface WidgetUpdater2 {
    suspend fun refreshWidget(widgetId: Int)

    suspend fun refreshWidgets(widgetIds: IntArray)
}
