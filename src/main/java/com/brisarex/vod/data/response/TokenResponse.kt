package com.brisarex.vod.data.response

/**
 * Wraps the token pair with the EmptyPasswd flag. Both fields are required.
 */
class TokenResponse(val Token: TokenBean, val EmptyPasswd: Boolean)
