/*
 * Reads and writes the cached banner list through the DAO of the Room BannerDatabase.
 * clearAndInsertNewData replaces the whole cache in a single transaction.
 */
package com.brisarex.vod.data.api

import androidx.room.withTransaction
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.db.BannerDatabase
import javax.inject.Inject

/**
 * 本地数据源
 */
class VodLocalDataSource @Inject constructor(
    private val db: BannerDatabase,
) : ILocalDataSource {

    suspend fun fetchBannerList(): List<BannerResponse> = db.bannerReposDao().queryRepos()

    suspend fun insertBannerList(data: List<BannerResponse>) {
        db.bannerReposDao().insert(data)
    }

    suspend fun clearAndInsertNewData(data: List<BannerResponse>) {
        // withTransaction commits the clear and the insert together, so if either step fails both
        // roll back and the earlier banners remain.
        db.withTransaction {
            val dao = db.bannerReposDao()

            dao.clearReceivedBanners()
            insertBannerList(data)
        }
    }
}
