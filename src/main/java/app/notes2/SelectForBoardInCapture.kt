package app.notes2

import app.content.ParcelableUuid
import app.geo.NoteId

/**
 * Board uuid with its title content and note count.
 */
public data class SelectForBoardInCapture(
  public val uuid: ParcelableUuid,
  public val titleContent: NoteId?,
  public val noteCount: Long,
)
