/*
 * A layout modifier that pads its content by the left, top and right values of one InsetsState and
 * leaves the bottom unpadded. It reads those values while measuring and shrinks the constraints by
 * them before measuring the child. It then returns a size clamped to the incoming constraints,
 * with an InsetsLayoutBlock that places the child at (left, top).
 */
package app.insets

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset

internal class InsetsPaddingModifier(
    private val insets: InsetsState,
) : LayoutModifier {

    /**
     * Equality depends only on the InsetsState, so two modifiers built on the same state compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is InsetsPaddingModifier && insets == other.insets)
    }

    override fun hashCode(): Int {
        // Left, top and right are always applied, bottom never.
        var result = insets.hashCode()
        // These four constants match the fixed left, top, right and bottom choices, so hashCode
        // stays consistent with equals.
        result = result * 31 + true.hashCode()
        result = result * 31 + true.hashCode()
        result = result * 31 + true.hashCode()
        result = result * 31 + false.hashCode()
        return result
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        // Horizontal.
        val applyHorizontal = insets.left.value + insets.right.value

        // Vertical.
        val applyVertical = insets.top.value

        // offset lowers both min and max and never lets them go below zero. For example, maxWidth
        // 400 with left 16 and right 24 gives the child at most 360.
        val placeable = measurable.measure(constraints.offset(-applyHorizontal, -applyVertical))

        // The insets are added back and the result is clamped. For example, a 360-wide child plus
        // 40 gives 400, and the width never leaves the range minWidth..maxWidth.
        val width = (placeable.width + applyHorizontal)
            .coerceAtLeast(constraints.minWidth)
            .coerceAtMost(constraints.maxWidth)

        val height = (placeable.height + applyVertical)
            .coerceAtLeast(constraints.minHeight)
            .coerceAtMost(constraints.maxHeight)

        return layout(
            width,
            height,
            emptyMap(),
            InsetsLayoutBlock(
                placeable = placeable,
                applyLeft = insets.left.value,
                applyTop = insets.top.value,
            )
        )
    }

    override fun toString(): String {
        return "InsetsPaddingModifier(insets=" + insets +
            ", applyLeft=true, applyTop=true, applyRight=true, applyBottom=false)"
    }
}
