/*
 * Marker interface with no members, implemented by VodLocalDataSource.
 */
package com.brisarex.vod.data.api

interface ILocalDataSource {

}
