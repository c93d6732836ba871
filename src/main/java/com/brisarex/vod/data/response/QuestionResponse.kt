/*
 * Gson model for a numbered question and its answer, with JSON keys in capitalised form.
 */
package com.brisarex.vod.data.response

import com.google.gson.annotations.SerializedName

class QuestionResponse(val Number: String, @SerializedName("Question") val question: String, @SerializedName("Answer") val answer: String)
