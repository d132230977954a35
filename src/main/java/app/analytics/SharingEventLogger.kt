/*
 * Runs one of three jobs chosen by variant, each reading the five untyped slots in its own way.
 * Variant 0 tracks a typeface change, and variant 1 records a sharing event and then logs a count.
 * Any other variant turns every cursor row into a Group and returns z5.d_2 applied to the list.
 * The secondary constructor builds only variant 1, so the other variants come through the primary
 * constructor.
 */
package app.analytics

import android.content.ComponentName
import app.notes2.GroupSelectQuery
import app.geo.NoteId
import app.note.Group
import app.tracking.trackEvent
import java.io.Serializable

internal class SharingEventLogger(
  private val error: Serializable,
  private val from: Any?,
  private val to: Any?,
  private val method: Any?,
  private val variant: Int,
) : (Any?) -> Any {

  /**
   * format is stored in from and sharedObject in to, and branch 1 reads them back with the same
   * swap; component goes into method.
   */
  constructor(
    error: IllegalArgumentException,
    sharedObject: ExtrasHolder,
    format: String?,
    component: ComponentName?,
  ) : this(error, format, sharedObject, component, 1)

  override fun invoke(input: Any?): Any {
    // Branches 0 and 1 take a tracker and a prepared exception and return Unit; the last branch
    // uses error as the output list and input as the cursor.
    when (variant) {
      0 -> {
        val tracker = input as AnalyticsTracker
        val error = error as IllegalArgumentException
        try {
          val from = from as String?
          val to = to as String?
          val button = when (method as ButtonVariant) {
            ButtonVariant.BUTTON -> "button"
            ButtonVariant.MENU -> "menu"
          }
          tracker.trackEvent(
            "NoteEditor-ChangedTypeface",
            "from" to from,
            "to" to to,
            "method" to button,
          )
        } catch (e: IllegalArgumentException) {
          error.initCause(e)
          throw error
        }
        return Unit
      }

      1 -> {
        val tracker = input as AnalyticsTracker
        val error = error as IllegalArgumentException
        val component = method as ComponentName?
        try {
          // A null component sends null for both method and packageName.
          tracker.recordEvent(
            "Sharing-Completed",
            mapOf(
              "object" to (to as ExtrasHolder).constant,
              "format" to from as String?,
              "method" to component?.flattenToShortString(),
              "packageName" to component?.packageName,
            )
          )
          // The count is logged only after recordEvent returns, so a throwing recordEvent skips
          // it.
          tracker.logEvent("Sharing-Completed-Count", emptyMap())
        } catch (e: IllegalArgumentException) {
          error.initCause(e)
          throw error
        }
        return Unit
      }

      else -> {
        // Reads every row of the cursor into a group with its children and first note.
        val cursor = input as a6.a_2
        val groups = error as ArrayList<Group>
        val query = from as GroupSelectQuery
        val childrenByUuid = to as Map<*, List<Nothing>>
        val firstNoteByUuid = method as Map<*, NoteId?>
        // Each pass appends one Group to the list passed in error, so a list that already holds
        // entries keeps them ahead of the new rows.
        while (cursor.f().b) {
          val group = query.mapper(cursor)
          // A uuid with no children entry gets an empty list, and a missing first note stays null.
          groups += Group(
            group = group,
            children = childrenByUuid[group.uuid] ?: emptyList(),
            firstNoteId = firstNoteByUuid[group.uuid],
          )
        }

        return z5.d_2(groups)
      }
    }
  }
}
