/*
 * Publishes an integer connectivity state, using the codes listed on NetworkStateCallback, to
 * LiveData observers. While the LiveData has active observers, a callback is registered with
 * ConnectivityManager for a default NetworkRequest, and it is unregistered once none remain. Each
 * callback event looks up the active network with findActiveNetwork. It derives a state from
 * whether the event's network is that active one and which transports it carries, and posts only
 * when the state differs from the last one posted. The callbacks post through getOrCreate rather
 * than through an owning reference, so observers must use that shared instance to receive them.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import app.attributes.logInfo

class NetworkLiveData(context: Context) : LiveData<Int>() {
    /**
     * Only the application context is kept, because the instance lives in a static field.
     */
    private val context: Context = context.applicationContext
    /**
     * A single callback object per instance, so onInactive can unregister exactly the object
     * onActive registered.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = NetworkStateCallback(this.context)

    override fun onActive() {
        logInfo("onActive()", "NetworkLiveData")
        super.onActive()
        // A registration failure is only printed, and no state is posted for that activation.
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * currentState lives on the callback and survives deactivation, so after reactivation only
     * states that differ from the last one dispatched are posted.
     */
    override fun onInactive() {
        logInfo("onInactive()", "NetworkLiveData")
        super.onInactive()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: NetworkLiveData? = null

        /**
         * Creates the instance at most once under the companion's lock. The callbacks also call
         * this, so they reach the same instance observers hold.
         */
        fun getOrCreate(context: Context): NetworkLiveData {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = NetworkLiveData(context)
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * Returns the active network. Below API 23 the network with the best
         * transport score is picked (VPN > Wi-Fi / Ethernet > cellular).
         */
        fun findActiveNetwork(connectivityManager: ConnectivityManager): Network? {
            // From API 23, the system's own active network is returned and its interface name is
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork ?: return null
                val linkProperties = connectivityManager.getLinkProperties(activeNetwork)
                logInfo("network interfaceName = ${linkProperties?.interfaceName}", "NetworkLiveData")
                return activeNetwork
            } else {
                val networks = connectivityManager.allNetworks
                var result: Network? = null
                // bestScore starts at 0, so a network with none of the four transports is never
                // chosen, and an empty list returns null. Scores add up: VPN over Wi-Fi gives 3 +
                // 2 = 5, which beats plain Wi-Fi at 2 or cellular at 1. Only a strictly higher
                // score replaces the current choice, so on a tie the network listed first is kept.
                var bestScore = 0
                for (networkLoop in networks) {
                    val capabilities = connectivityManager.getNetworkCapabilities(networkLoop)
                    var score = if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) 3 else 0
                    score += if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) 2 else 0
                    score += if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) 2 else 0
                    score += if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) 1 else 0
                    if (score > bestScore) {
                        result = networkLoop
                        bestScore = score
                    }
                }
                return result
            }
        }
    }

    class NetworkStateCallback(private val appContext: Context) : ConnectivityManager.NetworkCallback() {
        // Last dispatched state: 0 = connected, 1 = no usable network, 2 = active network being lost
        private var currentState = -1

        /**
         * Scans every network. It returns 0 as soon as any one has cellular, Wi-Fi or Ethernet
         * transport. It returns 1 when the list is empty, when capabilities are null, or when only
         * other transports, such as VPN alone, are present.
         */
        fun computeState(manager: ConnectivityManager): Int {
            val networks = manager.allNetworks
            if (networks.isEmpty()) return 1
            for (network in networks) {
                val caps = manager.getNetworkCapabilities(network)
                val state =
                    if (caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    ) {
                        0
                    } else {
                        1
                    }
                if (state == 0) return 0
            }
            return 1
        }

        override fun onAvailable(network: Network) {
            logInfo("onAvailable", "NetworkLiveData")
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = findActiveNetwork(connectivityManager)
            val state: Int
            // The result is 1 only when the new network is not the active one and the active one
            // is missing or has none of the four transports. Example: cellular appearing while
            // Wi-Fi is active gives 0, because Wi-Fi is one of the listed transports.
            state = if (activeNetwork != network &&
                (activeNetwork == null || connectivityManager.getNetworkCapabilities(activeNetwork).let {
                    it == null || !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            && !it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            && !it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            && !it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                })
            ) {
                1
            } else {
                0
            }
            // Comparing against currentState stops repeated callbacks from posting the same value
            // again. It starts at -1, so the first event always posts.
            if (currentState != state) {
                currentState = state
                getOrCreate(appContext).postValue(state)
            }
        }

        override fun onLost(network: Network) {
            logInfo("onLost", "NetworkLiveData")
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = findActiveNetwork(connectivityManager)
            // Losing the active network itself gives 1. With no active network, the remaining
            // networks are scanned. Losing some other network gives 0.
            var state = if (activeNetwork == network) {
                1
            } else if (activeNetwork == null) {
                computeState(connectivityManager)
            } else {
                0
            }
            if (currentState != state) {
                currentState = state
                getOrCreate(appContext).postValue(state)
            }
            // After a 1, the networks are scanned again, so a still-usable network posts 0
            // straight after. postValue keeps only the latest pending value, so observers may see
            // just the 0.
            if (currentState == 1) {
                state = computeState(connectivityManager)
                if (currentState != state) {
                    currentState = state
                    getOrCreate(appContext).postValue(state)
                }
            }
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            logInfo("onLosing maxMsToLive = $maxMsToLive", "NetworkLiveData")
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = findActiveNetwork(connectivityManager)
            // Only a warning about the active network gives 2. A warning about any other network
            // gives 0.
            val state = if (activeNetwork == network) {
                2
            } else {
                0
            }
            if (currentState != state) {
                currentState = state
                getOrCreate(appContext).postValue(state)
            }
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            logInfo("onLinkPropertiesChanged ", "NetworkLiveData")
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            logInfo("onCapabilitiesChanged", "NetworkLiveData")
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = findActiveNetwork(connectivityManager)
            // For the active network, a VPN counts as connected only if it also carries Wi-Fi,
            // Ethernet or cellular; a VPN without one of those gives 1. A non-VPN active network
            // defers to computeState, and a change on any other network gives 0.
            val state = if (activeNetwork == network) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    ) {
                        0
                    } else {
                        1
                    }
                } else {
                    computeState(connectivityManager)
                }
            } else {
                0
            }
            if (currentState != state) {
                currentState = state
                getOrCreate(appContext).postValue(state)
            }
        }

        override fun onUnavailable() {
            logInfo("onUnavailable", "NetworkLiveData")
            // onUnavailable sets 1 directly and skips posting if 1 was already the last state.
            if (currentState != 1) {
                currentState = 1
                getOrCreate(appContext).postValue(1)
            }
        }
    }

}
