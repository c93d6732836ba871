package com.brisarex.vod.data.response

/**
 * Only Hotline is nullable, so callers must cope with a missing hotline.
 */
class ContactResponse (
    val AboutUs: String,
    val Hotline: String?,
    val OfficialAccount: String,
    val AccountTips: String
)
