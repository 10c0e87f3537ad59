package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.attributes.ViewIds
import com.fenlenex.hxxfapp.R
import f.c.a.g.a
import kotlinx.coroutines.CoroutineScope

class ShowAddressDialog(
    private val fragment: EditHometownFragment,
    private val province: List<String>,
    private val cities: List<List<String>>,
    private val districts: List<List<List<String>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) return
        val opvAddress = a(fragment.requireContext()) { options1, options2, options3, _ ->
            //返回的分别是三个级别的选中位置
            val evAddress = fragment.view?.findViewById<TextView>(ViewIds.tvHometown)
            evAddress?.text = "${province[options1]}/${cities[options1][options2]}/${districts[options1][options2][options3]}"
        }.c(false)
            .d(true)
            .g("取消")
            .f(Color.parseColor("#FF666666"))
            .h(17)
            .e(Color.WHITE)
            .b(false)
            .j(fragment.requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .k(0)
            .l(5)
            .o(true)
            .q(17)
            .i(false, false, false)
            .p(0, 0, 0)
            .n(2.5f)
            .r(ResourcesCompat.getColor(fragment.resources, R.color.colorMainTheme, fragment.context?.theme))
            .s("确认")
            .a()
        //把数据放进去
        opvAddress.C(province, cities, districts)
        opvAddress.v()
        opvAddress.t {
        }
    }
}
