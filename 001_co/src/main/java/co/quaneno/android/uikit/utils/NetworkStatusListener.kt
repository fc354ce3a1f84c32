/*
 * Tracks internet availability as a StateFlow. The flow starts from a check at construction and is
 * refreshed on lifecycle start. Between onStart and onStop, a ConnectivityManager callback keeps
 * it current. The object must be added as an observer to a lifecycle, or only the first check is
 * ever made.
 */
package co.quaneno.android.uikit.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the device has internet, watched while its lifecycle owner is started. */
class NetworkStatusListener(context: Context) : DefaultLifecycleObserver {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    /**
     * This must come after connectivityManager: property initializers run in order, so placed
     * earlier, isConnectedNow would read it as null and always start false.
     */
    private val _networkStatus = MutableStateFlow(isConnectedNow())
    val networkStatus: StateFlow<Boolean> = _networkStatus

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) { _networkStatus.value = true }
        // On loss, the active network is checked again. If Wi-Fi drops while mobile data still has
        // internet, the value stays true.
        override fun onLost(network: Network) { _networkStatus.value = isConnectedNow() }
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network or no capabilities for
     * it.
     */
    private fun isConnectedNow(): Boolean = connectivityManager?.activeNetwork
        ?.let { connectivityManager.getNetworkCapabilities(it) }
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    override fun onStart(owner: LifecycleOwner) {
        _networkStatus.value = isConnectedNow()
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivityManager?.registerNetworkCallback(request, callback)
    }

    override fun onStop(owner: LifecycleOwner) {
        // Unregistering a callback that was never registered throws; runCatching swallows that.
        runCatching { connectivityManager?.unregisterNetworkCallback(callback) }
    }
}
