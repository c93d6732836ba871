/*
 * Lists the videos stored as folders under unZipPath, plays one on tap after expiry and login
 * checks, and deletes checked folders in an edit mode. After storage permission is granted,
 * initVideo scans the folders on a background thread, builds one VideoResponse per valid folder
 * and hands the list to refreshData on the UI thread. The toolbar's right-hand text also serves as
 * the mode flag: "编辑" means browse mode and "取消" means edit mode, and the click handlers branch on
 * it. Selection lives in each item's check flag, and deleteCount is recounted from the adapter
 * data whenever it is needed.
 */
package com.brisarex.vod.ui.video

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.gone
import com.garvefen.base.ext.getDp
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.visible
import com.garvefen.base.util.EasyPermissionHelper
import com.garvefen.base.widget.SpaceItemDecoration
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.xpopup.XPopup
import com.pelnemex.mom.bus.RefreshBus
import com.pelnemex.mom.event.RefreshEvent
import com.brisarex.vod.R
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.ext.getEndOfDay
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.unZipPath
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_local_video_list.*
import java.text.SimpleDateFormat

/**
 * The annotation names AppCompatActivity as the real superclass, and the class extends the
 * generated Hilt_ base.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LocalVideoListActivity : Hilt_LocalVideoListActivity() {

    private val mAdapter = VideoListAdapter()
    private var tvToolbarRight: TextView? = null
    /**
     * Count of checked items; it is reset and recounted from scratch before each use rather than
     * kept in step incrementally.
     */
    private var deleteCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题
        setContentView(R.layout.activity_local_video_list)
        initView()
        initListener()
        // The list is only loaded on grant; on denial nothing calls showDataView, so the loading
        // view stays visible.
        EasyPermissionHelper.requestStorage(onGranted = {
            initVideo()
        }, onDenied = {
        })
    }

    private fun initView() {
        tvToolbarRight = findViewById(R.id.tvToolbarRight)
        tvToolbarRight?.text = "编辑"
        val decoration =
            SpaceItemDecoration(16.getDp(), 0, true, 1)
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        mAdapter.setOnItemClickListener { _, _, position ->
            val videoResponse = mAdapter.data[position]
            // In browse mode a tap tries to play the video; in edit mode it toggles that item's
            // selection.
            if (tvToolbarRight?.text == "编辑") {
                @SuppressLint("SimpleDateFormat")
                val expireDate = SimpleDateFormat("yyyy-MM-dd").parse(videoResponse.expiretime)
                if (expireDate.getEndOfDay() > System.currentTimeMillis()) {
                    //去播放
                    val accessToken = preferences.accessToken
                    // An empty or null token is treated as not logged in, which adds the per-video
                    // videoRealExpireTime check; logged-in users skip that check.
                    if (accessToken.isNullOrEmpty()) {
                        //说明未登录
                        if (videoResponse.videoRealExpireTime > System.currentTimeMillis()) {
                            //可以播放
                            ARouter.getInstance()
                                .build("/video/detail")
                                .withParcelable("video_bean", videoResponse)
                                .navigation()
                        } else {
                            toast("该视频超出有效期,请登录/注册更新权限")
                        }
                    } else {
                        //已登录,可以播放
                        ARouter.getInstance()
                            .build("/video/detail")
                            .withParcelable("video_bean", videoResponse)
                            .navigation()
                    }
                } else {
                    toast("该视频版权到期，不能继续播放")

                }
            } else {
                // After toggling, all items are recounted, so the count is right whatever the
                // earlier state was; with 3 items and 2 checked, the button reads "删除(2)".
                videoResponse.check = !videoResponse.check
                deleteCount = 0
                for (data in mAdapter.data) {
                    if (data.check) {
                        deleteCount++
                    }
                }
                if (deleteCount > 0) {
                    tvDelete.text = "删除(${deleteCount})"
                } else {
                    tvDelete.text = "删除"
                }
                mAdapter.notifyDataSetChanged()
                // When every item is checked (3 of 3), the select-all label flips to its cancel
                // form; otherwise it resets.
                if (deleteCount == mAdapter.data.size) {
                    findViewById<TextView>(R.id.tvSelectAll)?.text = "取消全选"
                } else {
                    findViewById<TextView>(R.id.tvSelectAll)?.text = "全选"
                }
            }
        }
        tvToolbarRight?.setOnClickListener {
            if (tvToolbarRight?.text == "编辑") {
                tvToolbarRight?.text = "取消"
                deleteLayout.visible()
            } else {
                tvToolbarRight?.text = "编辑"
                deleteLayout.gone()
                for (data in mAdapter.data) {
                    data.check = false
                }
                tvDelete.text = "删除"
                tvSelectAll.text = "全选"
                tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_selected, 0, 0, 0)
            }
            // Runs after the branch, so it reads the new mode text and shows checkboxes only in
            // edit mode.
            for (data in mAdapter.data) {
                data.showCheckStatus = (tvToolbarRight?.text == "取消")
            }
            mAdapter.notifyDataSetChanged()
        }
        // Recounts before asking; with nothing checked it toasts and skips the dialog.
        tvDelete.setOnClickListener {
            deleteCount = 0
            for (data in mAdapter.data) {
                if (data.check) {
                    deleteCount++
                }
            }
            if (deleteCount == 0) {
                toast("未选择视频")
                return@setOnClickListener
            }
            showDeleteDialog()
        }
    }

    private fun initListener() {
        // The label is both the display and the state: "全选" checks every item, and any other text
        // unchecks them all.
        tvSelectAll.setOnClickListener {
            if (tvSelectAll.text == "全选") {
                tvSelectAll.text = "取消全选"
                for (data in mAdapter.data) {
                    data.check = true
                }
                tvDelete.text = "删除(${mAdapter.data.size})"
                tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_select, 0, 0, 0)
            } else {
                tvSelectAll.text = "全选"
                for (data in mAdapter.data) {
                    data.check = false
                }
                tvDelete.text = "删除"
                tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_selected, 0, 0, 0)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun showDeleteDialog() {
        XPopup.Builder(this)
            .asConfirm("", "确定要删除吗?", "取消", "确定", {
                // Each checked item's path is its whole video folder, set in initVideo, so the
                // folder is deleted with everything in it.
                for (data in mAdapter.data) {
                    if (data.check) {
                        FileUtils.delete(data.path)
                    }
                }
                // Only the unchecked items are kept, which removes the deleted entries without
                // rescanning the disk.
                val newData = ArrayList<VideoResponse>()
                for (data in mAdapter.data) {
                    if (!data.check) {
                        newData.add(data)
                    }
                }
                tvDelete.text = "删除"
                refreshData(newData)
                // The toolbar is still in edit mode here, so this simulated click returns to
                // browse mode and clears the remaining checks and labels.
                tvToolbarRight?.performClick()
                // Tells other subscribers on the bus that local data has changed.
                RefreshBus.send(RefreshEvent())
            }, null, false)
            .show()
    }

    fun refreshData(data: List<VideoResponse>?) {
        // With null or empty data the adapter keeps its previous list; the toolbar is hidden and
        // the empty layout is shown instead.
        if (data.isNullOrEmpty()) {
            tvToolbarRight?.gone()
            showDataView(false)
        } else {
            tvToolbarRight?.visible()
            mAdapter.setList(data)
            showDataView(true)
        }
    }

    private fun initVideo() {
        // Scanning and reading files runs on a single-thread pool to keep disk work off the main
        // thread.
        ThreadUtils.getSinglePool().execute {
            val folders = FileUtils.listFilesInDir(unZipPath)
            val data = ArrayList<VideoResponse>()
            // Each subfolder is one video; within it the first m3u8, the first image and the first
            // json file are used.
            for (dir in folders) {
                val files = FileUtils.listFilesInDir(dir)
                val m3u8File =
                    files.firstOrNull { FileUtils.getFileExtension(it) == "m3u8" }
                val avatarFile = files.firstOrNull { ImageUtils.isImage(it) }
                val videoInfoJsonFile =
                    files.firstOrNull { FileUtils.getFileExtension(it) == "json" }
                // A missing or malformed json file yields null, and that folder is skipped.
                val videoResponse = runCatching {
                    GsonUtils.fromJson<VideoResponse>(
                        FileIOUtils.readFile2String(videoInfoJsonFile),
                        VideoResponse::class.java
                    )
                }.getOrNull()
                if (videoResponse != null) {
                    if (avatarFile != null) {
                        videoResponse.avatar = avatarFile.absolutePath
                    }
                    // The key text is the trimmed content of encrypt-encode.key, while keyPath
                    // always points to encrypt.key in the folder whether or not that file exists.
                    videoResponse.keySrc =
                        files.firstOrNull { FileUtils.getFileName(it) == "encrypt-encode.key" }?.readText()?.trim()
                    // Without a playlist the url becomes an empty string; isRightVideo does not
                    // check it.
                    videoResponse.url = m3u8File?.path ?: ""
                    videoResponse.path = dir.absolutePath
                    videoResponse.keyPath = dir.path + "/encrypt.key"
                    if (isRightVideo(videoResponse)) {
                        data.add(videoResponse)
                    }
                }
            }
            // refreshData touches views, so it is posted back to the UI thread.
            ThreadUtils.runOnUiThread {
                refreshData(data)
            }

        }
    }

    /**
     * A video is listed only if it has both a cover image path and non-empty key text.
     */
    fun isRightVideo(videoResponse: VideoResponse): Boolean {
        return !videoResponse.avatar.isNullOrEmpty() && !videoResponse.keySrc.isNullOrEmpty()
    }

    //根据是否有视频,显示空白或视频列表
    private fun showDataView(has: Boolean) {
        // The empty and content layouts are mutually exclusive, and the loading view is hidden in
        // both cases.
        emptyLayout.visibility = if (has) {
            View.GONE
        } else {
            View.VISIBLE
        }
        contentLayout.visibility = if (has) {
            View.VISIBLE
        } else {
            View.GONE
        }
        flLoading.gone()
    }

}
