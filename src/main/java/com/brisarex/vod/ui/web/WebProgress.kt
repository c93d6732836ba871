package com.brisarex.vod.ui.web

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The thin horizontal loading bar above the WebView, from 0 to 100.
 */
class WebProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        max = 100
    }

    /**
     * Shows the bar at newProgress.
     */
    fun setWebProgress(newProgress: Int) {
        visibility = VISIBLE
        progress = newProgress
    }

    fun hide() {
        visibility = GONE
    }

    /**
     * Back to empty, for the next page.
     */
    fun reset() {
        progress = 0
    }
}
