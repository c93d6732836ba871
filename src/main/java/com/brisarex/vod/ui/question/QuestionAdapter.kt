/*
 * Binds each QuestionResponse to one item_question_layout row, writing its question and answer
 * into separate TextViews after fixed prefix labels.
 */
package com.brisarex.vod.ui.question

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brisarex.vod.R
import com.brisarex.vod.data.response.QuestionResponse

class QuestionAdapter : BaseQuickAdapter<QuestionResponse, BaseViewHolder>(R.layout.item_question_layout) {

    override fun convert(holder: BaseViewHolder, item: QuestionResponse) {
        holder.setText(R.id.tvQuestion, "问：" + item.question)
        holder.setText(R.id.tvAnswer, "答：" + item.answer)
    }

}
