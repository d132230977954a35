package app.board.export

/**
 * Export file format; BoardExport maps each one to its FileType. Parceled by name.
 */
enum class ViewMode(val label: String) {
    POSTIT("postit"), HTML("html"), PDF("pdf"), PPTX("pptx"), XLSX("xlsx"), PNG("png"), ZIP("zip")
}
