/*
 * Wraps a single refresh token string under the field name RefreshToken.
 */
package com.brisarex.vod.data.request

class RefreshTokenRequest (
    val RefreshToken: String
)
