/*
 * Holds three string values from a response, kept as received.
 */
package com.brisarex.vod.data.response

class ZipAttr(
    val opening: String,
    val ending: String,
    val videoexpiretime: String
)
