/*
 * Returns, on every call, the same fragment it was constructed with.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment

class OwnerFragmentProvider(private val context: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = context
}
