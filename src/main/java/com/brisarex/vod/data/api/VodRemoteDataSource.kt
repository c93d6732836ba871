/*
 * Fetches the banner list from the server through the ApiService held by ServiceManager, and
 * returns the wrapped response without unpacking it.
 */
package com.brisarex.vod.data.api

import com.garvefen.net.bean.ResponseList
import com.brisarex.vod.data.response.BannerResponse
import javax.inject.Inject

class VodRemoteDataSource @Inject constructor(
    private val serviceManager: ServiceManager,
) : IRemoteDataSource {
    suspend fun fetchBannerList(): ResponseList<BannerResponse> = serviceManager.apiService.getBanner()
}
