package com.brisarex.vod.ui.web

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The black container a page's full-screen view is shown in. It takes every touch so none
 * reaches the page below.
 */
class FullscreenHolder(context: Context) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
