package app.notes2

import app.content.ParcelableUuid2
import app.geo.NoteId

/**
 * Result row holding a uuid, an optional title content id and a count.
 */
public data class SelectForBoardInCapture(
  public val uuid: ParcelableUuid2,
  public val titleContent: NoteId?,
  public val noteCount: Long,
)
