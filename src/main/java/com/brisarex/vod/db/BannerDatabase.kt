/*
 * Room database holding BannerResponse rows at schema version 1, with its DAO reached through
 * bannerReposDao.
 */
package com.brisarex.vod.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brisarex.vod.data.response.BannerResponse

@Database(entities = [BannerResponse::class], version = 1, exportSchema = false)
abstract class BannerDatabase : RoomDatabase() {
    abstract fun bannerReposDao(): BannerReposDao

}
