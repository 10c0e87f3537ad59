/*
 * Returns the same fragment it was built with on every invoke.
 */
package com.fenlenex.hxxfapp.ui.chat

import androidx.fragment.app.Fragment

class SelfFragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
