/*
 * Places the measured buttons inside the width and height chosen by ButtonRowMeasurePolicy, all
 * aligned to the bottom edge. Stacked buttons go from the last one upward, each centred
 * horizontally. In a row each button is placed by its tag, and an unknown tag throws
 * AssertionError.
 */
package app.dialog

import java.util.ArrayList

import layout.Measurable
import layout.Placeable
import layout.PlacementScope

import app.renderer.ActivityLauncher

class DialogButtonPlacer(
  @JvmField val reversed: Boolean,
  @JvmField val height: Int,
  @JvmField val items: ArrayList<Placeable>,
  @JvmField val width: Int,
  @JvmField val measurables: List<Measurable>
): Function1<PlacementScope, Unit> {
  override fun invoke(scope: PlacementScope) {
    var bottom = height
    var right = width
    if(reversed) {
      for(i in items.indices.reversed()) {
        val item = items[i]
        // Centring example: width 200 and a 120-wide button give x = 40.
        scope.place(item, (right - item.width) / 2, bottom - item.height)
        bottom -= item.height
      }
    } else {
      // Positive and negative buttons are packed from the end, the neutral button sits at the start
      for(i in items.indices) {
        val item = items[i]
        when(val id = ActivityLauncher.tagOf(measurables[i])) {
          "PositiveButton", "NegativeButton" -> {
            scope.place(item, right - item.width, bottom - item.height)
            right -= item.width
          }
          "NeutralButton" -> scope.place(item, 0, bottom - item.height)
          else -> throw AssertionError("Unknown layout ID $id")
        }
      }
    }
  }

}
