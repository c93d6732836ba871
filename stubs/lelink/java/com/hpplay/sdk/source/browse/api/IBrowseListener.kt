// Stand-in for the LeLink casting SDK (com.hpplay.sdk.source): given the devices a browse found;
// code 1 is success.
package com.hpplay.sdk.source.browse.api

interface IBrowseListener {
    fun onBrowse(code: Int, list: List<LelinkServiceInfo>)
}
