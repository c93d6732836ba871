package com.brisarex.vod.util

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Holds one shared ExoPlayer instance. init must receive a non-null context first. Until then, the
 * pause, start and stop calls do nothing.
 */
object MediaPlayer {

    var exoPlayer:SimpleExoPlayer ?=null
    fun init(context: Context?) {
        context?.let {
            // Each call to init replaces the previous player without releasing it.
            exoPlayer =SimpleExoPlayer.Builder(it).build()
        }
    }

    fun pausePlayer(){
        exoPlayer?.playWhenReady=false
        exoPlayer?.playbackState
    }

    fun startPlayer() {
        exoPlayer?.playWhenReady=true
        exoPlayer?.playbackState
    }

    fun stopPlayer(){
        exoPlayer?.stop()
    }
}
