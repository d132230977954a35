/*
 * Turns default-network callbacks into a flow of booleans: the current state is sent first, then
 * true or false as a network becomes available or is lost, with repeated values dropped.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.net2.getActiveNetwork
import app.net2.registerDefaultNetwork
import app.net2.unregisterNetwork
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Whether a default network is available: the current state first, then each change reported by
 * the system's default-network callback.
 */
fun Context.networkAvailability(): Flow<Boolean> = callbackFlow {
    val connectivityManager = getSystemService(ConnectivityManager::class.java)
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            trySend(true)
        }

        override fun onLost(network: Network) {
            trySend(false)
        }
    }
    // Sending the state first means collectors see a value even when no callback fires.
    trySend(connectivityManager.getActiveNetwork() != null)
    connectivityManager.registerDefaultNetwork(callback)
    // Suspends until collection stops, then unregisters the callback.
    awaitClose { connectivityManager.unregisterNetwork(callback) }
}.distinctUntilChanged()
