/*
 * Suspending call that returns its Boolean argument unchanged, whatever the variant.
 */
package app.network2

private class ConnectivityCoroutine(private val variant: Int) {

    suspend operator fun invoke(value: Boolean) = when (variant) {
        else ->
            value
    }
}
