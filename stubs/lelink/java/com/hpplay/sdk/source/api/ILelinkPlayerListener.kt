// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): told how playback on a device goes.
package com.hpplay.sdk.source.api

interface ILelinkPlayerListener {
    fun onStart()

    fun onStop()

    fun onPause()

    fun onPositionUpdate(duration: Long, position: Long)

    fun onLoading()

    fun onCompletion()

    fun onVolumeChanged(percent: Float)

    fun onSeekComplete(position: Int)

    fun onError(what: Int, extra: Int)

    fun onInfo(what: Int, extra: Int)

    fun onInfo(what: Int, extra: String?)
}
