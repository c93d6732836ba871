/*
 * Checks that response beans survive a Parcel round trip. Each bean is written, read back with its
 * own class loader, and compared by class and by toJson output, so a field lost or misordered
 * while parcelling shows up as a JSON difference.
 */
package com.brisarex.vod.base

import android.os.Parcel
import android.os.Parcelable
import com.brisarex.vod.data.response.Attr
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.SummaryBean
import com.brisarex.vod.data.response.VideoOrderResponse
import com.brisarex.vod.data.response.VideoResponse
import com.garvefen.base.ext.toJson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    private fun roundTrip(bean: Parcelable): Parcelable {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(bean, 0)
            // The position is rewound to 0 so the read starts at the data just written; recycle in
            // finally returns the parcel even when the read fails.
            parcel.setDataPosition(0)
            return parcel.readParcelable(bean.javaClass.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun beansComeBackWhole() {
        // A null name and defaulted arguments are included so nullable and default fields are
        // parcelled too.
        val attr = Attr("00:10", "01:20", "3600")
        val summary = SummaryBean("1", "Film", "90", "9.1", "drama", "c.png", "5", "https://v.example/1", 7L)
        listOf(
            VideoResponse("u.m3u8", "/p", name = null, duration = "90", attr = attr, check = true, playing = true, videoRealExpireTime = 42L),
            VideoResponse("u.m3u8", "/p", showCheckStatus = true, keySrc = "k"),
            VideoOrderResponse("138", summary, "F1", "https://v.example/z", "t", true, false, true, "2024-03-01", 2),
            summary,
            BannerResponse(1L, 2, "https://b.example/1.png"),
            attr,
        ).forEach {
            val copy = roundTrip(it)
            assertEquals(it.javaClass, copy.javaClass)
            // Comparing JSON avoids relying on the beans' equals.
            assertEquals(it.toJson(), copy.toJson())
        }
    }
}
