/*
 * Argument to getKeyInfo, listing the film IDs whose keys are requested in one call.
 */
package com.brisarex.vod.data.request

class FilmIDRequest (
    val FilmID: List<String>
)
