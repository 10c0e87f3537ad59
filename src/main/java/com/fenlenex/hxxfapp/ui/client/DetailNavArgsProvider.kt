/*
 * Gives the fragment's arguments Bundle, throwing IllegalStateException when the fragment was
 * created without arguments.
 */
package com.fenlenex.hxxfapp.ui.client

import android.os.Bundle
import androidx.fragment.app.Fragment

class DetailNavArgsProvider(
    private val fragment: Fragment
) : () -> Bundle {

    override fun invoke(): Bundle =
        fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
