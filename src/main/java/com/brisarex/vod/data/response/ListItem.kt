package com.brisarex.vod.data.response

/**
 * One file found among the device's recent files. size is in bytes and modified in milliseconds
 * since epoch.
 */
class ListItem(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val children: Int,
    val size: Long,
    val modified: Long,
    val isSectionTitle: Boolean
)
