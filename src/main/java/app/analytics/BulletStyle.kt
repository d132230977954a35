package app.analytics

/** The list style of a note text (in the order BooleanStrings.listStyleToString names them). */
enum class BulletStyle {
    BULLETED,
    DASHED,
    NUMBERED,
    NONE,
}
