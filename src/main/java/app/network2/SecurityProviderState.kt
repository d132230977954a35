package app.network2

import kotlinx.coroutines.Deferred

/**
 * Outcome of installing the Play Services security provider before the first request:
 * installed, missing (Play Services unavailable) or out of date ([ServicesOutOfDateError]).
 */
sealed class SecurityProviderState {
    object INSTALLED : SecurityProviderState()
    object MISSING : SecurityProviderState()
}

/**
 * Waits for the deferred setup and gives the security provider state it produced.
 */
suspend fun Deferred<SecurityProviderState>.securityProviderState(): SecurityProviderState = await()
