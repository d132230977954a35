/*
 * The placement step for InsetsPaddingModifier puts the measured child at fixed left and top
 * offsets, which are not mirrored in right-to-left layouts.
 */
package app.insets

import androidx.compose.ui.layout.Placeable

internal class InsetsLayoutBlock(
    private val applyLeft: Int,
    private val applyTop: Int,
    private val placeable: Placeable,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            placeable.place(applyLeft, applyTop)
        }
    }
}
