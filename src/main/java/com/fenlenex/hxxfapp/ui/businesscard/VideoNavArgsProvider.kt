/*
 * Supplies the fragment's arguments bundle on demand, throwing IllegalStateException naming the
 * fragment when no arguments were set.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.os.Bundle

import androidx.fragment.app.Fragment

class VideoNavArgsProvider(
    private val fragment: Fragment
) : () -> Bundle {

    override operator fun invoke(): Bundle {
        return fragment.arguments ?: error("Fragment $fragment has null arguments")
    }
}
