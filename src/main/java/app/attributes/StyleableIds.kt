package app.attributes

import com.fenlenex.hxxfapp.R

/**
 * 自定义控件的属性数组
 */
object StyleableIds {
    val circleProgressView: IntArray = R.styleable.CircleProgressView
    val pageIndicatorView: IntArray = R.styleable.PageIndicatorView
    val attrIdSet150: IntArray = R.styleable.TagSelectedView
}
