package com.brisarex.vod.data.response

/**
 * All three fields are required non-null strings with no defaults.
 */
class QuestionResponse(val Number: String, val Question: String, val Answer: String)
