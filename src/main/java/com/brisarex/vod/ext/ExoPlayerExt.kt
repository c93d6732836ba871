/*
 * Adds a fullscreen toggle and URL-based media loading to an ExoPlayer. preparePlayer places a
 * hidden full-screen CustomPlayerView on the window's root view. It wires the two fullscreen icons
 * so that each click hides one container, shows the other and moves the player's output between
 * them with PlayerView.switchTargetView. setSource builds an HLS or progressive source and
 * prepares the player with it. Call preparePlayer once per custom view, because adding a view that
 * already has a parent throws.
 */
package com.brisarex.vod.ext

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.brisarex.vod.R
import com.brisarex.vod.widget.CustomPlayerView
import com.garvefen.base.ext.gone
import com.garvefen.base.ext.visible

fun SimpleExoPlayer.preparePlayer(
    playerView: PlayerView,
    customPlayerView: CustomPlayerView, forceLandscape: Boolean = false
) {
    // The view's context must be an AppCompatActivity; any other context makes this cast throw.
    val context = playerView.context as AppCompatActivity

    // The overlay fills its parent, starts hidden and black, and is added as the root's last child
    // so it draws above the normal layout.
    customPlayerView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    customPlayerView.gone()
    customPlayerView.setBackgroundColor(Color.BLACK)
    (playerView.rootView as ViewGroup).addView(
        customPlayerView,
        (playerView.rootView as ViewGroup).childCount
    )

    val fullscreenIcon = playerView.findViewById<ImageView>(R.id.exo_fullscreen_icon)
    // Both containers use the same icon ID, so searching within each one finds its own control.
    val exitFullscreenIcon = customPlayerView.findViewById<ImageView>(R.id.exo_fullscreen_icon)

    fullscreenIcon.setImageDrawable(
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_fullscreen_open
        )
    )
    exitFullscreenIcon.setImageDrawable(
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_fullscreen_close
        )
    )

    // Entering fullscreen hides the system bars, and sticky immersive mode hides them again after
    // a swipe reveals them. It optionally locks landscape, then moves rendering into the overlay.
    fullscreenIcon.setOnClickListener {
        context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        if (forceLandscape) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        playerView.gone()
        customPlayerView.visible()
        PlayerView.switchTargetView(this, playerView, customPlayerView.playerView)
    }
    exitFullscreenIcon.setOnClickListener {
        // Clearing every flag brings the system bars back.
        context.window.decorView.systemUiVisibility = 0
        if (forceLandscape) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        exitFullscreenIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_fullscreen_close
            )
        )
        playerView.visible()
        customPlayerView.gone()
        PlayerView.switchTargetView(this, customPlayerView.playerView, playerView)
    }
    // The width fills the view and the height follows the video's aspect ratio.
    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
    playerView.player = this
}

fun SimpleExoPlayer.setSource(context: Context, url: String) {
    val dataSourceFactory =
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "app"))
    // Only a URL ending exactly in m3u8 or m3u is treated as HLS; one with a query string after
    // the extension takes the progressive path.
    val mediaSource = if (url.endsWith("m3u8") || url.endsWith("m3u")) {
        HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))
    } else {
        ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))
    }
    prepare(mediaSource)
}
