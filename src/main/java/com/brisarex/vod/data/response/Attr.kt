/*
 * Three-string value that Android can pass between components through a Parcel. Its fields are
 * written and read in the same fixed order.
 */
package com.brisarex.vod.data.response

import android.os.Parcel
import android.os.Parcelable

class Attr (
    val opening: String,
    val ending: String,
    val videoexpiretime: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(opening)
        parcel.writeString(ending)
        parcel.writeString(videoexpiretime)
    }

    companion object CREATOR : Parcelable.Creator<Attr> {
        override fun createFromParcel(parcel: Parcel): Attr {
            // Reads must follow the write order above, and readString()!! throws if a slot held
            // null.
            return Attr(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Attr?> {
            return arrayOfNulls(size)
        }
    }
}
