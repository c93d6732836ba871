/*
 * Holds a remote and a local data source as public typed properties for repositories that use
 * both.
 */
package com.brisarex.vod.data.api.repository

import com.brisarex.vod.data.api.ILocalDataSource
import com.brisarex.vod.data.api.IRemoteDataSource
import com.brisarex.vod.data.api.IRepository

open class BaseRepositoryBoth<out T : IRemoteDataSource, out R : ILocalDataSource>
constructor(
    val remoteDataSource: T,
    val localDataSource: R
): IRepository
