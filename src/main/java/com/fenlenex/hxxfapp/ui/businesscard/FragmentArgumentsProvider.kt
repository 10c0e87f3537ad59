/*
 * Returns the fragment's arguments Bundle, or throws IllegalStateException naming the fragment
 * when no arguments were set.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val context: Fragment) : () -> Bundle {
    override fun invoke(): Bundle = context.arguments ?: throw IllegalStateException("Fragment $context has " + "null arguments")
}
