/*
 * Holds only a remote data source as a public typed property for subclasses.
 */
package com.brisarex.vod.data.api.repository

import com.brisarex.vod.data.api.IRemoteDataSource
import com.brisarex.vod.data.api.IRepository

open class BaseRepositoryRemote<out T : IRemoteDataSource>
constructor(
    val remoteDataSource: T
): IRepository
