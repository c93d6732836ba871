package com.brisarex.vod.data.response

/**
 * Both tokens are required and non-null.
 */
class TokenBean(val AccessToken: String, val RefreshToken: String)
