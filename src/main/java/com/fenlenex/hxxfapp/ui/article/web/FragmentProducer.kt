/*
 * Returns the fragment it was built with on every call.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment

/**
 * 获取 Fragment
 */
internal class FragmentProducer(
    private val fragment: Fragment
) :
    () -> Fragment {
    override fun invoke(): Fragment = fragment
}
