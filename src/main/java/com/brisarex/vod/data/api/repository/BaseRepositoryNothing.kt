/*
 * Marks a repository as IRepository without holding any data source.
 */
package com.brisarex.vod.data.api.repository

import com.brisarex.vod.data.api.IRepository

open class BaseRepositoryNothing : IRepository
