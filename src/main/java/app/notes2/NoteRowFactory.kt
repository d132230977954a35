/*
 * Turns nine loosely typed column values into a Capture or a Group row by casting each argument to
 * the type its position needs.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

internal class NoteRowFactory(
  val variant: Int,
) : (Any?, Any?, Any?, Int, Number, Number, Any?, Any?, Any?) -> Any {
  // Variants 0 and 1 build a Capture row, the others a Group row.
  override fun invoke(t1: Any?, t2: Any?, t3: Any?, t4: Int, t5: Number, t6: Number, t7: Any?, t8: Any?, t9: Any?): Any = when (variant) {
      // A cast to a non-null type fails on null or on a value of another type. t5 must be an Int
      // here but a Float for Group.
      0 ->     Capture(t1 as FolderId, t2 as String?, t3 as Instant, t4, t5 as Int, t6 as Double, t7 as String, t8 as String, t9 as ItemId)
      1 ->     Capture(t1 as FolderId, t2 as String?, t3 as Instant, t4, t5 as Int, t6 as Double, t7 as String, t8 as String, t9 as ItemId)
      // Here t3 must be a non-null Int, while t9 may be null.
      2 ->     Group(t1 as ParcelableUuid2, t2 as String?, t3 as Int, t4, t5 as Float, t6 as Float, t7 as BoardGridMode, t8 as ItemId, t9 as Int?)
    else ->     Group(t1 as ParcelableUuid2, t2 as String?, t3 as Int, t4, t5 as Float, t6 as Float, t7 as BoardGridMode, t8 as ItemId, t9 as Int?)
  }
}
