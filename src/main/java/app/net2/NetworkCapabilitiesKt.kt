/*
 * Thin extensions that forward to the system: capabilities of a network, which may be null, a
 * capability check, and callback unregistration.
 */
package app.net2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

fun ConnectivityManager.getNetworkCapabilities(network: Network?): NetworkCapabilities? =
	getNetworkCapabilities(network)

fun NetworkCapabilities.hasCapability(capability: Int): Boolean {
	return hasCapability(capability)
}

fun ConnectivityManager.unregisterNetwork(networkCallback: ConnectivityManager.NetworkCallback) {
	unregisterNetworkCallback(networkCallback)
}
