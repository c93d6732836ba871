/*
 * Gson model of a video summary that can also be passed in a Parcel. Fields without a
 * SerializedName, such as Score, ClickRate, URL and Time, use their own property names as JSON
 * keys. VideoOrderResponse writes and reads this same parcel layout inline inside its own, so any
 * change here changes that layout too.
 */
package com.brisarex.vod.data.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SummaryBean(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("Duration") val duration: String,
    val Score: String,
    @SerializedName("Class") val `class`: String,
    @SerializedName("Cover") val cover: String,
    val ClickRate: String,
    val URL: String,
    val Time: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes eight strings and then the long Time. Creator reads them back in exactly this order,
     * so reordering or adding a field here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.duration)
        parcel.writeString(this.Score)
        parcel.writeString(this.`class`)
        parcel.writeString(this.cover)
        parcel.writeString(this.ClickRate)
        parcel.writeString(this.URL)
        parcel.writeLong(this.Time)
    }

    class Creator : Parcelable.Creator<SummaryBean> {
        override fun createFromParcel(source: Parcel): SummaryBean {
            return SummaryBean(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readLong()
            )
        }

        override fun newArray(size: Int): Array<SummaryBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android looks up this static field by name when unparcelling, and JvmField exposes it as
         * a plain Java static.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SummaryBean> = Creator()
    }
}
