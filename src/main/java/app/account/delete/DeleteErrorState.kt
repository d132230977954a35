/*
 * A failed delete step, carrying the error the view model chose.
 */
package app.account.delete

data class DeleteErrorState(
    val error: AccountDeleteError
) : DeleteStepBase() {
    override fun toString(): String = "ERROR(error=$error)"
}
