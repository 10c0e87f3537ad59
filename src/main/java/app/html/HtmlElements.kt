/*
 * Jsoup Element helpers that restructure a parsed tree before styling. filterElements flattens
 * wrapper elements chosen by a predicate into a list of top-level components. unwrapRedundant
 * replaces unstyled single-text elements with their text. forEachElementRecursive walks a subtree
 * and passes each element's depth.
 */
package app.html

import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.select.Elements

/**
 * Applies only to an element with a parent whose single child node is one text node and whose
 * style is blank; e.g. <b>hi</b> becomes the text hi. Any other element recurses into its children
 * instead.
 */
fun Element.unwrapRedundant() {
    if (parent() != null &&
        childNodes()?.size == 1 &&
        textNodes()?.size == 1 &&
        attr("style").isNullOrBlank()
    ) {
        replaceWith(textNodes()[0])
        return
    }
    children()?.forEach {
        it.unwrapRedundant()
    }
}

/**
 * 深度优先: 满足 predication 的元素递归处理其子元素,
 * 否则复制该元素作为结果
 */
fun Element.filterElements(predication: (Element) -> Boolean): Elements? {
    val self = this
    // A leaf that matches the predicate yields null and is dropped; a leaf that does not match is
    // returned as a clone.
    if (self.childrenSize() == 0) {
        if (predication(self)) return null
        return Elements().apply {
            add(self.clone())
        }
    }
    var ret = Elements()
    // A matching element is dissolved: each child's results are collected in ret and also appended
    // under self's parent.
    if (predication(self)) {
        self.children()?.forEach {
            val childElements = it.filterElements(predication) ?: return@forEach
            childElements.forEach invoke@{ el2 ->
                // 将子元素移到 self 的父节点下
                if (self.parent() == null) return@invoke
                el2.appendTo(self.parent())
            }
            childElements.addAllTo(ret)
        }
    } else {
        // A non-matching element is kept as a clone whose children are its text nodes plus its
        // filtered child results, in original order.
        val wrapParent = self.clone()
        // 移除所有子节点
        wrapParent.empty()
        // 独立的不用处理的部分, 复制之后粘贴到新的wrapParent中
        self.childNodesCopy()?.forEach {
            if (it is TextNode) {
                wrapParent.appendChild(it)
                return@forEach
            }
            if (it !is Element) {
                return@forEach
            }
            val els = it.filterElements(predication) ?: return@forEach
            els.forEach {
                it.appendTo(wrapParent)
            }
            els.addAllTo(ret)
        }
        // ret is replaced, so only the rebuilt wrapper is returned, not the child results gathered
        // above.
        ret = Elements()
        ret.add(wrapParent)
    }
    return ret
}

fun <T> Collection<out T>.addAllTo(
    c: MutableCollection<T>,
) {
    c.addAll(this)
}

fun Element.forEachElementRecursive(
    depth: Int,
    block: (el: Element, depth: Int) -> Unit
) {
    // Pre-order: block sees a parent before its children, and depth grows by one per level.
    block(this, depth)
    children()?.forEach {
        it.forEachElementRecursive(depth + 1, block)
    }
}
