/*
 * Base fragment that reports connectivity changes to onConnectionChanged while its view exists,
 * and runs initStatusBar after the view is created. It also keeps a per-view cache of findViewById
 * results. The cache is cleared in onDestroyView, so a recreated view never returns widgets of the
 * old hierarchy.
 */
package app.push.click

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.network.NetworkLiveData

/**
 * 关心网络状态的页面基类: 网络变化回调 [onConnectionChanged],视图创建后初始化状态栏
 */
abstract class ConnectionSensitiveFragment : Fragment() {

    private val cachedViews = HashMap<Int, View?>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStatusBar()
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed; a state of
        // 0 counts as connected.
        NetworkLiveData.getOrCreate(requireContext()).observe(viewLifecycleOwner) { state ->
            onConnectionChanged(state == 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * 当前是否联网
     */
    fun isConnected(): Boolean {
        val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Prefers the live state; only when it has no value yet does it fall back to asking
        // ConnectivityManager for an active network.
        return NetworkLiveData.getOrCreate(requireContext()).value?.let { it == 0 }
            ?: (NetworkLiveData.findActiveNetwork(manager) != null)
    }

    open fun onConnectionChanged(connected: Boolean) {}

    open fun initStatusBar() {}

    /**
     * getOrPut does not store a null result, so an id that is not found is searched again on the
     * next call; before onViewCreated or after onDestroyView, view is null and the result is null.
     */
    open fun findCachedView(id: Int): View? =
        cachedViews.getOrPut(id) { view?.findViewById(id) }

    open fun clearViews() {
        cachedViews.clear()
    }
}
