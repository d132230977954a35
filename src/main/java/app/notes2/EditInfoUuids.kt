package app.notes2

import java.util.UUID

/** The two image files a note or group title note edit refers to. */
data class EditInfoUuids(
  val drawingImageUuid: UUID,
  val imageUuid: UUID,
)
