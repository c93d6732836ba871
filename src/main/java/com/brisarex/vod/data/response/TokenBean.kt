/*
 * Gson model holding the pair of access token and refresh token.
 */
package com.brisarex.vod.data.response

import com.google.gson.annotations.SerializedName

class TokenBean(@SerializedName("AccessToken") val accessToken: String, @SerializedName("RefreshToken") val refreshToken: String)
