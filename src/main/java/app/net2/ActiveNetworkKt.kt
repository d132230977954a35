/*
 * Exposes the connectivity manager's active network, which may be null.
 */
package app.net2

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.getActiveNetwork(): Network? {
	return activeNetwork
}
