/*
 * Plain holder of a video's image URL, name and duration strings.
 */
package com.brisarex.vod.data.response

class DownloadVideoExtra (
    val imageUrl: String,
    val name: String,
    val duration: String
)
