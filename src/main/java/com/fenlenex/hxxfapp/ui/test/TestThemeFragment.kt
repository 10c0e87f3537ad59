/*
 * Inflates frag_test_theme and, once the view exists, passes its root view to applyTheme.
 */
package com.fenlenex.hxxfapp.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.push.click.ConnectionSensitiveFragment
import com.fenlenex.hxxfapp.R

/**
 * 测试主题
 */

class TestThemeFragment : ConnectionSensitiveFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_test_theme, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTheme(view)
    }

    private fun applyTheme(rootView: View?) {
    }

}
