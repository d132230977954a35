package app.note

/** How a note was cut out of its capture: ordinal 0 is "background-separation", 1 "geometric-only". */
enum class DetectMode {
    BACKGROUND_SEPARATION,
    GEOMETRIC_ONLY
}
