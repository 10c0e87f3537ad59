/*
 * Pull-to-refresh header for the SmartRefreshLayout library. It inflates a layout with a status
 * text and an image that Glide loads, then rewrites the text as the refresh layout moves through
 * its states and shows a success or failure message when a refresh ends.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class RefreshHeaderView(context: Context, attributeSet: AttributeSet?) : RefreshHeader,
    ClassicsAbstract<RefreshHeaderView>(context, attributeSet, 0) {

    override fun onDetachedFromWindow() {
        try {
            // Exceptions from the parent's detach handling are printed and not rethrown.
            super.onDetachedFromWindow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, refreshSuccess: Boolean): Int {
        findViewById<TextView>(R.id.refreshStateText).text = if (refreshSuccess) "数据刷新成功" else "数据刷新失败"
        // The return value is the delay in milliseconds before the header closes, which keeps the
        // result message visible for half a second.
        return 500
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // States not listed here leave the previous text in place.
        when (newState) {
            RefreshState.PullDownToRefresh -> findViewById<TextView>(R.id.refreshStateText).text = "下拉刷新数据"
            RefreshState.Refreshing -> findViewById<TextView>(R.id.refreshStateText).text = "正在刷新数据中…"
            RefreshState.ReleaseToRefresh -> findViewById<TextView>(R.id.refreshStateText).text = "释放刷新数据"
            RefreshState.RefreshReleased -> findViewById<TextView>(R.id.refreshStateText).text = "正在刷新数据中…"
            RefreshState.Loading -> findViewById<TextView>(R.id.refreshStateText).text = "正在刷新数据中…"
            else -> {}
        }
    }

    /**
     * The empty override replaces the parent's release handling, so nothing extra runs on release.
     */
    override fun onReleased(refreshLayout: RefreshLayout, refreshRange: Int, speed: Int) {
    }

    /**
     * Empty as well, so no animation is started by this class.
     */
    override fun onStartAnimator(
        refreshLayout: RefreshLayout,
        pullDownDistance: Int,
        resistanceDistance: Int
    ) {
    }

    init {
        inflate(context, R.layout.header_refresh_data, this)
        // The image is loaded once, when the header is created.
        Glide.with(context).load(R.raw.ic_data_refreshing)
            .into(findViewById<AppCompatImageView>(R.id.refreshingImage))
    }
}
