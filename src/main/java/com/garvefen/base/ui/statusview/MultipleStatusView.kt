/*
 * Swaps a frame's content for one status view at a time: loading, empty, error or no network. Each
 * show call goes through showStatus, which first removes any earlier status view, then hides and
 * records the children still visible. showContent removes the status view and makes only those
 * recorded children visible again.
 */
package com.garvefen.base.ui.statusview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The children given in the layout are the content. Any other state hides them and shows one
 * centred status view in their place; showContent brings back the children it hid.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var statusView: View? = null
    /**
     * Holds only children that were VISIBLE when a status was shown, so children already GONE or
     * INVISIBLE stay that way after showContent.
     */
    private val hiddenContent = mutableListOf<View>()

    fun showLoading() = showStatus(ProgressBar(context))

    fun showEmpty() = showStatus(statusText("暂无数据"))

    fun showError() = showStatus(statusText("加载失败"))

    fun showNoNetwork() = showStatus(statusText("网络异常，请检查网络后重试"))

    fun showContent() {
        removeStatusView()
        hiddenContent.forEach { it.visibility = View.VISIBLE }
        hiddenContent.clear()
    }

    private fun statusText(message: String) = TextView(context).apply { text = message }

    private fun showStatus(view: View) {
        // The old status view is removed before the loop, so it is never taken for content, hidden
        // and recorded.
        removeStatusView()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.visibility = View.GONE
                hiddenContent.add(child)
            }
        }
        statusView = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun removeStatusView() {
        statusView?.let { removeView(it) }
        statusView = null
    }
}
