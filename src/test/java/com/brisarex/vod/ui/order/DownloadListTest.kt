package com.brisarex.vod.ui.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.brisarex.vod.R
import com.brisarex.vod.data.response.DownloadVideoExtra
import com.brisarex.vod.ext.downloadFilePath
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.screenTexts
import com.brisarex.vod.visibleTexts
import com.drake.channel._channel
import com.garvefen.base.ext.toJson
import com.pelnemex.mom.event.DeleteVideoEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadListTest {

    private val opened = mutableListOf<DownloadListActivity>()

    @Before
    fun setUp() = orderDevice()

    /** A device destroys the lists; here they would stay registered and take later tests' callbacks. */
    @After
    fun closeLists() = opened.forEach { Aria.download(it).unRegister() }

    /** A download queued in Aria as the order list queues it; not yet running unless [start]. */
    private fun queue(film: String, name: String, duration: String, start: Boolean = false): Long {
        val base = System.getProperty("vod.baseUrl")
        val target = Aria.download(RuntimeEnvironment.getApplication()).load(base + "files/$film.zip")
            .setExtendField(DownloadVideoExtra(base + "files/cover-$film.png", name, duration).toJson())
            .setFilePath(downloadFilePath + "$film.zip")
        val id = if (start) target.create() else target.add()
        // Aria records the task on a thread of its own: the list reads only recorded ones.
        assertTrue(waitFor { Aria.download(RuntimeEnvironment.getApplication()).totalTaskList.orEmpty().any { it.id == id } })
        return id
    }

    private fun open(): Pair<DownloadListActivity, RecyclerView> {
        val a = Robolectric.buildActivity(DownloadListActivity::class.java).setup().get()
        opened += a
        laidOut(a)
        return a to a.findViewById(R.id.recyclerView)
    }

    /**
     * Job 3: a queued download is listed with its title and duration; a tap starts it; Aria's
     * callbacks reach the screen, the zip is unzipped into unZipPath as a local video (json,
     * playlist, cover and key in the film's folder), its task goes and its row leaves.
     */
    @Test
    fun tapDownloadsAndUnzipsToALocalVideo() {
        queue("f1001", "云端之旅", "5400")
        val (a, rv) = open()
        assertEquals(listOf("云端之旅", "01:30:00", "等待中"), visibleTexts(rv.row(0)).take(3))
        rv.tap(0)
        assertTrue(waitFor(10000) { a.findViewById<View>(R.id.emptyLayout).isShown })
        val video = File(unZipPath, "f1001")
        assertTrue(listOf("f1001.json", "index.m3u8", "cover.png", "encrypt-encode.key").all { File(video, it).isFile })
        assertTrue(Aria.download(a).totalTaskList.isNullOrEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
    }

    /**
     * On a slow line: a tap on the running download stops it (已暂停), the next resumes it, and
     * it still ends as a local video.
     */
    @Test
    fun tapStopsARunningDownloadAndResumesIt() {
        queue("f1002", "海港夜话", "6300")
        val (a, rv) = open()
        val entity = { (rv.adapter as DownloadListAdapter).data[0].downloadEntity }
        val state = {
            laidOut(a)
            rv.row(0).findViewById<TextView>(R.id.tvSpeed).text.toString()
        }
        System.setProperty("backend.bytesPerSecond", "1000")
        try {
            rv.tap(0)
            assertTrue(waitFor(10000) { entity().state == 4 })
            rv.tap(0)
            assertTrue(waitFor { state() == "已暂停" })
            assertTrue(entity().currentProgress < entity().fileSize)
        } finally {
            System.clearProperty("backend.bytesPerSecond")
        }
        rv.tap(0)
        assertTrue(waitFor(10000) { a.findViewById<View>(R.id.emptyLayout).isShown })
        assertTrue(File(unZipPath, "f1002/index.m3u8").isFile)
    }

    /** A download that fails before any progress shows the state it failed in (开始, to try again). */
    @Test
    fun failedDownloadShowsItsState() {
        val id = queue("f9999", "不存在", "60")
        val (a, rv) = open()
        rv.tap(0)
        assertTrue(waitFor { laidOut(a); visibleTexts(rv.row(0)).contains("开始") })
        // removeAllTask leaves a failed task's record: it goes here, before the next test.
        Aria.download(a).load(id).removeRecord()
        assertTrue(waitFor { Aria.download(a).totalTaskList.isNullOrEmpty() })
    }

    /** A task that finished while the list was closed is unzipped and cleared (cancelled) before listing. */
    @Test
    fun finishedTasksAreCleared() {
        val finished = queue("f1003", "f1003", "0", start = true)
        val aria = Aria.download(RuntimeEnvironment.getApplication())
        assertTrue(waitFor { aria.getDownloadEntity(finished)?.state == 1 })
        val (a, _) = open()
        assertTrue(a.findViewById<View>(R.id.emptyLayout).isShown)
        assertTrue(waitFor { aria.getDownloadEntity(finished) == null })
        assertTrue(File(unZipPath, "f1003/index.m3u8").isFile)
    }

    /**
     * Edit mode: check marks and the delete bar; taps and 全选/取消全选 count into 删除(n); nothing
     * selected toasts; delete asks first, then cancels the tasks, removes the rows, sends
     * DeleteVideoEvent and shows the empty view.
     */
    @Test
    fun editSelectAndDelete() {
        queue("f1001", "云端之旅", "5400")
        queue("f1002", "海港夜话", "6300")
        val (a, rv) = open()
        val events = _channel.openSubscription()
        val edit = a.findViewById<TextView>(R.id.tvToolbarRight)
        val selectAll = a.findViewById<TextView>(R.id.tvSelectAll)
        val delete = a.findViewById<TextView>(R.id.tvDelete)
        assertEquals(2, rv.adapter!!.itemCount)
        assertFalse(rv.row(0).findViewById<View>(R.id.checkBox).isShown)

        edit.performClick()
        laidOut(a)
        assertEquals("取消", edit.text.toString())
        assertTrue(a.findViewById<View>(R.id.bottomLayout).isShown)
        assertTrue(rv.row(0).findViewById<View>(R.id.checkBox).isShown)
        delete.performClick()
        assertEquals("未选择视频", ShadowToast.getTextOfLatestToast())
        rv.tap(0)
        assertEquals(listOf("全选", "删除(1)"), listOf(selectAll.text.toString(), delete.text.toString()))
        rv.tap(1)
        assertEquals(listOf("取消全选", "删除(2)"), listOf(selectAll.text.toString(), delete.text.toString()))
        selectAll.performClick()
        assertEquals(listOf("全选", "删除"), listOf(selectAll.text.toString(), delete.text.toString()))
        selectAll.performClick()
        assertEquals("删除(2)", delete.text.toString())

        delete.performClick()
        assertTrue(screenTexts(a).contains("确定要删除吗?"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.xpopup_confirm_ok).performClick()
        assertTrue(waitFor { a.findViewById<View>(R.id.emptyLayout).isShown && Aria.download(a).totalTaskList.isNullOrEmpty() })
        assertEquals(0, rv.adapter!!.itemCount)
        assertFalse(edit.isShown)
        assertTrue(events.tryReceive().getOrNull()?.event is DeleteVideoEvent)
    }
}
