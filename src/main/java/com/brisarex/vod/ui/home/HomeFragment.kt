package com.brisarex.vod.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.getDp
import com.garvefen.base.ext.loadImageUrl
import com.garvefen.base.ext.navigation
import com.garvefen.base.ext.toast
import com.garvefen.base.util.EasyPermissionHelper
import com.garvefen.base.widget.SpaceItemDecoration
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.pelnemex.mom.bus.RefreshBus
import com.pelnemex.mom.event.RefreshEvent
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.ListItem
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.data.response.ZipInfoBean
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.getEndOfDay
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.currentVideoList
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.util.FileUtil
import com.brisarex.vod.util.ZipUtil
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat

@AndroidEntryPoint(Fragment::class)
class HomeFragment : Hilt_HomeFragment() {

    /**
     * Supplies banner data and receives the scanned video list for key lookup.
     */
    private val viewModel by viewModels<VodViewModel>()
    /**
     * Created with the fragment rather than the view, so it survives view recreation; each scan
     * replaces its whole list.
     */
    private val mAdapter = VideoAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered first and views are set up before any data is requested.
        initObserve()
        initView()
        initListener()
        initData()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tvMoreVideo).setOnClickListener {
            navigation("/video/list")
        }
    }

    private fun initVideo() {
        // Uses the same single-thread pool as refresh, so an unzip pass and a RefreshEvent rescan
        // run one after the other rather than at once.
        ThreadUtils.getSinglePool().execute {
            val zipList = ArrayList<ListItem>()
            FileUtil.getRecents {
                it.forEach {
                    // The suffix test is case-sensitive, so a name ending in "ZIP" is skipped.
                    if (it.name.endsWith("zip")) {
                        zipList.add(it)
                    }
                }
            }
            for (item in zipList) {
                try {
                    ZipUtil.unzipFile(item.path, unZipPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The archive is deleted even when extraction throws, so a broken archive is
                    // not retried on the next resume.
                    FileUtils.delete(item.path)
                }

            }
            // Runs on the same background thread, after every collected archive has been handled.
            setData()
        }
    }

    private fun setData() {
        // Each direct child folder of unZipPath is one candidate video; plain files at this level
        // are ignored.
        val folders = FileUtils.listFilesInDir(unZipPath)
        val list = ArrayList<VideoResponse>()
        folders.forEach {
            if (it.isDirectory) {
                //子文件夹
                val filesInDir = FileUtils.listFilesInDir(it)
                val jsonFile = filesInDir.firstOrNull { file ->
                    FileUtils.getFileExtension(file) == "json"
                }
                val jsonString = FileIOUtils.readFile2String(jsonFile)

                // A JSON that fails to parse gives null, and the folder is skipped without a
                // message.
                val videoBean = runCatching { GsonUtils.fromJson(jsonString, VideoResponse::class.java) }.getOrNull()
                if (videoBean != null) {
                    // Zero means the trial deadline is not fixed yet. It is set once from
                    // videoexpiretime in seconds: 3600 gives now plus 3,600,000 ms, and a missing
                    // value gives the current moment. It is written back so later scans keep the
                    // same deadline.
                    if (videoBean.videoRealExpireTime == 0L) {//计算过期时间并写回json
                        // The JSON is re-read as ZipInfoBean, so the rewritten file is serialized
                        // from that type and not from VideoResponse.
                        val jsonBean = GsonUtils.fromJson(jsonString, ZipInfoBean::class.java)
                        videoBean.videoRealExpireTime =
                            System.currentTimeMillis() + (videoBean.attr?.videoexpiretime?.toLong() ?: 0L) * 1000
                        if (jsonBean != null) {
                            jsonBean.videoRealExpireTime = videoBean.videoRealExpireTime
                            FileIOUtils.writeFileFromString(jsonFile, GsonUtils.toJson(jsonBean))
                        }

                    }
                    // When a folder holds several matches of a kind, only the first one found is
                    // used.
                    val m3u8File = filesInDir.firstOrNull { file -> FileUtils.getFileExtension(file) == "m3u8" }
                    val keyFile = filesInDir.firstOrNull { file ->
                        FileUtils.getFileName(file) == "encrypt-encode.key"
                    }
                    val imgFile = filesInDir.firstOrNull { file -> ImageUtils.isImage(file) }
                    if (imgFile != null) {
                        videoBean.avatar = imgFile.absolutePath
                    }

                    // The key text is trimmed; it is null when encrypt-encode.key is absent, which
                    // isRightVideo then rejects.
                    videoBean.keySrc = keyFile?.readText()?.trim()
                    // The url is an empty string when the folder has no m3u8 playlist.
                    videoBean.url = m3u8File?.path ?: ""
                    videoBean.path = it.absolutePath
                    val encryptKeyFile = filesInDir.firstOrNull { file ->
                        FileUtils.getFileName(file) == "encrypt.key"
                    }
                    // An empty encrypt.key is created when none exists, so keyPath below points to
                    // that path whether or not the file was found.
                    if (encryptKeyFile == null || !encryptKeyFile.exists()) {
                        File(it.path + "/encrypt.key").createNewFile()
                    }
                    videoBean.keyPath = it.path + "/encrypt.key"
                    // Only folders that yield both an image and a non-empty key enter the list.
                    if (isRightVideo(videoBean)) {
                        list.add(videoBean)
                    }
                }

            }
        }
        // Called from the background thread with the filtered list, before the UI thread publishes
        // it.
        viewModel.getKeyInfo(list)

        ThreadUtils.runOnUiThread {
            // currentVideoList and the adapter receive the same list instance.
            currentVideoList = list
            mAdapter.setList(list)
            // The screen may have been left while the scan ran: then there is no view to label.
            view?.findViewById<TextView>(R.id.tvLocalName)?.apply {
                // For example, three videos give the label "本地视频(3)", and an empty scan gives the
                // bare label.
                if (list.size > 0) {
                    text = "本地视频(${list.size})"
                } else {
                    text = "本地视频"
                }
            }

        }
    }

    /**
     * 判断是否是正确的视频
     */
    private fun isRightVideo(videoResponse: VideoResponse): Boolean {
        // avatar is only filled when the folder contains an image, so a folder without one fails
        // here.
        if (videoResponse.avatar.isNullOrEmpty()) {
            return false
        }
        if (videoResponse.keySrc.isNullOrEmpty()) {
            return false
        }
        return true
    }


    private fun initObserve() {
        observe(viewModel.bannerResponse, ::bannerResponse)
        // A RefreshEvent rescans the folders that are already unpacked; no new archives are
        // extracted.
        RefreshBus.receive(this, RefreshEvent::class.java) {
            refresh()
        }
    }

    private fun refresh() {
        ThreadUtils.getSinglePool().execute { setData() }
    }

    private fun initData() {
        // The banner result comes back through bannerResponse; the result of getContract is not
        // read in this class.
        viewModel.getBanner()

        viewModel.getContract()
    }

    /**
     * Each emission reconfigures the same Banner with a new adapter over the full list and ties
     * the banner to this fragment's lifecycle.
     */
    private fun bannerResponse(data: List<BannerResponse>) {
        requireView().findViewById<Banner<BannerResponse, BannerImageAdapter<BannerResponse>>>(R.id.banner)
            .apply {
                addBannerLifecycleObserver(this@HomeFragment)
                setIndicator(CircleIndicator(requireActivity()))
                setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
                setAdapter(object : BannerImageAdapter<BannerResponse>(data) {
                    override fun onBindView(
                        holder: BannerImageHolder,
                        data: BannerResponse,
                        position: Int,
                        size: Int
                    ) {
                        // Each slide loads its image from the item's URL field.
                        holder.imageView.loadImageUrl(data.URL)
                    }
                })
            }
    }

    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.toolbarBackLayout)
            .gone()
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).apply {
            text = "紫绶VOD播放器"
        }
        // The decoration is added every time the view is created, while the adapter instance is
        // reused.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                SpaceItemDecoration(
                    12.getDp(),
                    0,
                    true,
                    0
                )
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            val expiretime = item.expiretime  //视频的有效期
            // Items without an expiretime string do nothing when tapped: there is no navigation
            // and no message.
            if (expiretime.isNullOrEmpty()) return@setOnItemClickListener
            // The date is read as year-month-day, and the end of that day is the last moment
            // playback is allowed.
            val format = SimpleDateFormat("yyyy-MM-dd")
            val expireDate = format.parse(expiretime)
            if (expireDate.getEndOfDay() > System.currentTimeMillis()) {
                /**
                 * 如果没有登录，判断试看时长是否超过
                 */
                if (preferences.accessToken.isNullOrEmpty()) {
                    if (item.videoRealExpireTime > System.currentTimeMillis()) {
                        // The tapped item is passed to the detail screen as the Parcelable extra
                        // "video_bean".
                        ARouter.getInstance().build("/video/detail")
                            .withParcelable("video_bean", item)
                            .navigation()
                    } else {
                        toast("该视频超出有效期,请登录/注册更新权限")
                    }
                } else {
                    ARouter.getInstance().build("/video/detail")
                        .withParcelable("video_bean", item)
                        .navigation()
                }

            } else {
                toast("该视频版权到期，不能继续播放")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Permission is requested on every resume, and each grant runs a full unzip-and-scan pass;
        // a denial does nothing.
        EasyPermissionHelper.requestStorage({
            initVideo()
        }, {})
    }
}
