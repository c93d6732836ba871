/*
 * Binds each VideoResponse to one row of item_local_video_layout: the name, the duration formatted
 * as a time, a rounded thumbnail with a radius of 5, and a play marker shown only while the item's
 * playing flag is true.
 */
package com.brisarex.vod.ui.home

import android.widget.ImageView
import com.garvefen.base.ext.loadImageUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brisarex.vod.R
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.util.FileUtil

class VideoAdapter():BaseQuickAdapter<VideoResponse,BaseViewHolder>(R.layout.item_local_video_layout) {

    override fun convert(holder: BaseViewHolder, item: VideoResponse) {
        holder.setText(R.id.tvName,item.name)
        // duration is given in seconds
        holder.setText(R.id.tvDuration,item.duration?.let { FileUtil.getTime(it.toLong() * 1000) })
        val videoImage: ImageView = holder.getView(R.id.ivAvatar)
        loadImageUrl(videoImage,item.avatar,radius = 5,isRound = true)
        // Both branches set the visibility because RecyclerView reuses holders, so a row reused
        // from a playing item must have its marker hidden again.
        if (item.playing){
            holder.setVisible(R.id.ivPlayTag,true)
        }else{
            holder.setVisible(R.id.ivPlayTag,false)
        }
    }
}
