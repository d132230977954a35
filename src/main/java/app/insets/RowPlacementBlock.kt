/*
 * Places the three row slots. Start and end sit at the top of the leading and trailing edges, and
 * center is centered both ways. placeRelative mirrors these positions in right-to-left layouts.
 */
package app.insets

import androidx.compose.ui.layout.Placeable

internal class RowPlacementBlock(
    private val startPlaceable: Placeable,
    private val centerPlaceable: Placeable,
    private val width: Int,
    private val height: Int,
    private val endPlaceable: Placeable,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            startPlaceable.placeRelative(0, 0)

            // Integer division rounds down. For example, height 56 and a 21-high center give a top
            // of 17.
            val centerTop = (height - centerPlaceable.height) / 2
            val centerLeft = (width - centerPlaceable.width) / 2
            centerPlaceable.placeRelative(centerLeft, centerTop)

            endPlaceable.placeRelative(width - endPlaceable.width, 0)
        }
    }
}
