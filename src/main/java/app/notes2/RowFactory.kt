/*
 * Builds one of two row types from twelve column values, picking the type by the kind fixed at
 * construction. It implements the twelve-argument function type, so it can be handed on wherever a
 * function of twelve values is taken.
 */
package app.notes2

import app.content.ParcelableUuid2
import kotlin.jvm.functions.Function12
import app.geo.ClientId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TextAlignment
import java.io.Serializable
import java.time.Instant
import java.util.Locale

// [kind] 0 builds a [SelectNoteOcrInfoForDebug], any other value a [SelectNotesForMiroExportReview].
internal class RowFactory(
  private val kind: Int,
) : Function12<Any?, Comparable<*>?, Any?, Comparable<*>?, Serializable?, Number?, Int?, Any?, Any?, String?, Any?, Any?, Any?> {
  /**
   * Every argument is cast to the field type of the row being built. A value of another type
   * throws, and so does a null given to a non-null cast, such as p1 for kind 0.
   */
  override fun invoke(
    p1: Any?,
    p2: Comparable<*>?,
    p3: Any?,
    p4: Comparable<*>?,
    p5: Serializable?,
    p6: Number?,
    p7: Int?,
    p8: Any?,
    p9: Any?,
    p10: String?,
    p11: Any?,
    p12: Any?,
  ): Any? = when (kind) {
    // p7 passes through uncast in both branches, as does p10 in the other one, because their
    // declared types already fit the fields.
    0 -> SelectNoteOcrInfoForDebug(
      p1 as NoteId,
      p2 as ClientId?,
      p3 as SyncId,
      p4 as String,
      p5 as Locale?,
      p6 as Float?,
      p7,
      p8 as ClientId,
      p9 as Instant,
      p10 as String,
      p11 as String,
      p12 as SyncId,
    )
    else -> SelectNotesForMiroExportReview(
      p1 as SyncId?,
      p2 as Int?,
      p3 as SizeClass?,
      p4 as NoteId?,
      p5 as String?,
      p6 as Int?,
      p7,
      p8 as TextAlignment?,
      p9 as String?,
      p10,
      p11 as ParcelableUuid2,
      p12 as String?,
    )
  }
}
