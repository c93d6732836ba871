/*
 * Argument to VodRepository.deCode; its KeySrc string is sent as is.
 */
package com.brisarex.vod.data.request

class DecodeRequest (
    val KeySrc: String
)
