/*
 * Always returns the same fragment it was constructed with, as a zero-argument producer.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
