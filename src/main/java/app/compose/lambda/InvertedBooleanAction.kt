/*
 * Calls the stored action with the negation of the fixed flag.
 */
package app.compose.lambda

class InvertedBooleanAction(
    private val action: (Boolean) -> Unit,
    private val inverted: Boolean,
) : () -> Unit {

    override fun invoke() {
        this.action(!inverted)
    }
}
