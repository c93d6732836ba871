package com.brisarex.vod.data.response

/**
 * The video json inside a zip package, read and written back whole once videoRealExpireTime is
 * set. Every field of the json is here so the write keeps them; fields the json lacks stay null
 * and are left out again on the write.
 */
class ZipInfoBean(
    var id: String? = null,
    var name: String? = null,
    var director: String? = null,
    var actors: String? = null,
    var intro: String? = null,
    var releasetime: String? = null,
    var expiretime: String? = null,
    var country: String? = null,
    var duration: String? = null,
    var score: String? = null,
    var `class`: String? = null,
    var label: String? = null,
    var attr: ZipAttr? = null,
    var videoRealExpireTime: Long = 0
)
