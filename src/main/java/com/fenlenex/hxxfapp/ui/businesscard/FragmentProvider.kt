/*
 * Wraps one fixed Fragment as a function that always returns it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
