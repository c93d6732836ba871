/*
 * Banner record that serves both as a Room table row keyed by id and as a Parcelable. Only the
 * three constructor fields are stored or parceled.
 */
package com.brisarex.vod.data.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "banner_respnose")
data class BannerResponse(
    @PrimaryKey val id: Long,
    val Priority: Int,
    val URL: String
) : Parcelable {

    /**
     * Room does not store this field and it is not parceled. Being outside the constructor, it is
     * also ignored by equals and hashCode, and it is -1 again after unparceling.
     */
    @Ignore var indexInSortResponse: Int = -1

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(Priority)
        parcel.writeString(URL)
    }

    companion object CREATOR : Parcelable.Creator<BannerResponse> {
        override fun createFromParcel(parcel: Parcel): BannerResponse {
            return BannerResponse(parcel.readLong(), parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BannerResponse?> {
            return arrayOfNulls(size)
        }
    }
}
