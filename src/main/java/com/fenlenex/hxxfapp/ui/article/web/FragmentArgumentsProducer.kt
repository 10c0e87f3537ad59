/*
 * Supplies a fragment's arguments Bundle lazily, and throws IllegalStateException naming the
 * fragment when no arguments were set.
 */
package com.fenlenex.hxxfapp.ui.article.web

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * 获取 Fragment Arguments Bundle
 */
internal class FragmentArgumentsProducer(
    private val fragment: Fragment
) :
    () -> Bundle {
    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
