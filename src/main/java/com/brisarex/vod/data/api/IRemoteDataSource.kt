/*
 * Marker interface with no members, implemented by VodRemoteDataSource.
 */
package com.brisarex.vod.data.api

interface IRemoteDataSource {

}
