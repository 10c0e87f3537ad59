/*
 * Opens a three-level province/city/district picker over the activity's content view and writes
 * the chosen path into the fragment's hometown text view. It is a suspend function of a
 * CoroutineScope, but it never uses the scope and never suspends, and it returns right after
 * showing the picker. The three lists must line up: cities[i] holds the cities of province[i], and
 * districts[i][j] holds the districts of cities[i][j].
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.fenlenex.hxxfapp.R
import kotlinx.coroutines.CoroutineScope

class ShowAddressDialog(
    private val fragment: EditHometownFragment,
    private val province: List<String>,
    private val cities: List<List<String>>,
    private val districts: List<List<List<String>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skips when the fragment is detached, since requireContext and requireActivity below
        // would throw.
        if (!fragment.isAdded) return
        val opvAddress = OptionsPickerBuilder(fragment.requireContext()) { options1, options2, options3, _ ->
            //返回的分别是三个级别的选中位置
            val evAddress = fragment.view?.findViewById<TextView>(R.id.tv_hometown)
            // Example: options 1, 0, 2 give province[1]/cities[1][0]/districts[1][0][2], and an
            // inner list that does not line up throws IndexOutOfBoundsException here.
            evAddress?.text = "${province[options1]}/${cities[options1][options2]}/${districts[options1][options2][options3]}"
        }.isCenterLabel(false)
            .isRestoreItem(true)
            .setCancelText("取消")
            .setCancelColor(Color.parseColor("#FF666666"))
            .setContentTextSize(17)
            .setBgColor(Color.WHITE)
            .isAlphaGradient(false)
            .setDecorView(fragment.requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setDividerColor(0)
            .setItemVisibleCount(5)
            .setOutSideCancelable(true)
            .setSubCalSize(17)
            .setCyclic(false, false, false)
            .setSelectOptions(0, 0, 0)
            .setLineSpacingMultiplier(2.5f)
            .setSubmitColor(ResourcesCompat.getColor(fragment.resources, R.color.colorMainTheme, fragment.context?.theme))
            .setSubmitText("确认")
            .build<String>()
        //把数据放进去
        opvAddress.setPicker(province, cities, districts)
        opvAddress.show()
        opvAddress.setOnDismissListener {
        }
    }
}
