/*
 * Lists Aria download tasks and keeps each row's speed, size and progress in step with task
 * callbacks. A full bind draws the state label, size text, edit checkbox and progress bar. It also
 * reads cover, title and duration from a JSON extra stored in the entity's str field. setProgress
 * swaps in the fresh entity and notifies with the item as a payload, so only the lighter payload
 * bind runs. updateState swaps the entity and forces a full rebind, or removes the row when the
 * state is 7. Both mutators are synchronized on the adapter instance so their reads and writes of
 * data do not interleave.
 */
package com.brisarex.vod.ui.order

import android.widget.ImageView
import android.widget.ProgressBar
import com.garvefen.base.ext.loadImageUrl
import com.arialyy.aria.core.common.AbsEntity
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.util.CommonUtil
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brisarex.vod.R
import com.brisarex.vod.data.response.DownloadVideoExtra
import com.brisarex.vod.data.response.DownloadVideoResponse
import com.brisarex.vod.util.FileUtil

class DownloadListAdapter : BaseQuickAdapter<DownloadVideoResponse, BaseViewHolder>(R.layout.item_download_layout) {

    override fun convert(holder: BaseViewHolder, item: DownloadVideoResponse, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // Assumes the first payload is the item handed over by setProgress; any other payload type
        // would fail this cast.
        updateSpeed(holder, payloads[0] as DownloadVideoResponse)
    }

    private fun updateSpeed(holder: BaseViewHolder, item: DownloadVideoResponse) {
        val entity = item.downloadEntity
        holder.setText(R.id.tvSpeed, entity.convertSpeed)
        val len = entity.fileSize
        val current = entity.currentProgress
        // A zero length gives 0 instead of dividing by zero, and the product stays a Long before
        // toInt, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
        val percent = if (len == 0L) 0
        else (current * 100 / len).toInt()
        holder.setText(R.id.tvFileSize, "${convertCurrentSize(current)}/${CommonUtil.formatFileSize(len.toDouble())}")
        holder.getView<ProgressBar>(R.id.progressIndicator).progress = percent
    }

    override fun convert(holder: BaseViewHolder, item: DownloadVideoResponse) {
        val downloadEntity = item.downloadEntity

        // Aria task state codes
        when (downloadEntity.state) {
            3 -> holder.setText(R.id.tvSpeed, "等待中")
            -1 -> holder.setText(R.id.tvSpeed, "开始")
            0 -> holder.setText(R.id.tvSpeed, "开始")
            2 -> holder.setText(R.id.tvSpeed, "已暂停")
            // The running state shows the live speed text, or an empty label when Aria has none
            // yet.
            4 -> holder.setText(R.id.tvSpeed, downloadEntity.convertSpeed ?: "")
            1 -> {
                holder.setText(R.id.tvSpeed, "完成")
                holder.getView<ProgressBar>(R.id.progressIndicator).progress = 100
            }
            else -> holder.setText(R.id.tvSpeed, "")
        }

        val len = downloadEntity.fileSize
        holder.setText(R.id.tvFileSize, "${convertCurrentSize(downloadEntity.currentProgress)}/${CommonUtil.formatFileSize(len.toDouble())}")

        // The cover, duration and title are only rewritten when parsing yields an object.
        val videoExtra = GsonUtils.fromJson(downloadEntity.str, DownloadVideoExtra::class.java)
        if (videoExtra != null) {
            holder.getView<ImageView>(R.id.ivCover).loadImageUrl(videoExtra.imageUrl, radius = 5, round = true)
            // Duration is multiplied by 1000 before FileUtil.getTime formats it, e.g. 90 becomes
            // 90000.
            holder.setText(R.id.tvDuration, videoExtra.duration?.let { FileUtil.getTime((it.toLong() * 1000)) })
            holder.setText(R.id.tvTitle, videoExtra.name)
        }

        // The selection circle appears only in edit mode, and its outline colour follows the
        // item's check flag.
        holder.setGone(R.id.checkBox, !item.isEdit)
        if (item.check) {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_red_oval)
        } else {
            holder.setImageResource(R.id.checkBox, R.drawable.shape_stroke_gray_oval)
        }
        holder.getView<ProgressBar>(R.id.progressIndicator).progress = downloadEntity.percent
    }

    /**
     * Matching is by entity id, so a callback for a task no longer in the list finds no row and
     * changes nothing.
     */
    @Synchronized
    fun setProgress(entity: AbsEntity) {
        // The item is matched by id and its row is where it stands now (rows removed above it
        // move it up). The item is passed as the payload so only speed, size and progress are
        // redrawn.
        var downloadVideoResponse = data.firstOrNull { it.downloadEntity.id == entity.id }
        // When no item matched, indexOf(null) yields -1 and the update is dropped.
        val position = data.indexOf(downloadVideoResponse)
        if (position == -1) return
        if (downloadVideoResponse != null) {
            downloadVideoResponse.downloadEntity = entity as DownloadEntity
        }
        downloadVideoResponse?.let {
            data[position] = it
        }
        notifyItemChanged(position, downloadVideoResponse)
    }

    @Synchronized
    fun updateState(entity: AbsEntity) {
        var downloadVideoResponse = data.firstOrNull{it.downloadEntity.id == entity.id}
        // State 7: drop the entry
        if (entity.state == 7) {
            downloadVideoResponse?.let { remove(it) }
            // After removal, every row is redrawn so the positions shift cleanly; an unknown id
            // still returns here without touching data.
            notifyDataSetChanged()
            return
        }

        val position = data.indexOf(downloadVideoResponse)
        if (position == -1) return
        downloadVideoResponse?.let {
            it.downloadEntity = entity as DownloadEntity
            data[position] = it
        }
        // No payload is given, so the full convert runs and the state label reflects the new
        // state.
        notifyItemChanged(position)
    }

    /**
     * Negative progress values are shown as "0" rather than being formatted.
     */
    private fun convertCurrentSize(currentSize: Long): String {
        return if (currentSize < 0) "0" else CommonUtil.formatFileSize(
            currentSize.toDouble()
        )
    }
}
