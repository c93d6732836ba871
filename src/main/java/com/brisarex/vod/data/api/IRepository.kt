/*
 * Empty interface that can serve only as a type.
 */
package com.brisarex.vod.data.api

interface IRepository {

}
