// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): a device found on the network.
package com.hpplay.sdk.source.browse.api

class LelinkServiceInfo(val name: String, val isOnLine: Boolean) {
    override fun toString() = "LelinkServiceInfo(name=$name, isOnLine=$isOnLine)"
}
