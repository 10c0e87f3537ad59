package com.fenlenex.hxxfapp.ui.chat

import android.view.View
import f.p.a.b.c.e.a
import f.p.a.b.c.f.b_2

class ViewClickFilter : a() {
    override fun a(view: View?): Boolean = false

    override fun b(view: View?): Boolean {
        val decider = b
        return decider?.a(view) ?: b_2.b(view!!, this.a)
    }
}
