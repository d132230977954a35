package exporting

/** A board an export made on Miro: its Miro id and the link that opens it. */
data class ExportedBoard(val id: String, val url: String)
