/*
 * Builds a press-handler lambda that forwards the scope, packed offset, interaction source and
 * both state values to DensityUtils.handlePress.
 */
package app.compose.lambda

import com.google.android.gms.internal.measurement.DensityUtils
import geometry.Offset
import gestures.PressScope
import interaction.InteractionSource
import runtime.StateValue

fun transactionCoroutine(
    source: InteractionSource,
    first: StateValue,
    second: StateValue,
): suspend PressScope.(Offset) -> Unit = { offset ->
    DensityUtils.handlePress(this, offset.packedValue, source, first, second)
}
