/*
 * Lays out up to three dialog buttons either stacked or side by side, chosen by whether their
 * summed min intrinsic heights fit the incoming max height. Each button is measured against the
 * space the earlier ones left. The placeables, the orientation flag, the overall size and the
 * original measurables then go to DialogButtonPlacer. The intrinsic overrides follow the same
 * choice: min sizes sum the max intrinsics, and max sizes give the sum or the largest single value
 * depending on whether the buttons fit.
 */
package app.dialog

import layout.Measurable
import layout.MeasureResult
import layout.MeasureScope
import layout.MeasurePolicy
import layout.Placeable

import node.IntrinsicMeasureScope

import unit.Constraints

object ButtonRowMeasurePolicy: MeasurePolicy {
  override fun MeasureScope.measure(
    list: List<Measurable>,
    constraints: Long
  ): MeasureResult {
    // A fourth button throws IllegalArgumentException.
    require(list.size <= 3)
    val heights = list.sumOf { it.minIntrinsicHeight(Constraints.maxWidth(constraints)) }
    // Stack the buttons when their heights fit, otherwise place them side by side
    val vertical = heights <= Constraints.maxHeight(constraints)
    val items = ArrayList<Placeable>(list.size)
    if(vertical) {
      var itemConstraints = Constraints.copy(constraints, 0, 0, 0, 0, 10)
      for(i in list.indices) {
        val item = list[i].measure(itemConstraints)
        // The next button's max height is this one's max less its height, e.g. 200 − 48 leaves
        // 152.
        itemConstraints = Constraints.copy(
          itemConstraints,
          0,
          0,
          0,
          Constraints.maxHeight(itemConstraints) - item.height, 7
        )
        items.add(item)
      }
    } else {
      var itemConstraints = Constraints.copy(constraints, 0, 0, 0, 0, 10)
      for(i in list.indices) {
        val item = list[i].measure(itemConstraints)
        // The next button's max width shrinks the same way, e.g. 300 − 120 leaves 180.
        itemConstraints = Constraints.copy(
          itemConstraints,
          0,
          Constraints.maxWidth(itemConstraints) - item.width,
          0,
          0, 13
        )
        items.add(item)
      }
    }
    var w: Int
    var h: Int
    if(vertical) {
      w = 0
      h = 0
      for(i in items.indices) {
        val item = items[i]
        w = maxOf(item.width, w)
        h += item.height
      }
    } else {
      w = 0
      h = 0
      for(i in items.indices) {
        val item = items[i]
        w += item.width
        h = maxOf(item.height, h)
      }
    }
    // vertical becomes the placer's reversed flag.
    return layout(
      w, h, emptyMap(), DialogButtonPlacer(
        vertical, h, items, w, list
      )
    )
  }

  override fun IntrinsicMeasureScope.minIntrinsicWidth(
    list: List<Measurable>,
    availableHeight: Int
  ) = list.sumOf { it.maxIntrinsicWidth(availableHeight) }

  override fun IntrinsicMeasureScope.minIntrinsicHeight(
    list: List<Measurable>,
    availableWidth: Int
  ) = list.sumOf { it.maxIntrinsicHeight(availableWidth) }

  override fun IntrinsicMeasureScope.maxIntrinsicWidth(
    list: List<Measurable>,
    availableHeight: Int
  ): Int {
    var height = 0
    var width = 0
    var maxWidth = 0
    for(i in list.indices) {
      val item = list[i]
      val width0 = item.minIntrinsicWidth(Int.MAX_VALUE)
      val height0 = item.minIntrinsicHeight(Int.MAX_VALUE)
      width += width0
      height += height0
      maxWidth = maxOf(maxWidth, width0)
    }
    // When the summed min heights exceed availableHeight, the buttons sit in a row, so their
    // widths add up. For example, heights 40+40 against 60 give widths 100+80=180, while against
    // 100 the widest single width, 100, is returned.
    return if(height > availableHeight) width else maxWidth
  }

  override fun IntrinsicMeasureScope.maxIntrinsicHeight(
    list: List<Measurable>,
    availableWidth: Int
  ): Int {
    var height = 0
    var width = 0
    var maxHeight = 0
    for(i in list.indices) {
      val item = list[i]
      val width0 = item.minIntrinsicWidth(Int.MAX_VALUE)
      val height0 = item.minIntrinsicHeight(Int.MAX_VALUE)
      width += width0
      height += height0
      maxHeight = maxOf(maxHeight, height0)
    }
    return if(width > availableWidth) height else maxHeight
  }
}
