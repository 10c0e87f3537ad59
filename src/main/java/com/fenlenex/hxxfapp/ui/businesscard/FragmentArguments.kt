/*
 * Returns the fragment's arguments bundle when invoked, failing with IllegalStateException if none
 * were set.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArguments(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle = fragment.arguments ?: error("Fragment ${fragment} has null arguments")
}
