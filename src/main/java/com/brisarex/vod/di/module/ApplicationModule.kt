/*
 * Hilt module that supplies two app-wide singletons: a Retrofit client that NetManager builds from
 * the base URL and a BaseNetProvider for the application, and the ApiService created from that
 * client.
 */
package com.brisarex.vod.di.module

import com.garvefen.net.NetManager
import com.blankj.utilcode.util.Utils
import com.pelnemex.mom.provider.BaseNetProvider
import com.brisarex.vod.data.api.ApiService
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
class ApplicationModule {

    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit {
        val app = Utils.getApp()
        // This calls provideBaseUrl directly rather than through injection, so the system property
        // is read when Retrofit is first built.
        return NetManager.getRetrofit(provideBaseUrl(), BaseNetProvider(app))
    }

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    /** The backend's address: the system property vod.baseUrl where it is set. */
    @Provides
    fun provideBaseUrl(): String = System.getProperty("vod.baseUrl") ?: "https://api.example"
}
