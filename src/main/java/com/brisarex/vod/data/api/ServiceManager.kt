/*
 * Holds the ApiService instance, which VodRemoteDataSource reaches through apiService.
 */
package com.brisarex.vod.data.api

data class ServiceManager(
    val apiService: ApiService,
)
