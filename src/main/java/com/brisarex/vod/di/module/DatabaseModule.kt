/*
 * Hilt module that provides a single BannerDatabase, stored in the file named banner and built
 * from the application context.
 */
package com.brisarex.vod.di.module

import androidx.room.Room
import com.blankj.utilcode.util.Utils
import com.brisarex.vod.db.BannerDatabase
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideBannerDatabase(): BannerDatabase {
        // With destructive migration, a schema version change drops and recreates the tables, so
        // cached banners are lost rather than the app crashing.
        return Room.databaseBuilder(
            Utils.getApp(),
            BannerDatabase::class.java, "banner"
        ).fallbackToDestructiveMigration().build()
    }
}
