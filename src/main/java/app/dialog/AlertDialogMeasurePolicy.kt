/*
 * Measures an alert dialog's children, found by their tags, in a fixed order: title, then buttons,
 * then content, then header. After each child is measured, the remaining height is reduced by what
 * it used, so later children only get what is left. Intrinsic heights taken up front decide
 * whether the buttons get their max or min intrinsic height, and whether the header is measured at
 * all. The result is as wide as the incoming max width and as tall as the summed heights, clamped
 * to the incoming constraints.
 */
package app.dialog

import layout.Measurable
import layout.MeasureResult
import layout.MeasureScope
import layout.MeasurePolicy

import constraints.ConstraintsBuilder

import app.renderer.ActivityLauncher

import app.library.TransactionLambda

import sizing.Heights

import unit.Constraints

object AlertDialogMeasurePolicy: MeasurePolicy {
  override fun MeasureScope.measure(
    list: List<Measurable>,
    constraints: Long
  ): MeasureResult {
    val maxWidth = Constraints.maxWidth(constraints)
    var header: Measurable? = null
    var content: Measurable? = null
    var buttons: Measurable? = null
    var title: Measurable? = null
    // A second child with the same tag replaces the first, and any tag other than the four listed
    // throws.
    for(i in list.indices) {
      val item = list[i]
      when(ActivityLauncher.tagOf(item)) {
        "Header" -> header = item
        "Title" ->  title= item
        "Buttons" ->  buttons= item
        "Content" ->  content= item
        else -> throw IllegalArgumentException(
          "Unknown measurable with ID " + ActivityLauncher.tagOf(item)
        )
      }
    }
    // These are taken at full width before anything is measured, and a missing child counts as 0.
    val headerHeight = header?.minIntrinsicHeight(maxWidth) ?: 0
    val contentHeight = content?.minIntrinsicHeight(maxWidth) ?: 0
    val buttonsHeight = buttons?.minIntrinsicHeight(maxWidth) ?: 0
    val buttonsMaxHeight = buttons?.maxIntrinsicHeight(maxWidth) ?: 0
    val transform = ConstraintsBuilder.create(maxWidth, maxWidth, Constraints.maxHeight(constraints), 4)
    var h = 0
    val title0 = title?.let {
      val placeable = it.measure(transform)
      h += placeable.height
      placeable
    }
    val transform1 =
      if(title0 != null) Heights.reduce(title0.height, transform) else transform
    // Example with 500 left after the title, header 100, and buttons min 48 and max 96: content
    // 300 gives 96+300+100=496 ≤ 500, so true; content 340 gives 536 > 500 and 340+48+100=488 <
    // 500, so false and the buttons get 48.
    val useMaxHeight: Boolean =
      buttonsMaxHeight + contentHeight + headerHeight <= Constraints.maxHeight(
        transform1
      ) || contentHeight + buttonsHeight + headerHeight >= Constraints.maxHeight(
        transform1
      ) && buttonsMaxHeight + headerHeight <= Constraints.maxHeight(
        transform1
      )
    // Buttons are measured before content, so the content only gets the height the buttons leave.
    // The chosen height, clamped to what remains, is passed as both height values of the copy.
    val buttons0 = buttons?.let {
      val height = ConstraintsBuilder.constrainHeight(
        if(useMaxHeight) buttonsMaxHeight else buttonsHeight,
        transform1
      )
      val placeable = it.measure(
        Constraints.copy(
          transform1, 0, 0, height, height, 3
        )
      )
      h += placeable.height
      placeable
    }
    val transform2 =
      if(buttons0 != null) Heights.reduce(buttons0.height, transform1) else transform1
    val content0 = content?.let {
      val placeable = it.measure(transform2)
      h += placeable.height
      placeable
    }
    val transform3 =
      if(content0 != null) Heights.reduce(content0.height, transform2) else transform2
    // The header is only measured when there is room left for it
    val header0 = if(headerHeight <= Constraints.maxHeight(transform3)) {
      header?.let {
        val placeable = it.measure(transform3)
        Heights.reduce(placeable.height, transform3)
        h += placeable.height
        placeable
      }
    } else null
    return layout(
      maxWidth, ConstraintsBuilder.constrainHeight(h, constraints), emptyMap(), TransactionLambda(
        header0, title0, content0, buttons0, 8
      )
    )
  }

}
