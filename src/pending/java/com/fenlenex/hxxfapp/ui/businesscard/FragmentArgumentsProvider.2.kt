package com.fenlenex.hxxfapp.ui.businesscard

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Fragment 参数提供者
 */
class FragmentArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
