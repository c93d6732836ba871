/*
 * A RecyclerView adapter that lists discovered Lelink devices, each with its name and an online or
 * offline suffix. Tapping a row shows a connecting label for online devices and passes the device
 * to connectTvListener, which decides whether to connect. notifyData replaces the whole list and
 * redraws every row.
 */
package com.brisarex.vod.ui.lelink

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.base.ext.radiusShape
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.brisarex.vod.R
import com.brisarex.vod.databinding.LelinkItemLayoutBinding

class LeLinkSearchItemAdapter :
    RecyclerView.Adapter<LeLinkSearchItemAdapter.MyViewHolder>() {
    var connectTvListener: ((LelinkServiceInfo) -> Unit)? = null
    /**
     * The adapter keeps its own list, and notifyData copies the given items into it, so later
     * changes to the caller's list do not reach it.
     */
    private val leLinkServiceInfos = mutableListOf<LelinkServiceInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val viewBinding =
            LelinkItemLayoutBinding.bind(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.lelink_item_layout,
                    parent,
                    false
                )
            )
        return MyViewHolder(viewBinding)
    }

    override fun getItemCount() = leLinkServiceInfos.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val binding = holder.binding
        val leLinkServiceInfo = leLinkServiceInfos[position]
        // Each bind resets the background and icon and hides the connecting label, because a
        // recycled holder may still show the label from another row.
        binding.constraintLayout.background = binding.constraintLayout.context.radiusShape(
            10,
            R.color.white_10
        )
        binding.ivScanIc.setImageResource(R.drawable.course_icon_eq_08)
        binding.tvScanConnecting.visibility = View.INVISIBLE
        if (leLinkServiceInfo.isOnLine) {
            binding.tvScanName.text = "${leLinkServiceInfo.name} (设备在线)"
        } else {
            binding.tvScanName.text = "${leLinkServiceInfo.name} (设备离线)"
        }
        // The listener captures the device bound at this position, and rebinding replaces it. The
        // connecting label stays visible until the row is bound again.
        binding.constraintLayout.setOnClickListener {
            if (leLinkServiceInfo.isOnLine) {
                binding.tvScanConnecting.visibility = View.VISIBLE
            } else {
                binding.tvScanConnecting.visibility = View.INVISIBLE
            }
            connectTvListener?.invoke(leLinkServiceInfo)
        }

    }

    /**
     * The list is replaced, not merged: a browse that finds 3 devices after one that found 5
     * leaves exactly those 3 rows, and the full refresh also hides any connecting labels.
     */
    fun notifyData(data: List<LelinkServiceInfo>) {
        leLinkServiceInfos.clear()
        leLinkServiceInfos.addAll(data)
        notifyDataSetChanged()
    }

    inner class MyViewHolder(val binding: LelinkItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root)
}
