/*
 * Shows a list of video orders, lets the user tick videos and queues the ticked ones as Aria
 * downloads. onCreate attaches the observer and listeners and then calls initData. initData asks
 * VodViewModel for orders, and videoOrderResponse receives the result. That method adds date
 * headers, marks orders that already exist as Aria tasks or as unzipped local folders, and passes
 * the list to the adapter. The item clicks, the select-all button and the confirm button all read
 * and write the adapter items' check and isDownload flags plus the selectAll field, so these must
 * stay in step.
 */
package com.brisarex.vod.ui.order

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.base.ext.gone
import com.garvefen.base.ext.navigation
import com.garvefen.base.ext.toJson
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.visible
import com.garvefen.net.bean.ResponseList
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.drake.channel.receiveEvent
import com.pelnemex.mom.event.DeleteVideoEvent
import com.brisarex.vod.R
import com.brisarex.vod.data.Resource
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.data.response.DownloadVideoExtra
import com.brisarex.vod.data.response.VideoOrderResponse
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.ext.downloadFilePath
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class VideoOrderListActivity : Hilt_VideoOrderListActivity() {
    /**
     * Holds the order history result that initObserver subscribes to.
     */
    private val viewModel by viewModels<VodViewModel>()
    private val mAdapter = VideoOrderListAdapter()
    /**
     * True when every not-yet-downloaded item is ticked; it decides which icon ivSelectAll shows
     * and which way the next select-all tap goes.
     */
    private var selectAll = false
    private var tvToolbarRight: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_order_list)
        // Registers this activity with Aria's download manager before any task is created or
        // queried.
        Aria.download(this).register()
        // The observer and listeners are attached before initData issues the first request.
        initObserver()
        initView()
        initListener()
        initData()
    }

    private fun initObserver() {
        observe(viewModel.videoOrderResponse, ::videoOrderResponse)
        // 删除成功后刷新列表
        receiveEvent<DeleteVideoEvent>() {
            // Any DeleteVideoEvent re-runs the same request, so the list and its isDownload marks
            // are rebuilt.
            initData()
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvConfirmDownload).setOnClickListener {
            // Only items that are ticked and not already marked as downloaded get a task. Each
            // task carries the cover, name and duration as a JSON extend field. Its file path is
            // downloadFilePath plus the text after the URL's last slash, so ".../a/b/clip.zip" is
            // saved as downloadFilePath + "clip.zip".
            mAdapter.data.forEach {
                if (it.check && !it.isDownload) {
                    Aria.download(this)
                        .load(it.URL) //读取下载地址
                        .setExtendField(
                            DownloadVideoExtra(
                                it.summary.cover,
                                it.summary.name,
                                it.summary.duration
                            ).toJson()
                        )
                        .setFilePath(
                            downloadFilePath + it.URL.substring(
                                it.URL.lastIndexOf("/") + 1
                            )
                        ) //设置文件保存的完整路径
                        .create()
                    // Marks the item so later confirms and the selection counters skip it.
                    it.isDownload = true
                }
            }
            // Resets the toolbar and confirm button labels once the tasks are queued.
            mAdapter.notifyDataSetChanged()
            tvToolbarRight?.text = "全选"
            findViewById<TextView>(R.id.tvConfirmDownload).text = "开始下载"
            toast("下载中")
        }
        findViewById<TextView>(R.id.tvDownloadPage).setOnClickListener {
            navigation(this@VideoOrderListActivity, "/order/download")
        }
        findViewById<ImageView>(R.id.ivSwitchPhone).setOnClickListener {
            navigation(
                this@VideoOrderListActivity,
                "/order/login"
            )
        }
    }


    private fun initData() {
        // With no phone extra the user's own history is fetched; otherwise the phone and the
        // ver_code extra go into a RegisterRequest for the other history call.
        val phone = intent.extras?.getString("phone")
        if (phone.isNullOrEmpty()) {
            viewModel.getUserHistory()
        } else {
            viewModel.getAirlineOrderHistory(
                RegisterRequest(
                    phone,
                    intent.extras?.getString("ver_code")
                )
            )
        }

    }

    private fun videoOrderResponse(data: Resource<ResponseList<VideoOrderResponse>>) {
        when (data) {
            is Resource.Loading -> {
                // Loading hides the empty and content layouts and shows only the spinner.
                showLoadingView()
            }
            is Resource.Success -> {
                // A null or empty list shows the empty layout, as an error does.
                val list = data.data?.data?.list

                if (list.isNullOrEmpty()) {
                    showDataView(false)
                } else {
                    list.forEach {
                        // 构建日期
                        it.date = TimeUtils.millis2String(it.time.toLong() * 1000, "yyyy.MM.dd")
                    }
                    // 整理下层赋值动作 处理日期以及当日视频数
                    list.groupBy { it.date }.forEach {
                        if (it.value.isNotEmpty()) {
                            val first = it.value.first()
                            first.showDate = true
                            first.videoCount = it.value.size
                        }
                    }
                    // 处理已经添加到下载任务中的数据
                    Aria.download(this).totalTaskList.forEach {
                        for (order in list) {
                            if ((it as DownloadEntity).realUrl == order.URL) {
                                order.isDownload = true
                                break
                            }
                        }
                    }
                    // 处理数据与已经零时存在的解压缩文件进行对比
                    val folders = FileUtils.listFilesInDir(unZipPath)
                    val localVideos = folders.map {
                        val files = FileUtils.listFilesInDir(it)
                        // 本地文件
                        val m3u8File =
                            files.firstOrNull { FileUtils.getFileExtension(it) == "m3u8" }
                        val imageFile = files.firstOrNull { ImageUtils.isImage(it) }
                        val jsonFile =
                            files.firstOrNull { FileUtils.getFileExtension(it) == "json" }

                        // A missing or unparsable JSON file gives null here, and filterNotNull
                        // drops that folder.
                        val response = runCatching {
                            GsonUtils.fromJson(
                                FileIOUtils.readFile2String(jsonFile),
                                VideoResponse::class.java
                            )
                        }.getOrNull()
                        response?.apply {
                            imageFile?.let {
                                // Fills the parsed VideoResponse with local data: the image path
                                // as avatar, the trimmed contents of encrypt-encode.key as keySrc,
                                // the m3u8 path as url (empty if none) and the folder as path.
                                avatar = it.absolutePath
                            }
                            val fileKey =
                                files.firstOrNull { FileUtils.getFileName(it) == "encrypt-encode.key" }
                            val key = fileKey?.readText()?.trim()
                            keySrc = key
                            url = m3u8File?.path ?: ""
                            path = it.absolutePath
                        }
                        response
                    }.filterNotNull().filter { isRightVideo(it) }

                    localVideos.forEach {
                        for (order in list) {
                            // Local folders are matched to orders by summary.id, not by URL. As
                            // with Aria tasks, only the first matching order is marked.
                            if (it.id == order.summary.id) {
                                order.isDownload = true
                                break
                            }
                        }
                    }
                    mAdapter.setList(list)
                    showDataView(true)
                }
            }
            is Resource.Error -> showDataView(false)
        }
    }

    private fun isRightVideo(videoResponse: VideoResponse): Boolean {
        // Both the avatar and keySrc must be non-null and non-empty.
        return !videoResponse.avatar.isNullOrEmpty() && !videoResponse.keySrc.isNullOrEmpty()
    }

    private fun showDataView(showData: Boolean) {
        // The empty and content layouts are shown in turn, and the loading overlay is hidden in
        // both cases. ivSelectAll is looked up with a safe call.
        findViewById<LinearLayout>(R.id.emptyLayout).visibility =
            if (showData) View.GONE else View.VISIBLE

        findViewById<LinearLayout>(R.id.contentLayout).visibility =
            if (showData) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.ivSelectAll)?.visibility =
            if (showData) View.VISIBLE else View.GONE

        findViewById<FrameLayout>(R.id.flLoading).gone()
    }

    private fun showLoadingView() {
        findViewById<FrameLayout>(R.id.flLoading).visible()
        findViewById<LinearLayout>(R.id.emptyLayout).gone()
        findViewById<LinearLayout>(R.id.contentLayout).gone()
        findViewById<ImageView>(R.id.ivSelectAll)?.gone()
    }


    private fun initView() {
        findViewById<ImageView>(R.id.ivSelectAll)?.setImageResource(R.drawable.ic_select_all)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter // 添加适配器
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false

        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.videoInfoLayout) {
                // Already-downloaded items only show a toast; they cannot be ticked.
                val videoOrderResponse = mAdapter.data[position]
                if (videoOrderResponse.isDownload) {
                    toast("已下载")
                } else {
                    videoOrderResponse.check = !videoOrderResponse.check
                    // checkCount counts ticked items not yet downloaded, and downloadCount counts
                    // all items not yet downloaded. With five items, two downloaded and three
                    // ticked, both are 3, so selectAll becomes true.
                    var checkCount = 0
                    var downloadCount = 0
                    for (datum in mAdapter.data) {
                        if (datum.check && !datum.isDownload) {
                            checkCount++
                        }
                        if (!datum.isDownload) {
                            downloadCount++
                        }
                    }
                    // The confirm bar is shown with the count only while at least one item is
                    // ticked.
                    if (checkCount > 0) {
                        findViewById<TextView>(R.id.tvConfirmDownload).text =
                            "开始下载($checkCount)"
                        findViewById<LinearLayout>(R.id.downLayout).visible()
                    } else {
                        findViewById<TextView>(R.id.tvConfirmDownload).text =
                            "开始下载"
                        findViewById<LinearLayout>(R.id.downLayout).gone()
                    }
                    selectAll = checkCount == downloadCount
                    if (checkCount == downloadCount) {
                        findViewById<ImageView>(R.id.ivSelectAll)?.setImageResource(R.drawable.ic_select_none)
                    } else {
                        findViewById<ImageView>(R.id.ivSelectAll)?.setImageResource(R.drawable.ic_select_all)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, _ ->
        }
        findViewById<ImageView>(R.id.ivSelectAll)?.setOnClickListener {
            // The flag is flipped first and then decides the branch below.
            selectAll = !selectAll

            // If every item is already downloaded, the tap changes nothing on screen.
            val firstNotDownloaded = mAdapter.data.indexOfFirst {
                !it.isDownload
            }
            if (firstNotDownloaded == -1) {
                return@setOnClickListener
            }
            if (selectAll) {
                findViewById<ImageView>(R.id.ivSelectAll)?.setImageResource(R.drawable.ic_select_none)
                findViewById<LinearLayout>(R.id.downLayout).visible()
                // Every item is ticked, including downloaded ones. The count that follows includes
                // only non-downloaded items, which are also the only ones the confirm button
                // queues.
                mAdapter.data.forEach {
                    it.check = true
                }
                var checkCount = 0
                for (datum in mAdapter.data) {
                    if (datum.check && !datum.isDownload) {
                        checkCount++
                    }
                }
                findViewById<TextView>(R.id.tvConfirmDownload).text = "开始下载($checkCount)"
            } else {
                findViewById<ImageView>(R.id.ivSelectAll)?.setImageResource(R.drawable.ic_select_all)

                findViewById<LinearLayout>(R.id.downLayout).gone()
                // Unticking clears every item and hides the confirm bar.
                mAdapter.data.forEach {
                    it.check = false
                }
            }

            mAdapter.notifyDataSetChanged()
        }
    }
}
