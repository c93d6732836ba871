package com.brisarex.vod.ui.video

import android.widget.ImageView
import com.garvefen.base.ext.loadImageUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brisarex.vod.R
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.util.FileUtil

/**
 * The local-video rows: name, duration, a rounded thumbnail, and in edit mode (showCheckStatus)
 * a check mark showing whether the row is selected.
 */
class VideoListAdapter : BaseQuickAdapter<VideoResponse, BaseViewHolder>(R.layout.item_video_list_layout) {

    override fun convert(holder: BaseViewHolder, item: VideoResponse) {
        holder.setText(R.id.tvName, item.name)
        // duration is given in seconds
        holder.setText(R.id.tvDuration, item.duration?.let { FileUtil.getTime(it.toLong() * 1000) })
        val videoImage: ImageView = holder.getView(R.id.ivAvatar)
        loadImageUrl(videoImage, item.avatar, radius = 5, isRound = true)
        // The check mark is only visible in edit mode.
        holder.setGone(R.id.checkBox, !item.showCheckStatus)
        if (item.check) {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_red_oval)
        } else {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_gray_oval)
        }
    }
}
