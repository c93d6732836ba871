/*
 * Binds video order rows. Each row shows the summary's title, class, duration and cover, a check
 * icon and an optional date header with a video count. A download-status label replaces the
 * checkbox for items already downloaded. Taps on videoInfoLayout reach the adapter's child-click
 * listener.
 */
package com.brisarex.vod.ui.order

import android.widget.ImageView
import com.garvefen.base.ext.loadImageUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brisarex.vod.R
import com.brisarex.vod.data.response.VideoOrderResponse
import com.brisarex.vod.util.FileUtil

class VideoOrderListAdapter : BaseQuickAdapter<VideoOrderResponse, BaseViewHolder>(R.layout.item_video_order_list_layout) {

    init {
        // Registering the id routes taps on this layout to the item-child-click listener, not the
        // whole-row listener.
        addChildClickViewIds(R.id.videoInfoLayout)
    }

    override fun convert(holder: BaseViewHolder, item: VideoOrderResponse) {
        holder.setText(R.id.tvTitle, item.summary.name)
        holder.setText(R.id.tvDesc, item.summary.`class`)
        // Duration is scaled by 1000 before formatting, e.g. 120 becomes 120000.
        holder.setText(R.id.tvDuration, item.summary.duration?.let { FileUtil.getTime((it.toLong() * 1000)) })
        holder.getView<ImageView>(R.id.ivCover).loadImageUrl(item.summary.cover, radius = 5, round = true)

        if (item.check) {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_red_oval)
        } else {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_gray_oval)
        }

        // Only rows flagged showDate carry the header; the others have it removed so the rows sit
        // flush.
        if (item.showDate) {
            holder.setVisible(R.id.dateLayout, true)
            holder.setText(R.id.tvDate, item.date)
            holder.setText(R.id.tvVideoCount, "${item.videoCount} 部")
        } else {
            holder.setGone(R.id.dateLayout, true)
        }

        // Both branches set every view explicitly because recycled holders keep the state of their
        // previous item. Downloaded rows lose the checkbox so they cannot be selected.
        if (item.isDownload) {
            holder.setBackgroundResource(R.id.tvDownloadStatus, R.color.black_05)
            holder.setVisible(R.id.tvDownloadStatus, true)
            holder.setGone(R.id.checkBox, true)
        } else {
            holder.setBackgroundResource(R.id.tvDownloadStatus, R.color.transparent)
            // The status label is hidden but keeps its space, unlike the gone date layout.
            holder.setVisible(R.id.tvDownloadStatus, false)
            holder.setVisible(R.id.checkBox, true)
        }

    }

}
