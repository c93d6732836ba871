package com.brisarex.vod.di.module

import com.brisarex.vod.data.api.ApiService
import com.brisarex.vod.data.api.ServiceManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object ServicesModule {

    @Provides
    @Singleton
    fun provideServiceManager(service: ApiService): ServiceManager {
       // Singleton, so every injection point shares one ServiceManager.
       return ServiceManager(service)
    }
}
