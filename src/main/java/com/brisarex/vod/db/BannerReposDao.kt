/*
 * Room DAO for the banner_respnose table that reads every row, deletes every row, or inserts a
 * list, each as a suspend call.
 */
package com.brisarex.vod.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brisarex.vod.data.response.BannerResponse

@Dao
interface BannerReposDao {

    @Query("SELECT * FROM banner_respnose")
    suspend fun queryRepos(): List<BannerResponse>

    @Query("DELETE FROM banner_respnose")
    suspend fun clearReceivedBanners()

    @Insert
    suspend fun insert(data: List<BannerResponse>)

}
