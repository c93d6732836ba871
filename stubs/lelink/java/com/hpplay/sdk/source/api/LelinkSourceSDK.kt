// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): there is no TV on the network here,
// so it finds the devices named in the system property "lelink.devices", a comma-separated list of
// device names, e.g. -Dlelink.devices="Living room TV,Bedroom TV:offline". A name ending in
// ":offline" is a device that is found but offline. With the property unset no device is found.
// Every result is delivered on the main thread, after the call that asked for it returns.
package com.hpplay.sdk.source.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

class LelinkSourceSDK private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var browseListener: IBrowseListener? = null
    private var connectListener: IConnectListener? = null
    private var playListener: ILelinkPlayerListener? = null
    private val browse = Runnable { browseListener?.onBrowse(BROWSE_SUCCESS, findDevices()) }

    /** Binding succeeds when an app id and secret are given. */
    fun bindSdk(context: Context, appId: String, appSecret: String, callback: (Boolean) -> Unit) {
        val success = appId.isNotEmpty() && appSecret.isNotEmpty()
        handler.post { callback(success) }
    }

    fun setBrowseResultListener(listener: IBrowseListener): LelinkSourceSDK {
        browseListener = listener
        return this
    }

    fun setConnectListener(listener: IConnectListener) {
        connectListener = listener
    }

    fun setPlayListener(listener: ILelinkPlayerListener) {
        playListener = listener
    }

    fun startBrowse() {
        handler.removeCallbacks(browse)
        handler.post(browse)
    }

    /** A browse not yet answered gives no result. */
    fun stopBrowse() {
        handler.removeCallbacks(browse)
    }

    fun connect(info: LelinkServiceInfo) {
        handler.post {
            if (info.isOnLine) connectListener?.onConnect(info, 0)
            else connectListener?.onDisconnect(info, CONNECT_FAILED, 0)
        }
    }

    fun startPlayMediaImmed(info: LelinkServiceInfo, path: String, type: Int, isLocal: Boolean) {
        handler.post { playListener?.onStart() }
    }

    private fun findDevices(): List<LelinkServiceInfo> =
        (System.getProperty("lelink.devices") ?: "").split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map {
                if (it.endsWith(OFFLINE)) LelinkServiceInfo(it.removeSuffix(OFFLINE).trim(), false)
                else LelinkServiceInfo(it, true)
            }

    companion object {
        private const val BROWSE_SUCCESS = 1
        private const val CONNECT_FAILED = 212010
        private const val OFFLINE = ":offline"
        private val sdk by lazy { LelinkSourceSDK() }

        @JvmStatic
        fun getInstance(): LelinkSourceSDK = sdk
    }
}
