package app.widget.favorites

/** Which favourites widget is drawn: the small (NotesWidgetProvider) or the large one. */
enum class WidgetSize {
    SMALL,
    LARGE
}
