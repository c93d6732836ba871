/*
 * Shows one video's details, plays it through the shared MediaPlayer singleton, and lists locally
 * unpacked videos that can be tapped to switch playback or cast to a Lelink device. onCreate reads
 * the VideoResponse extra into mVideoResponse, which the listeners, the play path, the detail text
 * and the highlight logic all read. initVideo scans unZipPath on a background thread and hands the
 * list to the adapter on the UI thread. play and refreshMoreVideo keep the adapter's playing flag
 * in step with mVideoResponse, and the lifecycle methods pause and stop the shared player.
 */
package com.brisarex.vod.ui.video

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.event.RxBus
import com.garvefen.base.ext.dp
import com.garvefen.base.ext.navigation
import com.garvefen.base.ext.toast
import com.garvefen.base.util.EasyPermissionHelper
import com.garvefen.base.widget.SpaceItemDecoration
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.Player
import com.hpplay.sdk.source.api.ILelinkPlayerListener
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.brisarex.vod.R
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.ext.bindLifecycle
import com.brisarex.vod.ext.getEndOfDay
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.preparePlayer
import com.brisarex.vod.ext.setSource
import com.brisarex.vod.ext.unZipPath
import com.garvefen.base.ext.visible
import com.brisarex.vod.ui.home.VideoAdapter
import com.brisarex.vod.util.MediaPlayer
import com.brisarex.vod.widget.CustomPlayerView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_video.*
import timber.log.Timber

