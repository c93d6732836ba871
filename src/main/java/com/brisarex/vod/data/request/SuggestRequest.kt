/*
 * Argument to VodRepository.suggest, wrapping the message text as Msg.
 */
package com.brisarex.vod.data.request

class SuggestRequest (
    val Msg: String
)
