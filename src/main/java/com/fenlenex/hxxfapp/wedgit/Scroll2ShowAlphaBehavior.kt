/*
 * Fades the child view in as a vertical NestedScrollView scrolls, and applies the same fade when a
 * nested fling arrives. Only vertical nested scrolls are accepted, so the scroll and fling
 * callbacks below run only for those. Both callbacks set alpha to the target's scrollY divided by
 * the child's height, capped at 1. For example, with a 200 px child, a scrollY of 50 gives alpha
 * 0.25 and any scrollY of 200 or more gives 1. The two flags are cleared at each ACTION_DOWN so
 * every gesture starts fresh.
 */
package com.fenlenex.hxxfapp.wedgit

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import app.attributes.logDebug

class Scroll2ShowAlphaBehavior(context: Context? = null, attrs: AttributeSet? = null)
    : CoordinatorLayout.Behavior<View>(context, attrs) {

    private var startOffset = 0f
    private var hasScrolled = false
    private var hasFlung = false

    /**
     * Called when a descendant view of the CoordinatorLayout attempts to start a nested scroll.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View,
        directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean {
        // Infix `and` binds tighter than `!=`, so this tests the vertical bit; any axes value that
        // includes it is accepted, and a horizontal-only scroll is refused, which stops the
        // callbacks below for that gesture.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        // A new finger-down begins a new gesture, so both per-gesture flags are reset here.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hasFlung = false
            hasScrolled = false
        }
        // Interception itself is left to the base behavior, so this method only observes touches.
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout, child: View,
                               target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        when (target) {
            is NestedScrollView -> {
                // The offset is taken only while it is still zero, which in practice means the
                // first event.
                if (startOffset == 0f) {
                    startOffset = (target.y - child.height)
                }
                // Same ratio as in onNestedScroll: scrollY 100 on a 400 px child gives 0.25.
                child.alpha = (target.scrollY.toFloat() / child.height.toFloat()).coerceAtMost(1f)
                logDebug("onNestedFling target.scrollY = ${target.scrollY}, child.height = ${child.height}",
                        "AlphaBehavior")
            }
        }
        // The base result is passed through, so the fling itself is not consumed here.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View,
                                   dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // consumed is left untouched, so the scrolling view keeps all of the pre-scroll distance.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View,
        target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
        type: Int, consumed: IntArray
    ) {
        // The base class runs first; the alpha update below then uses the target's current
        // scrollY.
        super.onNestedScroll(coordinatorLayout, child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        when (target) {
            is NestedScrollView -> {
                if (startOffset == 0f) {
                    startOffset = (target.y - child.height)
                }
                child.alpha = (target.scrollY.toFloat() / child.height.toFloat()).coerceAtMost(1f)
                logDebug("onNestedScroll target.scrollY = ${target.scrollY}, child.height = ${child.height}",
                        "AlphaBehavior")
            }
        }
    }
}
