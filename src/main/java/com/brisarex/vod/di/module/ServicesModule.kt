/*
 * Hilt module that supplies one singleton ServiceManager wrapping the injected ApiService, so
 * every injection point in the singleton component shares that instance.
 */
package com.brisarex.vod.di.module

import com.brisarex.vod.data.api.ApiService
import com.brisarex.vod.data.api.ServiceManager
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ServicesModule {

    @Provides
    @Singleton
    fun provideServiceManager(service: ApiService): ServiceManager {
       return ServiceManager(service)
    }
}
