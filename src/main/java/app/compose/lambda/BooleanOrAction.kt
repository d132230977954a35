/*
 * Returns true when the state value is true, otherwise the supplier's result; every kind branch
 * computes this OR, and the supplier is skipped once the state is true.
 */
package app.compose.lambda

import com.melsanor.apputils.appcompat.ui.ViewStateSupplier
import runtime.StateValue

class BooleanOrAction(
    private val kind: Int,
    private val flow: StateValue,
    private val other: ViewStateSupplier,
) : () -> Boolean {

    override fun invoke(): Boolean {
        return when (kind) {
            0 -> this.flow.value as Boolean || other.invoke() as Boolean
            1 -> this.flow.value as Boolean || other.invoke() as Boolean
            else -> this.flow.value as Boolean || other.invoke() as Boolean
        }
    }
}
