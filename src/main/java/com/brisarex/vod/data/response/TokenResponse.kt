/*
 * Gson model wrapping a token pair together with the EmptyPasswd flag.
 */
package com.brisarex.vod.data.response

import com.google.gson.annotations.SerializedName

class TokenResponse(@SerializedName("Token") val token: TokenBean, @SerializedName("EmptyPasswd") val emptyPasswd: Boolean)
