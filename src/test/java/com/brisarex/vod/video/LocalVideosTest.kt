package com.brisarex.vod.video

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.brisarex.vod.Backend
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.freshHost
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.db.BannerDatabase
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.nextStarted
import com.brisarex.vod.screenTexts
import com.brisarex.vod.ui.home.HomeFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brisarex.vod.ui.lelink.LeLinkSearchActivity
import com.brisarex.vod.ui.video.LocalVideoListActivity
import com.brisarex.vod.ui.video.VideoDetailActivity
import com.brisarex.vod.util.MediaPlayer
import com.brisarex.vod.waitForMainLooper
import com.brisarex.vod.widget.CustomPlayerView
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.Player
import com.google.gson.JsonParser
import com.hpplay.sdk.source.api.ILelinkPlayerListener
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.youth.banner.Banner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.CountDownLatch
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The local videos, from the zips among the device's recent files to casting. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageUtils.isImage tells a cover by decoding it
class LocalVideosTest {
    /**
     * Read on each use rather than stored, so it always names the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // The scan needs mounted storage and read and write access to find and unzip the recent
        // zips.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Touches Backend.server so it is initialised before freshHost runs.
        Backend.server
        freshHost()
    }

    /** MainActivity started with these zips among the recent files, once its home list is filled. */
    private fun home(vararg zips: File): MainActivity {
        // The zips are registered before MainActivity is built, so its scan finds them. Then 800
        // ms of looper time lets the scan fill the home list.
        RecentFiles.register(*zips)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitForMainLooper(800) }
    }

    /**
     * Expects every item to be a VideoResponse with a name; anything else throws.
     */
    private fun RecyclerView.names() = (adapter as BaseQuickAdapter<*, *>).data.map { (it as VideoResponse).name!! }

    /** The row of this video, scrolled into view. */
    private fun RecyclerView.row(name: String): View {
        // A name missing from the list gives -1 here, and the !! below then throws.
        val at = names().indexOf(name)
        scrollToPosition(at)
        waitForMainLooper(50)
        return findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** Clicks the row and returns the toast it showed, or null. */
    private fun RecyclerView.open(name: String): String? {
        // Clears older toasts, so null means this click showed none.
        ShadowToast.reset()
        row(name).performClick()
        waitForMainLooper(400)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Takes the next started activity and returns the video it was given as video_bean, or null if
     * nothing started.
     */
    private fun opened(): VideoResponse? =
        shadowOf(app).nextStartedActivity?.getParcelableExtra("video_bean")

    /**
     * Encrypts a key with AES in CBC mode, using the same bytes as both key and IV, then
     * Base64-encodes it. This is the form the import reads from encrypt-encode.key. A 16-byte key
     * pads to 32 bytes of ciphertext, which becomes 44 Base64 characters.
     */
    private fun encode(key: ByteArray): ByteArray {
        val pwd = "Zs@V!de0^~'*_&a1".toByteArray()
        val aes = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(pwd, "AES"), IvParameterSpec(pwd))
        return Base64.getEncoder().encode(aes.doFinal(key))
    }

    /** A package of our own: folder [id] with its json, and a cover and a key when asked for. */
    private fun ownZip(id: String, json: String, cover: Boolean = true, key: ByteArray? = ByteArray(16) { 7 }): File {
        val entries = mutableMapOf("$id/$id.json" to json.toByteArray(), "$id/index.m3u8" to "#EXTM3U\n".toByteArray())
        if (cover) entries["$id/cover.png"] = URL("http://127.0.0.1:${Backend.server.port()}/files/cover-f1001.png").readBytes()
        if (key != null) entries["$id/encrypt-encode.key"] = encode(key)
        return RecentFiles.zipOf("$id.zip", entries)
    }

    private fun film(id: String) = JsonParser.parseString(File("stubs/server/data/data.json").readText())
        .asJsonObject.getAsJsonArray("films").map { it.asJsonObject }.first { it["id"].asString == id }

    @Test
    fun importsTheRecentZipsIntoTheHomeList() {
        val zips = listOf(RecentFiles.backendZip("f1001"), RecentFiles.backendZip("f1002"))
        val before = System.currentTimeMillis()
        val main = home(*zips.toTypedArray())
        assertTrue(screenTexts(main).containsAll(listOf("本地视频(2)", "云端之旅", "01:30:00", "海港夜话", "01:45:00")))
        // The import deletes each zip once it is unzipped.
        assertTrue(zips.none { it.exists() })
        val rows = (main.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<VideoResponse, *>).data
        // The list's avatar is the path of the unzipped cover.
        assertEquals(File(unZipPath, "f1001/cover.png").path, rows.first { it.name == "云端之旅" }.avatar)

        // The json keeps its fields and gains videoRealExpireTime = now + videoexpiretime seconds.
        val json = JsonParser.parseString(File(unZipPath, "f1001/f1001.json").readText()).asJsonObject
        val expiry = json.remove("videoRealExpireTime").asLong
        assertEquals(film("f1001"), json)
        // The expiry minus 604,800,000 ms, which is 604,800 seconds times 1000, must fall between
        // the start of the test and now.
        assertTrue(expiry - 604800_000 in before..System.currentTimeMillis())

        // encrypt.key holds the key that the backend's deCode finds in encrypt-encode.key.
        val post = URL("http://127.0.0.1:${Backend.server.port()}/hls/deCode").openConnection() as HttpURLConnection
        post.doOutput = true
        post.outputStream.write("""{"KeySrc":"${File(unZipPath, "f1001/encrypt-encode.key").readText()}"}""".toByteArray())
        val hex = JsonParser.parseString(post.inputStream.reader().readText()).asJsonObject["Data"].asJsonObject["KeyDest"].asString
        // Each byte becomes two lowercase hex digits; a byte of -1 prints as ff, because the
        // formatter adds 256 to negative bytes.
        assertEquals(hex, File(unZipPath, "f1001/encrypt.key").readBytes().joinToString("") { "%02x".format(it) })
    }

    @Test
    fun importSetsTheExpiryOnceAndListsOnlyFoldersWithCoverAndKey() {
        // Key bytes 0 to 15, so the decrypted file can be checked byte for byte.
        val key = ByteArray(16) { it.toByte() }
        // k1 is complete. k2 has no cover, k3 has no key, and k4's json stops mid-string.
        RecentFiles.register(
            ownZip("k1", """{"id":"k1","name":"有钥匙","duration":"60","expiretime":"2099-12-31","attr":{"opening":"0","ending":"60","videoexpiretime":"60"}}""", key = key),
            ownZip("k2", """{"id":"k2","name":"无封面","duration":"60","expiretime":"2099-12-31"}""", cover = false),
            ownZip("k3", """{"id":"k3","name":"无钥匙","duration":"60","expiretime":"2099-12-31"}""", key = null),
            ownZip("k4", """{"id":"k4","name":"半截"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForMainLooper(800)
        // k2 and k3 are unzipped but left out of the list, which shows only k1 and counts 1.
        assertTrue(File(unZipPath, "k2").isDirectory && File(unZipPath, "k3").isDirectory)
        assertEquals(listOf("有钥匙"), main.get().findViewById<RecyclerView>(R.id.recyclerView).names())
        assertTrue(screenTexts(main.get()).contains("本地视频(1)"))
        // encrypt.key holds the plain key that went into ownZip's encrypt-encode.key.
        assertEquals(key.toList(), File(unZipPath, "k1/encrypt.key").readBytes().toList())
        // Pausing and resuming triggers another scan; the json stays byte for byte the same, so
        // the expiry is written only on the first import.
        val json = File(unZipPath, "k1/k1.json").readText()
        main.pause().resume()
        waitForMainLooper(500)
        assertEquals(json, File(unZipPath, "k1/k1.json").readText())
    }

    /** The home screen left while its scan of local videos still runs: the scan's end shows nothing. */
    @Test
    fun leavingHomeBeforeTheScanEnds() {
        // The latch holds the single-thread pool, so the scan queued behind it cannot finish
        // before MainActivity is destroyed.
        val gate = CountDownLatch(1)
        ThreadUtils.getSinglePool().execute { gate.await() }
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // Released after destroy; the pump lets the late scan end, and the test passes only if
        // nothing throws.
        gate.countDown()
        waitForMainLooper(800)
    }

    @Test
    fun bannersShowTheCacheThenTheServers() {
        // Seeds the banner cache with one row, so the first value the home screen shows must come
        // from the cache.
        val db = Room.databaseBuilder(app, BannerDatabase::class.java, "banner").build()
        runBlocking { db.bannerReposDao().insert(listOf(BannerResponse(9, 1, "http://cached/9.png"))) }
        val shown = mutableListOf<List<String>>()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Registered before start, so the observer is attached as soon as HomeFragment's view
        // exists and records every banner list it emits.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is HomeFragment) ViewModelProvider(f)[VodViewModel::class.java].bannerResponse.observeForever { list -> shown.add(list.map { it.URL }) }
            }
        }, false)
        val main = controller.start().postCreate(null).resume().visible().get()
        waitForMainLooper(1000)
        val server = listOf("http://127.0.0.1:${Backend.server.port()}/files/banner-1.png", "http://127.0.0.1:${Backend.server.port()}/files/banner-2.png")
        assertEquals(listOf(listOf("http://cached/9.png"), server), shown)
        val banner = main.findViewById<Banner<BannerResponse, *>>(R.id.banner)
        assertEquals(server, (0 until banner.realCount).map { (banner.adapter.getData(it) as BannerResponse).URL })
        // The server's banners replace the cached row in the database.
        assertEquals(server, runBlocking { db.bannerReposDao().queryRepos() }.map { it.URL })
    }

    @Test
    fun opensOnlyVideosWithinTheirExpiryAndTrial() {
        // f1001 is playable. "旧城往事" is expected to fail on its expiretime. t1's
        // videoRealExpireTime of 1000 ms after the epoch is long past. d1 expires today.
        val zips = arrayOf(RecentFiles.backendZip("f1001"), RecentFiles.backendZip("f1003"),
            ownZip("t1", """{"id":"t1","name":"试看已过","duration":"60","expiretime":"2099-12-31","videoRealExpireTime":1000}"""),
            ownZip("d1", """{"id":"d1","name":"今天到期","duration":"60","expiretime":"${LocalDate.now()}","attr":{"opening":"0","ending":"60","videoexpiretime":"3600"}}"""))
        val main = home(*zips)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // A playable video shows no toast and starts an activity with its VideoResponse.
        assertNull(list.open("云端之旅"))
        assertEquals("云端之旅", opened()!!.name)
        assertNull(list.open("今天到期")) // the expiretime day still plays
        assertEquals("今天到期", opened()!!.name)
        // A past expiretime blocks playback, and a past trial expiry shows the login prompt
        // instead; neither starts anything.
        assertEquals("该视频版权到期，不能继续播放", list.open("旧城往事"))
        assertEquals("该视频超出有效期,请登录/注册更新权限", list.open("试看已过"))
        assertNull(opened())

        // The local list applies the same checks; a login lifts the trial only.
        main.findViewById<View>(R.id.tvMoreVideo).performClick()
        waitForMainLooper(500)
        val local = main.nextStarted<LocalVideoListActivity>().also { waitForMainLooper(500) }.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("该视频超出有效期,请登录/注册更新权限", local.open("试看已过"))
        // Any non-empty token counts as logged in here.
        preferences.accessToken = "token"
        // A login does not lift the expiretime check.
        assertEquals("该视频版权到期，不能继续播放", local.open("旧城往事"))
        assertNull(local.open("试看已过"))
        assertEquals("试看已过", opened()!!.name)
        // The home list lifts the trial for a logged-in user too.
        assertNull(list.open("试看已过"))
        assertEquals("试看已过", opened()!!.name)
    }

    @Test
    fun detailPlaysTheLocalPlaylist() {
        // jumpStart makes playback begin past the opening.
        preferences.jumpStart = true
        val main = home(RecentFiles.backendZip("f1001"), RecentFiles.backendZip("f1002"), RecentFiles.backendZip("f1003"))
        main.findViewById<RecyclerView>(R.id.recyclerView).open("云端之旅")
        // Builds the detail screen from the intent the home row started.
        val shown = Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val detail = shown.get().also { waitForMainLooper(800) }
        val player = MediaPlayer.exoPlayer!!
        fun playing() = player.currentMediaItem!!.playbackProperties!!.uri.toString()
        assertEquals(File(unZipPath, "f1001/index.m3u8").path, playing())
        assertEquals(5400_000L, player.duration) // the playlist's three segments, read as HLS
        // Playback starts at 90 s, past the opening, and is set to play.
        assertEquals(90_000L, player.currentPosition) // the opening skipped
        assertTrue(player.playWhenReady)
        assertTrue(screenTexts(detail).containsAll(listOf("云端之旅", "主演：王芳,张伟", "导演：李明", "简介：一次跨越山海的飞行，一段意外的友谊。", "本地视频(3)")))

        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows whose play tag is visible; each row is scrolled into view to be read.
        fun marked() = list.names().filter { list.row(it).findViewById<View>(R.id.ivPlayTag).visibility == View.VISIBLE }
        assertEquals(listOf("云端之旅"), marked())

        val small = detail.findViewById<View>(R.id.playerView)
        // The full-screen player is the last child added to the window's root view.
        val full = (detail.window.decorView.rootView as android.view.ViewGroup).let { it.getChildAt(it.childCount - 1) } as CustomPlayerView
        small.findViewById<View>(R.id.exo_fullscreen_icon).performClick()
        // The fullscreen icon hides the small view and shows the full one, which holds the same
        // ExoPlayer; pressing it again swaps them back.
        assertTrue(small.visibility == View.GONE && full.visibility == View.VISIBLE && full.playerView!!.player === player)
        full.findViewById<View>(R.id.exo_fullscreen_icon).performClick()
        assertTrue(small.visibility == View.VISIBLE && full.visibility == View.GONE)

        assertEquals("该视频版权到期，不能继续播放", list.open("旧城往事"))
        // Another video plays in place: the player switches to its m3u8, starts at 60 s, and only
        // its row keeps the tag.
        assertNull(list.open("海港夜话"))
        assertEquals(File(unZipPath, "f1002/index.m3u8").path, playing())
        assertEquals(60_000L, player.currentPosition)
        assertEquals(listOf("海港夜话"), marked())
        // Once logged in, opening 云端之旅 from the detail list starts an activity with that video.
        preferences.accessToken = "token"
        assertNull(list.open("云端之旅"))
        assertEquals("云端之旅", opened()!!.name)

        // Pausing the screen stops playWhenReady; destroying it leaves the player idle.
        shown.pause()
        assertFalse(player.playWhenReady)
        shown.stop().destroy()
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun localListEditsSelectsAndDeletes() {
        val main = home(RecentFiles.backendZip("f1001"), RecentFiles.backendZip("f1002"))
        main.findViewById<View>(R.id.tvMoreVideo).performClick()
        waitForMainLooper(500)
        val local = main.nextStarted<LocalVideoListActivity>().also { waitForMainLooper(500) }
        val list = local.findViewById<RecyclerView>(R.id.recyclerView)
        // Each click pumps 50 ms, so labels are updated before they are read.
        fun click(id: Int) = local.findViewById<View>(id).performClick().also { waitForMainLooper(50) }
        fun text(id: Int) = local.findViewById<TextView>(id).text.toString()
        fun pick(name: String) = list.row(name).performClick()
        // Whether each row's checkbox shows, which is the sign of edit mode.
        fun checks() = list.names().map { list.row(it).findViewById<View>(R.id.checkBox).visibility == View.VISIBLE }
        assertEquals(setOf("云端之旅", "海港夜话"), list.names().toSet())
        assertEquals(listOf(false, false), checks())

        // The toolbar's right button turns on edit mode: checkboxes on every row and the delete
        // bar.
        click(R.id.tvToolbarRight)
        assertEquals(listOf(true, true), checks())
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.deleteLayout).visibility)
        // Deleting with nothing picked only shows a toast.
        click(R.id.tvDelete)
        assertEquals("未选择视频", ShadowToast.getTextOfLatestToast())
        // Each pick adds to the count in the delete label. When every row is picked, the
        // select-all label switches to cancel-all.
        pick("云端之旅")
        assertEquals("删除(1)" to "全选", text(R.id.tvDelete) to text(R.id.tvSelectAll))
        pick("海港夜话")
        assertEquals("删除(2)" to "取消全选", text(R.id.tvDelete) to text(R.id.tvSelectAll))
        fun icon() = shadowOf(local.findViewById<TextView>(R.id.tvSelectAll).compoundDrawables[0]).createdFromResId
        // Select-all toggles between clearing the choice, which drops the count from the delete
        // label, and picking every row; the compound icon changes with it.
        click(R.id.tvSelectAll)
        assertEquals("删除" to "全选", text(R.id.tvDelete) to text(R.id.tvSelectAll))
        assertEquals(R.drawable.ic_red_selected, icon())
        click(R.id.tvSelectAll)
        assertEquals("删除(2)", text(R.id.tvDelete))
        assertEquals(R.drawable.ic_red_select, icon())
        // Un-picking 海港夜话 leaves only 云端之旅 to delete.
        pick("海港夜话")

        click(R.id.tvDelete)
        assertTrue(screenTexts(local).contains("确定要删除吗?"))
        // The delete asks for confirmation in an XPopup dialog, and the test taps its OK button.
        ShadowDialog.getLatestDialog().findViewById<View>(com.lxj.xpopup.R.id.xpopup_confirm_ok).performClick()
        waitForMainLooper(800)
        // Its folder is gone. The local list, its checkboxes and the home screen's count and list
        // all drop to the one remaining video.
        assertFalse(File(unZipPath, "f1001").exists())
        assertEquals(listOf("海港夜话"), list.names())
        assertEquals(listOf(false), checks())
        assertTrue(screenTexts(main).contains("本地视频(1)"))
        assertEquals(listOf("海港夜话"), main.findViewById<RecyclerView>(R.id.recyclerView).names())

        // A second round picks everything and deletes it, which leaves the empty view.
        click(R.id.tvToolbarRight)
        click(R.id.tvSelectAll)
        click(R.id.tvDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(com.lxj.xpopup.R.id.xpopup_confirm_ok).performClick()
        waitForMainLooper(300)
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.emptyLayout).visibility)
    }

    @Test
    fun m3u8ServerServesTheLocalFilesByPath() {
        home(RecentFiles.backendZip("f1001"))
        val dir = File(unZipPath, "f1001")
        // The server on port 8081 serves any file by its absolute path. A missing segment fails
        // with FileNotFoundException, which HttpURLConnection throws for an error reply.
        assertEquals(File(dir, "index.m3u8").readText(), URL("http://127.0.0.1:8081${dir.path}/index.m3u8").readText())
        assertEquals(File(dir, "0.ts").readBytes().toList(), URL("http://127.0.0.1:8081${dir.path}/0.ts").readBytes().toList())
        assertTrue(runCatching { URL("http://127.0.0.1:8081${dir.path}/9.ts").readBytes() }.exceptionOrNull() is FileNotFoundException)
    }

    @Test
    fun castsToAnOnlineDevice() {
        // Comma-separated device names; the :offline suffix marks a device as offline.
        System.setProperty("lelink.devices", "客厅电视,卧室电视:offline")
        val main = home(RecentFiles.backendZip("f1001"))
        main.findViewById<RecyclerView>(R.id.recyclerView).open("云端之旅")
        val detail = main.nextStarted<VideoDetailActivity>().also { waitForMainLooper(300) }
        var casting = false
        // Wraps the detail screen's own listener by delegation and overrides only onStart, so
        // casting records a successful start while the other callbacks still reach the screen.
        LelinkSourceSDK.getInstance().setPlayListener(object : ILelinkPlayerListener by detail.lelinkPlayerListener {
            override fun onStart() { casting = true }
        })
        detail.findViewById<View>(R.id.ivLelink).performClick()
        waitForMainLooper(500)
        val search = detail.nextStarted<LeLinkSearchActivity>().also { waitForMainLooper(300) }
        System.clearProperty("lelink.devices") // read by the browse, which has answered
        val devices = search.findViewById<RecyclerView>(R.id.recycle_view)
        // Finds a device row by the start of its label, since each label adds the device's online
        // state after the name.
        fun device(name: String) = (0 until devices.childCount).map { devices.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvScanName).text.startsWith(name) }
        assertTrue(screenTexts(search).containsAll(listOf("搜索成功", "客厅电视 (设备在线)", "卧室电视 (设备离线)")))
        // An offline device shows a toast and leaves the search open.
        device("卧室电视").performClick()
        waitForMainLooper(100)
        assertEquals("设备不在线无法连接", ShadowToast.getTextOfLatestToast())
        assertFalse(search.isFinishing)
        // An online device connects, closes the search and starts casting.
        device("客厅电视").performClick()
        waitForMainLooper(300)
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(search.isFinishing && casting)
    }
}
