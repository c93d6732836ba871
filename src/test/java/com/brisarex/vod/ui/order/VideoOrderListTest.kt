/*
 * Checks the order list screen in its two modes. In one, a phone and verification code come in as
 * extras; in the other there are no extras, and the logged-in account's orders are loaded. The
 * tests follow the list through loading, grouping rows by day, selecting and counting rows, and
 * queuing one zip in Aria. They also check how unzipped folders in unZipPath mark orders as
 * downloaded, and how refusals and empty results end on the empty view. orderDevice resets Aria
 * and unZipPath before each test, so the task and file counts asserted here start from zero.
 */
package com.brisarex.vod.ui.order

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.blankj.utilcode.util.GsonUtils
import com.brisarex.vod.R
import com.brisarex.vod.data.response.DownloadVideoExtra
import com.brisarex.vod.ext.downloadFilePath
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.util.ZipUtil
import com.brisarex.vod.visibleTexts
import com.drake.channel.sendEvent
import com.google.gson.JsonParser
import com.pelnemex.mom.event.DeleteVideoEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VideoOrderListTest {

    @Before
    fun setUp() = orderDevice()

    /**
     * Builds the activity with string extras. The loading overlay has to be visible after create
     * and start, which is before the list can arrive, and only then is the activity resumed and
     * made visible.
     */
    private fun open(vararg extras: Pair<String, String>): VideoOrderListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoOrderListActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val started = Robolectric.buildActivity(VideoOrderListActivity::class.java, intent).create().start()
        assertEquals(View.VISIBLE, started.get().findViewById<View>(R.id.flLoading).visibility)
        return started.resume().visible().get()
    }

    private fun rows(a: VideoOrderListActivity): RecyclerView {
        // Waits for the content layout, then lays the window out on the tall screen so that every
        // row has a view for row() to find.
        assertTrue(waitFor { a.findViewById<View>(R.id.contentLayout).isShown })
        laidOut(a)
        return a.findViewById(R.id.recyclerView)
    }

    /**
     * In these tests, order rows are tapped on their videoInfoLayout child, not on the row itself.
     */
    private fun RecyclerView.tap(position: Int) = tap(position, R.id.videoInfoLayout)

    /**
     * Gives one flag per adapter item: whether its downloaded badge is shown. Every item needs a
     * laid-out row, because row() throws on a missing view.
     */
    private fun RecyclerView.downloaded() = (0 until adapter!!.itemCount).map { row(it).findViewById<View>(R.id.tvDownloadStatus).isShown }

    /**
     * Job 2: a phone's orders, grouped by day with the day's count on its first row; taps and
     * select-all count into 开始下载(n), which queues the chosen zip in Aria; a DeleteVideoEvent
     * reloads the list, which still marks the queued order downloaded.
     */
    @Test
    fun phoneOrdersQueueDownloads() {
        val a = open("phone" to PHONE, "ver_code" to codeFor(PHONE))
        val rv = rows(a)
        assertFalse(a.findViewById<View>(R.id.flLoading).isShown)
        // The expected day headers are built from the same instants with the same pattern, in the
        // JVM's default zone.
        val day = SimpleDateFormat("yyyy.MM.dd")
        // Row 0 holds the day header, that day's count of 2 and its first film. Row 1 is the same
        // day without a header. Row 2 starts the next day with a count of 1.
        assertEquals(listOf(day.format(Date(1767225600000)), "2 部", "云端之旅", "剧情", "01:30:00"), visibleTexts(rv.row(0)))
        assertEquals(listOf("海港夜话", "爱情", "01:45:00"), visibleTexts(rv.row(1)))
        assertEquals(listOf(day.format(Date(1767398400000)), "1 部"), visibleTexts(rv.row(2)).take(2))

        val confirm = a.findViewById<TextView>(R.id.tvConfirmDownload)
        val bar = a.findViewById<View>(R.id.downLayout)
        val selectAll = a.findViewById<View>(R.id.ivSelectAll)
        // One tap counts 1 and shows the bar. Select-all counts all 3 rows. A second select-all
        // clears the choice and hides the bar.
        rv.tap(0)
        assertEquals("开始下载(1)", confirm.text.toString())
        assertTrue(bar.isShown)
        selectAll.performClick()
        assertEquals("开始下载(3)", confirm.text.toString())
        selectAll.performClick()
        assertFalse(bar.isShown)

        // Only the first order is chosen, so exactly one Aria task is queued. single() below would
        // throw if there were none or more than one.
        rv.tap(0)
        confirm.performClick()
        assertEquals("下载中", ShadowToast.getTextOfLatestToast())
        val task = Aria.download(a).totalTaskList.single() as DownloadEntity
        assertEquals(System.getProperty("vod.baseUrl") + "files/f1001.zip", task.url)
        assertEquals(downloadFilePath + "f1001.zip", task.filePath)
        // The task's str field carries the cover, name and duration as JSON. A duration of 5400
        // seconds is the 01:30:00 shown in row 0.
        val extra = GsonUtils.fromJson(task.str, DownloadVideoExtra::class.java)
        assertEquals(listOf(System.getProperty("vod.baseUrl") + "files/cover-f1001.png", "云端之旅", "5400"),
            listOf(extra.imageUrl, extra.name, extra.duration))
        // The window is laid out again so the badges reflect the queued task before they are read.
        laidOut(a)
        assertEquals(listOf(true, false, false), rv.downloaded())
        // A queued order counts as downloaded: tapping it shows a toast instead of selecting it.
        rv.tap(0)
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())

        // The first item is kept by identity, so the wait below can tell when the event has
        // replaced the data with a fresh load.
        val shown = (rv.adapter as VideoOrderListAdapter).data[0]
        sendEvent(DeleteVideoEvent())
        assertTrue(waitFor { (rv.adapter as VideoOrderListAdapter).data[0] !== shown })
        laidOut(a)
        assertEquals(listOf(true, false, false), rv.downloaded())
    }

    /**
     * Without a phone: the account's orders. An unzipped video with cover and key marks its order
     * downloaded, one without key or with a cut-off json does not; select-all and taps count only rows not downloaded;
     * the phone switch and the downloads page open their screens.
     */
    @Test
    fun accountOrdersMarkUnzippedVideos() {
        val login = backend("hls/loginVerCode", """{"Phone":"$PHONE","VerCode":"${codeFor(PHONE)}"}""")
        preferences.accessToken = JsonParser.parseString(login).asJsonObject
            .getAsJsonObject("Data").getAsJsonObject("Token").get("AccessToken").asString
        for (film in listOf("f1002", "f1003")) {
            val zip = File.createTempFile(film, ".zip")
            zip.writeBytes(URL(System.getProperty("vod.baseUrl") + "files/$film.zip").readBytes())
            ZipUtil.unzipFile(zip.path, unZipPath)
        }
        // Once f1002 loses its key, only f1003 keeps cover and key. The expected flags, false,
        // false, true, mark that single row.
        assertTrue(File(unZipPath, "f1002/encrypt-encode.key").delete())
        // A folder whose json stops mid-string; it names f1001, but it must not mark that order as
        // downloaded.
        File(unZipPath, "cut").mkdirs()
        File(unZipPath, "cut/cut.json").writeText("""{"id":"f1001","name":""")

        val a = open()
        val rv = rows(a)
        assertEquals(listOf(false, false, true), rv.downloaded())
        rv.tap(2)
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())
        val confirm = a.findViewById<TextView>(R.id.tvConfirmDownload)
        val selectAll = a.findViewById<ImageView>(R.id.ivSelectAll)
        // Select-all counts 2 of the 3 rows, skipping the downloaded one.
        selectAll.performClick()
        assertEquals("开始下载(2)", confirm.text.toString())
        // Removing one row from the full choice drops the count to 1 and turns the icon back to
        // select-all. Re-adding it restores 2 and the select-none icon.
        rv.tap(0)
        assertEquals("开始下载(1)", confirm.text.toString())
        assertEquals(R.drawable.ic_select_all, shadowOf(selectAll.drawable).createdFromResId)
        rv.tap(0)
        assertEquals("开始下载(2)", confirm.text.toString())
        assertEquals(R.drawable.ic_select_none, shadowOf(selectAll.drawable).createdFromResId)

        // Both screens are started through ARouter, which starts them from the application, so
        // startedActivity reads the application's queue.
        a.findViewById<View>(R.id.ivSwitchPhone).performClick()
        assertEquals(LoginOrderActivity::class.java.name, startedActivity())
        a.findViewById<View>(R.id.tvDownloadPage).performClick()
        assertEquals(DownloadListActivity::class.java.name, startedActivity())
    }

    /** A wrong code shows the backend's refusal and the empty view; so does a phone without orders. */
    @Test
    fun refusedOrNoOrdersShowEmptyView() {
        // A code is requested for PHONE first; the list is then opened with "x" in place of that
        // code.
        codeFor(PHONE)
        val refused = open("phone" to PHONE, "ver_code" to "x")
        assertTrue(waitFor { refused.findViewById<View>(R.id.emptyLayout).isShown })
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(refused.findViewById<View>(R.id.flLoading).isShown)

        val none = open("phone" to "13700000003", "ver_code" to codeFor("13700000003"))
        assertTrue(waitFor { none.findViewById<View>(R.id.emptyLayout).isShown })
        assertTrue(visibleTexts(none.window.decorView).contains("暂无订单"))
        assertFalse(none.findViewById<View>(R.id.contentLayout).isShown)
    }

    companion object {
        const val PHONE = "13800000001"
    }
}
