/*
 * Holds only a local data source, typed so subclasses get its concrete methods.
 */
package com.brisarex.vod.data.api.repository

import com.brisarex.vod.data.api.ILocalDataSource
import com.brisarex.vod.data.api.IRepository

open class BaseRepositoryLocal<out T : ILocalDataSource>
constructor(
    val localDataSource: T
): IRepository
