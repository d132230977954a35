package app.notes2

import app.geo.ItemId

/**
 * The three texts of one note with the board it is on, for the search index.
 */
data class SelectNoteTexts(
  val boardUuid: ItemId,
  val userProvidedText: String?,
  val digitalText: String?,
  val detectedText: String?
)
