/*
 * One element of getKeyInfo's reply, pairing a film ID with its key.
 */
package com.brisarex.vod.data.response

class FilmKeyResponse (
    val FilmId: String,
    val EnCodeKey: String
)
