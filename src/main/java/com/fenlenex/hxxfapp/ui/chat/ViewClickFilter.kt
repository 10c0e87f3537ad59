/*
 * Boundary decider for the refresh layout that never allows pull-to-refresh.
 */
package com.fenlenex.hxxfapp.ui.chat

import android.view.View
import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider
import com.scwang.smart.refresh.layout.util.SmartUtil

class ViewClickFilter : SimpleBoundaryDecider() {
    override fun canRefresh(view: View?): Boolean = false

    override fun canLoadMore(view: View?): Boolean {
        val decider = boundary
        // Load-more passes when a refresh check passes: the set boundary's canRefresh if there is
        // one, otherwise SmartUtil's check on the last touch event.
        return decider?.canRefresh(view) ?: SmartUtil.canRefresh(view!!, this.mActionEvent)
    }
}
