/*
 * Registers a callback that follows default network changes.
 */
package app.net2

import android.net.ConnectivityManager

fun ConnectivityManager.registerDefaultNetwork(networkCallback: ConnectivityManager.NetworkCallback) {
	registerDefaultNetworkCallback(networkCallback)
}
