package com.brisarex.vod.data.response

/**
 * Pairs a Class string with a URL. Both are required and non-null.
 */
class UrlResponse(val Class: String, val URL: String)
