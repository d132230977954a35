package app.noteeditor

/** The edge of the note editor's text that a snap guide holds (app.guides.Guideline). */
enum class GuideAnchor {
    START,
    CENTER,
    END
}
