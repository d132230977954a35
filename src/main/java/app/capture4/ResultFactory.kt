/*
 * Chooses by kind between an insets listener and four constructors. Each branch casts its three
 * arguments to the types it needs, and the parameter names fit only kind 0.
 */
package app.capture4

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.animation2.InitialPadding
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SyncId
import app.notes2.BoardSearchRow
import app.notes2.SelectForBoardInCapture
import app.notes2.SelectForGroupDeletion
import app.notes2.SelectNoteForEnhance
import java.time.Instant
import kotlin.math.max

/** Three-argument callbacks and factories, selected by [kind]. */
class ResultFactory(private val kind: Int) : Function3<Any?, Any?, Any?, Any?> {

  override fun invoke(view: Any?, windowInsets: Any?, initialPadding: Any?): Any {
    when(kind) {
      0 -> {
        // Both sides get the larger of the left and right system bar insets.
        view as View
        windowInsets as WindowInsetsCompat
        initialPadding as InitialPadding
        val newInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
        // With a left inset of 0 and a right inset of 48, both sides add 48 to their initial
        // padding, while the bottom stays at its initial value.
        val horizontalInset = max(newInsets.left, newInsets.right)
        view.apply {
          setPadding(
            initialPadding.left + horizontalInset,
            initialPadding.top + newInsets.top,
            initialPadding.right + horizontalInset,
            initialPadding.bottom
          )
        }
        return windowInsets
      }
      1 -> { // BoardSearchRow
        // An argument of the wrong type fails here with ClassCastException; casts to nullable
        // types still accept null.
        return BoardSearchRow(view as ItemId, windowInsets as String, initialPadding as Instant)
      }
      2 -> { // SelectForBoardInCapture
        return SelectForBoardInCapture(
          view as ParcelableUuid2,
          windowInsets as NoteId?,
          initialPadding as Long,
        )
      }
      3 -> { // SelectNoteForEnhance
        return SelectNoteForEnhance(
          view as String?,
          windowInsets as FolderId,
          initialPadding as String
        )
      }

      else /* 4 */ -> { // SelectForGroupDeletion
        // Any kind other than 0 to 3 falls through to this constructor.
        return SelectForGroupDeletion(
          view as SyncId,
          windowInsets as FolderId?,
          initialPadding as String?
        )
      }
    }
  }
}