class VideoDetailActivity : AppCompatActivity() {
    private var mVideoResponse: VideoResponse? = null
    private val mAdapter = VideoAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_video)
        // Without the "video_bean" extra onCreate returns here, so no listeners, list, details or
        // player are set up.
        mVideoResponse = intent.getParcelableExtra<VideoResponse>("video_bean") ?: return
        // The player is built only if storage permission is granted; the denial callback is empty,
        // so on denial the screen shows no video.
        EasyPermissionHelper.requestStorage({
            initView()
        }, {

        })
        initListener()
        initRecyclerView()
        initData()
        initVideo()
    }

    /**
     * Handles playback callbacks from the Lelink SDK; stop, pause, loading and errors are only
     * logged, and the other callbacks do nothing.
     */
    val lelinkPlayerListener = object : ILelinkPlayerListener {
        override fun onStart() {

        }

        override fun onStop() {
            Timber.e("onStop")
        }

        override fun onPause() {
            Timber.e("onPause")
        }

        override fun onPositionUpdate(duration: Long, position: Long) {

        }

        override fun onLoading() {
            Timber.e("onLoading")
        }

        override fun onCompletion() {

        }

        override fun onVolumeChanged(percent: Float) {

        }

        override fun onSeekComplete(position: Int) {

        }

        override fun onError(what: Int, extra: Int) {
            Timber.e("$extra  $what")
        }

        override fun onInfo(what: Int, extra: Int) {

        }

        override fun onInfo(what: Int, extra: String?) {

        }
    }

    private fun initListener() {
        ivLelink.setOnClickListener {
            navigation("/video/lelink")
        }
        tvMoreVideo.setOnClickListener {
            navigation("/video/list")
        }
        // Ties the top bar to the player controls, shown when they are VISIBLE and hidden when
        // GONE; any other state leaves it unchanged.
        playerView.setControllerVisibilityListener {
            when (it) {
                View.VISIBLE -> topLayout.visible()
                View.GONE -> topLayout.gone()
            }
        }

        LelinkSourceSDK.getInstance().setPlayListener(lelinkPlayerListener)

        // Casts the local m3u8 stream to the selected Lelink device
        RxBus.toObservable(LelinkServiceInfo::class.java).observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                // Sends the current video's url to the device taken from RxBus; bindLifecycle ties
                // the subscription to this activity, so casting stops once it is disposed.
                LelinkSourceSDK.getInstance().startPlayMediaImmed(it, mVideoResponse!!.url, 102,true)
            }

    }

    private fun initRecyclerView() {
        recyclerView.addItemDecoration(SpaceItemDecoration(12.dp, 0, true, 0))
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            // The expiry date string is parsed as a day, and its end-of-day time in milliseconds
            // is compared with now.
            val expireTime = SimpleDateFormat("yyyy-MM-dd").parse(item.expiretime).getEndOfDay()
            if (expireTime > System.currentTimeMillis()) {
                // A guest may play an item in place only while its own videoRealExpireTime is
                // still ahead; a signed-in user opens the item in a new detail screen.
                if (preferences.accessToken.isNullOrEmpty()) {
                    if (item.videoRealExpireTime > System.currentTimeMillis()) {
                        play(item)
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

    private fun play(videoResponse: VideoResponse) {
        // Tapping the video that is already playing does nothing, so playback is not restarted.
        if (videoResponse.url == mVideoResponse?.url) return
        MediaPlayer.exoPlayer?.setSource(applicationContext, videoResponse.url)
        MediaPlayer.startPlayer()
        if (preferences.jumpStart) {
            videoResponse.attr?.opening?.run {
                // The opening length is taken as seconds and turned into milliseconds, so 90 seeks
                // to 90000 ms.
                val time = this.toLong() * 1000
                MediaPlayer.exoPlayer?.seekTo(time)
            }
        }
        // mVideoResponse must be updated before refreshMoreVideo, which marks the item whose url
        // matches it.
        mVideoResponse = videoResponse
        refreshMoreVideo()
    }

    private fun refreshMoreVideo() {
        mAdapter.data.forEach {
            it.playing = false
        }
        // Only the first item with a matching url is marked, so duplicate urls highlight one row.
        mAdapter.data.firstOrNull { it.url == mVideoResponse?.url }?.playing = true
        mAdapter.notifyDataSetChanged()
    }

    private fun initData() {
        mVideoResponse?.run {
            tvName.text = name

            tvVideoName.text = name
            // Slash-separated actors are shown space-separated, so "A/B" becomes "主演：A B"; a null
            // value prints as "null".
            tvActor.text = "主演：${actors?.split("/")?.joinToString(" ")}"
            tvDirector.text = "导演：$director"
            tvIntro.text = "简介：$intro"
        }
    }

    private fun initView() {
        // An empty or missing url leaves the player uninitialised.
        if (mVideoResponse?.url.isNullOrEmpty()) return
        val controlView = CustomPlayerView(this)
        MediaPlayer.init(applicationContext)
        MediaPlayer.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

            }
        })
        // The player is attached to the view before the source is set and playback starts.
        MediaPlayer.exoPlayer?.preparePlayer(playerView, controlView, true)
        mVideoResponse?.url?.let {
            MediaPlayer.exoPlayer?.setSource(applicationContext, it)
        }
        MediaPlayer.startPlayer()
        if (preferences.jumpStart) {
            mVideoResponse?.attr?.opening?.run {
                val time = this.toLong() * 1000
                MediaPlayer.exoPlayer?.seekTo(time)
            }
        }

    }

    private fun initVideo() {
        // Disk scanning runs on a single background thread; the adapter and labels are only
        // touched inside runOnUiThread.
        ThreadUtils.getSinglePool().execute {
            val dirFolders = FileUtils.listFilesInDir(unZipPath)
            val localData = arrayListOf<VideoResponse>()
            dirFolders.forEach { dirFolder ->
                val allFiles = FileUtils.listFilesInDir(dirFolder)
                // Each subfolder yields one entry built from its first m3u8 file, first image and
                // first json file.
                val m3u8File =
                    allFiles.firstOrNull {
                        FileUtils.getFileExtension(it) == "m3u8"
                    }
                val coverFile =
                    allFiles.firstOrNull {
                        ImageUtils.isImage(it)
                    }
                val jsonFile =
                    allFiles.firstOrNull {
                        FileUtils.getFileExtension(it) == "json"
                    }
                // Any failure reading or parsing the json, including a folder without one, gives
                // null and the folder is skipped.
                val videoResponse = runCatching {
                    GsonUtils.fromJson(
                        FileIOUtils.readFile2String(jsonFile),
                        VideoResponse::class.java
                    )
                }.getOrNull()

                if (videoResponse != null) {
                    // The cover falls back to a fixed string and the url to an empty string when
                    // the files are missing.
                    videoResponse.avatar = coverFile?.absolutePath ?: "https:xxx"
                    videoResponse.url = m3u8File?.path ?: ""
                    localData.add(videoResponse)
                }
                // Results are published once, after the last folder; if unZipPath has no
                // subfolders the list and label are never updated.
                if (dirFolder == dirFolders.last()) {
                    ThreadUtils.runOnUiThread {
                        mAdapter.setList(localData)
                        if (localData.size > 0) {
                            // The label shows the count, so three local videos read "本地视频(3)".
                            tvLocalName.text = "本地视频(${localData.size})"
                        } else {
                            tvLocalName.text = "本地视频"
                        }
                        refreshMoreVideo()
                    }
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // The shared player is paused when the screen leaves the foreground and is not resumed
        // here.
        MediaPlayer.pausePlayer()
    }

    override fun onDestroy() {
        // The shared player is stopped before the activity is torn down.
        MediaPlayer.stopPlayer()
        super.onDestroy()
    }
}
