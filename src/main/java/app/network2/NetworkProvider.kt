package app.network2

/**
 * Tells whether the device has a usable network, so callers can skip or defer requests offline.
 */
interface NetworkProvider {
    val isOnline: Boolean
}
