// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): what to play on a device and how.
package com.hpplay.sdk.source.api

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

class LelinkPlayerInfo {
    var type = 0
    var localPath: String? = null
    var loopMode = 0
    var lelinkServiceInfo: LelinkServiceInfo? = null
    var aesKey: String? = null
    var aesIv: String? = null
    var startPosition = 0
}
