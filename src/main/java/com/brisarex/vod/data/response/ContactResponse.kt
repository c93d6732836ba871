/*
 * Contact details parsed by Gson. SerializedName maps capitalized JSON keys to lowercase
 * properties, and hotline is the one nullable field.
 */
package com.brisarex.vod.data.response

import com.google.gson.annotations.SerializedName

class ContactResponse (
    val AboutUs: String,
    @SerializedName("Hotline") val hotline: String?,
    @SerializedName("OfficialAccount") val officialAccount: String,
    @SerializedName("AccountTips") val accountTips: String
)
