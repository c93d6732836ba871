/*
 * Wraps a PlayerView in a LinearLayout: creating the view inflates a fixed layout into it and
 * keeps the player found inside.
 */
package com.brisarex.vod.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.google.android.exoplayer2.ui.PlayerView
import com.brisarex.vod.R

class CustomPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var playerView: PlayerView? = null

    init {
        inflate(context, R.layout.custom_video_layout, this)
        // Stays null if the inflated layout has no view with that id.
        playerView = findViewById(R.id.video_view)
    }
}
