package app.html

import l.b.f.h_2
import l.b.f.m_2
import l.b.f.p
import l.b.h.c_2

fun h_2.unwrapRedundant() {
    if (this !is p &&
        J() != null &&
        n()?.size == 1 &&
        P0()?.size == 1 &&
        c("style").isNullOrBlank()
    ) {
        S(P0()[0] as m_2)
        return
    }
    k0()?.forEach {
        it.unwrapRedundant()
    }
}

/**
 * 深度优先: 满足 predication 的元素递归处理其子元素,
 * 否则复制该元素作为结果
 */
fun h_2.filterElements(predication: (h_2) -> Boolean): c_2? {
    val self = this
    if (self.l0() == 0) {
        if (predication(self)) return null
        return c_2().apply {
            add(self.clone())
        }
    }
    var ret = c_2()
    if (predication(self)) {
        self.k0()?.forEach {
            val childElements = it.filterElements(predication) ?: return@forEach
            childElements.forEach invoke@{ el2 ->
                // 将子元素移到 self 的父节点下
                if (self.J() == null) return@invoke
                el2.e0(self.J())
            }
            childElements.addAllTo(ret)
        }
    } else {
        val wrapParent = self.clone()
        // 移除所有子节点
        wrapParent.u()
        // 独立的不用处理的部分, 复制之后粘贴到新的wrapParent中
        self.p()?.forEach {
            if (it is p) {
                wrapParent.b0(it)
                return@forEach
            }
            if (it !is h_2) {
                return@forEach
            }
            val els = it.filterElements(predication) ?: return@forEach
            els.forEach {
                it.e0(wrapParent)
            }
            els.addAllTo(ret)
        }
        ret = c_2()
        ret.add(wrapParent)
    }
    return ret
}

fun <T> Collection<out T>.addAllTo(
    c: MutableCollection<T>,
) {
    c.addAll(this)
}

fun h_2.forEachElementRecursive(
    depth: Int,
    block: (el: h_2, depth: Int) -> Unit
) {
    block(this, depth)
    k0()?.forEach {
        it.forEachElementRecursive(depth + 1, block)
    }
}
