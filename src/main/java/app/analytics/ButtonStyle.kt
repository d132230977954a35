package app.analytics

/** How a list type was changed in the note editor. */
enum class ButtonStyle {
    Buttons,
    Keyboard,
    PopupMenu,
}
