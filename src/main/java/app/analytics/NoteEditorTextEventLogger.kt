/*
 * Builds one of two note-editor text events from one set of generic fields, chosen by variant. The
 * first public constructor stores the typeface, previous typeface, move, rotate and default flags
 * and the alignment with variant 0. The second stores two snap strings, three flags and an
 * optional angle with variant 1. invoke reads the fields back in the meaning its variant gives
 * them, so the casts on extra rely on each constructor storing the matching type.
 */
package app.analytics

import app.ui.util.BooleanStrings
import app.ui.util.BooleanStrings.Companion.booleanToYesNo as booleanString
import app.geo.TextAlignment
import app.support.AppUtils.Companion.normalizeDegrees
import app.tracking.trackEvent
import kotlin.math.roundToInt

internal class NoteEditorTextEventLogger private constructor(
  private val error: IllegalArgumentException,
  private val primaryText: String?,
  private val secondaryText: String?,
  private val flagOne: Boolean,
  private val flagTwo: Boolean,
  private val flagThree: Boolean,
  private val extra: Any?,
  private val variant: Int,
) : (AnalyticsTracker2) -> Unit {

  /**
   * typeface goes to primaryText, previousTypeface to secondaryText, isMoved, isRotated and
   * isDefaultTypeface to flagOne, flagTwo and flagThree, and alignment to extra.
   */
  constructor(
    error: IllegalArgumentException,
    alignment: TextAlignment,
    typeface: String,
    isMoved: Boolean,
    isRotated: Boolean,
    previousTypeface: String?,
    isDefaultTypeface: Boolean,
  ) : this(error, typeface, previousTypeface, isMoved, isRotated, isDefaultTypeface, alignment, 0)

  constructor(
    error: IllegalArgumentException,
    primaryText: String,
    secondaryText: String,
    flagOne: Boolean,
    flagTwo: Boolean,
    flagThree: Boolean,
    extra: Float?,
  ) : this(error, primaryText, secondaryText, flagOne, flagTwo, flagThree, extra, 1)

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      when (variant) {
        0 -> {
          // isDefaultTypeface is sent as a raw Boolean, unlike the other flags, which go through
          // booleanString.
          val alignment = BooleanStrings.alignmentToString(extra as TextAlignment)
          tracker.trackEvent(
            "NoteEditor-TextInfo",
            "alignment" to alignment,
            "typeface" to primaryText,
            "isMoved" to flagOne.booleanString(),
            "isRotated" to flagTwo.booleanString(),
            "previousTypeface" to (secondaryText ?: "none"),
            "isDefaultTypeface" to flagThree,
          )
        }
        else -> {
          // A non-null angle is normalized, rounded and given a º suffix, so a normalized 12.6
          // becomes "13º"; a null angle becomes "none".
          val extraValue = extra as Float?
          val rotationSnap = if (extraValue != null) {
            "${normalizeDegrees(extraValue).roundToInt()}º"
          } else "none"

          tracker.trackEvent(
            "NoteEditor-DragText",
            "verticalSnap" to primaryText,
            "horizontalSnap" to secondaryText,
            "didMove" to flagOne.booleanString(),
            "didScale" to flagTwo.booleanString(),
            "didRotate" to flagThree.booleanString(),
            "rotationSnap" to rotationSnap,
          )
        }
      }
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
