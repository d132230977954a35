/*
 * A three-slot row measure policy. It measures the start slot first, then the end slot in the
 * width left after start. It then measures the center slot in the width left after the wider side
 * slot is reserved on both edges. The row takes the full maximum width, and RowPlacementBlock
 * places the slots.
 */
package app.insets

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

object RowMeasurePolicy : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Expects children in start, center, end order. Fewer than three throws
        // IndexOutOfBoundsException, and any extra children are neither measured nor placed.
        val startMeasurable = measurables[0]
        val centerMeasurable = measurables[1]
        val endMeasurable = measurables[2]

        // minWidth is dropped so a slot can be narrower than the row, while the height constraints
        // pass through unchanged.
        val startPlaceable = startMeasurable.measure(constraints.copy(minWidth = 0))

        // For example, maxWidth 360 with a 48-wide start lets the end slot use up to 312.
        val afterStart = constraints.maxWidth - startPlaceable.width
        val endPlaceable = endMeasurable.measure(
            constraints.copy(
                minWidth = 0,
                maxWidth = afterStart,
            ),
        )

        // The center slot is kept centered, so the wider side slot is reserved on both sides.
        val centerWidth = (constraints.maxWidth - maxOf(startPlaceable.width, endPlaceable.width) * 2)
            .coerceAtLeast(0)
        // For example, with start 48 and end 96, the center gets 360 - 2 × 96 = 168. If the sides
        // take more than half the row, the center gets 0.
        val centerPlaceable = centerMeasurable.measure(
            constraints.copy(
                minWidth = 0,
                maxWidth = centerWidth,
            ),
        )

        val width = constraints.maxWidth
        // The row is as tall as its tallest slot, clamped to the height constraints.
        val height = max(startPlaceable.height, max(centerPlaceable.height, endPlaceable.height))
            .coerceAtLeast(constraints.minHeight)
            .coerceAtMost(constraints.maxHeight)

        return layout(
            width,
            height,
            emptyMap(),
            RowPlacementBlock(
                startPlaceable = startPlaceable,
                centerPlaceable = centerPlaceable,
                width = width,
                height = height,
                endPlaceable = endPlaceable,
            )
        )
    }
}
