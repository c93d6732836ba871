/*
 * Checks small helpers under Robolectric. Spannable builders are read back through spans. Duration
 * formatters and measureExt are checked against worked values, and shortName's truncation is
 * checked too. hasCellularTransport is checked with no network capabilities, and
 * FileUtil.getDuration on temporary m3u8 playlists.
 */
package com.brisarex.vod.base

import android.graphics.Color
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.net.ConnectivityManager
import android.view.View.MeasureSpec
import com.brisarex.vod.ui.video.FileNameHelper
import com.brisarex.vod.util.FileUtil
import com.garvefen.base.ext.hasCellularTransport
import com.garvefen.base.ext.hourMinuteSecond
import com.garvefen.base.ext.measureExt
import com.garvefen.base.ext.pairColorSize
import com.garvefen.base.ext.shortName
import com.garvefen.base.ext.tripleColorSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Ext.kt's span, time, measure, name and network helpers, and FileUtil's time and playlist duration. */
@RunWith(RobolectricTestRunner::class)
class ExtTest {

    /**
     * Every span is written as "start-end color N" or "start-end size N" and the list sorted, so
     * the order spans were attached does not matter; any span that is not a colour span is cast as
     * a size span.
     */
    private fun spans(s: Spanned) = s.getSpans(0, s.length, Any::class.java).map {
        "${s.getSpanStart(it)}-${s.getSpanEnd(it)} " +
            if (it is ForegroundColorSpan) "color ${it.foregroundColor}" else "size ${(it as AbsoluteSizeSpan).size}"
    }.sorted()

    @Test
    fun spansColourAndSizeEachPart() {
        // Each Triple is text, colour, size; the number 12 becomes text covering 0-2 and "km"
        // covers 2-4.
        val pair = pairColorSize(Triple(12, Color.RED, 30), Triple("km", Color.BLUE, 20))
        assertEquals("12km", pair.toString())
        assertEquals(listOf("0-2 color ${Color.RED}", "0-2 size 30", "2-4 color ${Color.BLUE}", "2-4 size 20"), spans(pair))
        val triple = tripleColorSize(Triple("a", 1, 10), Triple(34, 2, 20), Triple("xyz", 3, 30))
        assertEquals("a34xyz", triple.toString())
        assertEquals(
            listOf("0-1 color 1", "0-1 size 10", "1-3 color 2", "1-3 size 20", "3-6 color 3", "3-6 size 30"),
            spans(triple)
        )
    }

    @Test
    fun timesMeasuresAndShortNames() {
        // 3725 s is 1 h 2 min 5 s, with zero-padded hours; under an hour only minutes and seconds
        // show, minutes space-padded: 125 gives " 2:05".
        assertEquals(listOf("01:02:05", " 2:05", " 0:59"), listOf(3725, 125, 59).map { it.hourMinuteSecond() })
        // 3723000 ms is 1:02:03; 25 hours shows as 01:00:00, so hours wrap at 24.
        assertEquals("01:02:03", FileUtil.getTime(3723000L))
        assertEquals("01:00:00", FileUtil.getTime(25 * 3600 * 1000L))
        // With default 200: EXACTLY 150 gives 150, AT_MOST 150 caps to 150, AT_MOST 300 gives the
        // default 200, and UNSPECIFIED gives 200.
        assertEquals(
            listOf(150, 150, 200, 200),
            listOf(
                MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            ).map { measureExt(it, 200) }
        )
        // null and empty give ""; ten characters stay whole, and longer text is cut to ten with
        // "..." added.
        assertEquals(listOf("", "", "abcdefghij", "abcdefghij..."), listOf(null, "", "abcdefghij", "abcdefghijkl").map { it.shortName() })
    }

    @Test
    fun cellularTransportIsUnknownWithoutCapabilities() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With the active network's capabilities set to null, the helper answers null rather than
        // true or false.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        assertNull(app.hasCellularTransport())
    }

    @Test
    fun playlistDurationSumsItsSegments() {
        val playlist = File.createTempFile("video", ".m3u8")
        // The segments last 10.0 + 5.5 = 15.5 s, so 15500 ms; the second playlist, lacking the
        // target-duration and end-list tags, gives 0, and so does a deleted file.
        playlist.writeText("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:5.5,\nb.ts\n#EXT-X-ENDLIST\n")
        assertEquals(15500L, FileUtil.getDuration(playlist.toURI().toString()))
        playlist.writeText("#EXTM3U\n#EXTINF:10.0,title\na.ts\n")
        assertEquals(0L, FileUtil.getDuration(playlist.toURI().toString()))
        playlist.delete()
        assertEquals(0L, FileUtil.getDuration(playlist.toURI().toString()))
        // A file name is asked of http and https URLs only; anything else has none.
        assertNull(FileNameHelper().getFileName(playlist.name))
    }
}
