/*
 * Routes network callbacks to one of two receivers chosen by kind. Kind 0 reports availability and
 * loss to a ConnectivityMonitor as true or false. For any other kind a loss, and for kind 1 a
 * capabilities change, recomputes the active state from the NetworkStateHolder's connectivity
 * manager and passes it to updateState. Every other combination falls through to the base
 * callback.
 */
package app.net

import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import app.core.ConnectivityMonitor
import logging.LogManager
import netstate.NetworkStateHolder
import netstate.NetworkStates

/**
 * receiver must be the type that kind expects, or the casts below throw ClassCastException.
 */
class NetworkStateListener(private val kind: Int, private val receiver: Any) : NetworkCallback() {

    override fun onAvailable(network: Network) =
        when (kind) {
            0 -> (receiver as ConnectivityMonitor).onNetworkChanged(network, true)
            else -> super.onAvailable(network)
        }

    override fun onLost(network: Network) =
        when (kind) {
            0 -> (receiver as ConnectivityMonitor).onNetworkChanged(network, false)
            else -> {
                LogManager.get()
                (receiver as NetworkStateHolder).updateState(NetworkStates.activeState(receiver.connectivityManager))
            }
        }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        when (kind) {
            1 -> {
                LogManager.get()
                networkCapabilities.toString()
                (receiver as NetworkStateHolder).updateState(NetworkStates.activeState(receiver.connectivityManager))
            }
            else -> super.onCapabilitiesChanged(network, networkCapabilities)
        }

}
