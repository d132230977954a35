package app.layout

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.OnGloballyPositionedModifier

/** A modifier element that hands block the layout coordinates each time the content is placed. */
class LambdaElement(val block: (Any?) -> Unit) : OnGloballyPositionedModifier {
    override fun onGloballyPositioned(coordinates: LayoutCoordinates) = block(coordinates)
}
