/*
 * Pairs a download entity with mutable check and isEdit flags, both false by default.
 */
package com.brisarex.vod.data.response

import com.arialyy.aria.core.download.DownloadEntity

class DownloadVideoResponse (
    var downloadEntity: DownloadEntity,
    var check: Boolean = false,
    var isEdit: Boolean = false
)
