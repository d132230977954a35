/*
 * Builds a GroupTitleNote from thirteen column values passed through in order. Both variants make
 * the identical call, so variant does not change the result.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode

internal class LayoutRowFactory(
  val variant: Int,
) : (ParcelableUuid2, String?, Float, Float, SizeClass, Quadrilateral, Boolean, Int?, NoteId, DetectMode, String?, FolderId?, String?) -> GroupTitleNote {
  /**
   * Each tN goes to the same position in the GroupTitleNote constructor, so the order must match.
   */
  override fun invoke(t1: ParcelableUuid2, t2: String?, t3: Float, t4: Float, t5: SizeClass, t6: Quadrilateral, t7: Boolean, t8: Int?, t9: NoteId, t10: DetectMode, t11: String?, t12: FolderId?, t13: String?): GroupTitleNote = when (variant) {
      0 ->     GroupTitleNote(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13)
    else ->     GroupTitleNote(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13)
  }
}
