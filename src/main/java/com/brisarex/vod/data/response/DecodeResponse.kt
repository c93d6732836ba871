/*
 * Reply to VodRepository.deCode, carrying a single KeyDest string.
 */
package com.brisarex.vod.data.response

class DecodeResponse (
    val KeyDest: String
)
