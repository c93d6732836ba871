/*
 * Gson model pairing a class string with a URL string.
 */
package com.brisarex.vod.data.response

import com.google.gson.annotations.SerializedName

class UrlResponse(@SerializedName("Class") val `class`: String, val URL: String)
