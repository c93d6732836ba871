// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): told when a device connects, or
// disconnects or fails to connect (what = 212010 for a failed connection).
package com.hpplay.sdk.source.api

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

interface IConnectListener {
    fun onConnect(serviceInfo: LelinkServiceInfo, extra: Int)

    fun onDisconnect(serviceInfo: LelinkServiceInfo, what: Int, extra: Int)
}
