/*
 * Gson model of a video order that embeds a SummaryBean and can be passed in a Parcel. Phone,
 * summary, Flight, URL and time are filled from JSON. The check, isDownload, showDate, date and
 * videoCount fields are extra state that travels with the order when it is parcelled.
 */
package com.brisarex.vod.data.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VideoOrderResponse(
    val Phone: String,
    @SerializedName("Summary") val summary: SummaryBean,
    val Flight: String,
    val URL: String,
    @SerializedName("Time") val time: String,
    var check: Boolean = false,
    var isDownload: Boolean = false,
    var showDate: Boolean = false,
    var date: String,
    var videoCount: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.Phone)
        // The summary is written inline with no presence flag, so Creator reads it back with
        // SummaryBean.CREATOR directly after Phone.
        this.summary.writeToParcel(parcel, 0)
        parcel.writeString(this.Flight)
        parcel.writeString(this.URL)
        parcel.writeString(this.time)
        // Booleans go in as 1 or 0 and come back as != 0, so check = true writes 1 and reads back
        // as true.
        parcel.writeInt(if (this.check) 1 else 0)
        parcel.writeInt(if (this.isDownload) 1 else 0)
        parcel.writeInt(if (this.showDate) 1 else 0)
        parcel.writeString(this.date)
        parcel.writeInt(this.videoCount)
    }

    class Creator : Parcelable.Creator<VideoOrderResponse> {
        override fun createFromParcel(source: Parcel): VideoOrderResponse {
            // Reads the fields in write order: Phone, summary, Flight, URL, time, three booleans,
            // date, and then videoCount.
            return VideoOrderResponse(
                source.readString()!!,
                SummaryBean.CREATOR.createFromParcel(source),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0, //check
                source.readInt() != 0,//isDownload
                source.readInt() != 0,//showDate
                source.readString()!!,//date
                source.readInt() //videoCount
            )
        }

        override fun newArray(size: Int): Array<VideoOrderResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoOrderResponse> = Creator()
    }
}
