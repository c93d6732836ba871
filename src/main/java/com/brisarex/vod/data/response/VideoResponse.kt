/*
 * Mutable video record that holds details, key strings and several boolean flags, and that can be
 * passed in a Parcel. Every constructor parameter has a default, so an instance can be built empty
 * and filled in field by field. The parcel layout is eighteen strings, two booleans, an optional
 * Attr, one more boolean and a long. writeToParcel and Creator must keep that order in step.
 */
package com.brisarex.vod.data.response

import android.os.Parcel
import android.os.Parcelable

/**
 * duration starts as "0" rather than empty. The other strings default to empty, and attr defaults
 * to null.
 */
class VideoResponse(
    var url: String = "",
    var path: String = "",
    var avatar: String? = "",
    var id: String? = "",
    var name: String? = "",
    var director: String? = "",
    var actors: String? = "",
    var releasetime: String? = "",
    var expiretime: String? = "",
    var country: String? = "",
    var duration: String? = "0",
    var score: String? = "",
    var `class`: String? = "",
    var intro: String? = "",
    var label: String? = "",
    var keyPath: String? = "",
    var keySrc: String? = "",
    var keyDest: String? = "",
    var showCheckStatus: Boolean = false,
    var check: Boolean = false,
    var attr: Attr? = null,
    var playing: Boolean = false,
    var videoRealExpireTime: Long = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.url)
        parcel.writeString(this.path)
        parcel.writeString(this.avatar)
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.director)
        parcel.writeString(this.actors)
        parcel.writeString(this.releasetime)
        parcel.writeString(this.expiretime)
        parcel.writeString(this.country)
        parcel.writeString(this.duration)
        parcel.writeString(this.score)
        parcel.writeString(this.`class`)
        parcel.writeString(this.intro)
        parcel.writeString(this.label)
        parcel.writeString(this.keyPath)
        parcel.writeString(this.keySrc)
        parcel.writeString(this.keyDest)
        parcel.writeInt(if (this.showCheckStatus) 1 else 0)
        parcel.writeInt(if (this.check) 1 else 0)
        // A nullable object needs a presence flag: 1 followed by the Attr's own fields, or just 0
        // with nothing after it.
        if (this.attr != null) {
            parcel.writeInt(1)
            this.attr!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (this.playing) 1 else 0)
        // The long is written last, so a new field must be added in the same position on both the
        // write side and the read side, or every later read shifts.
        parcel.writeLong(this.videoRealExpireTime)
    }

    class Creator : Parcelable.Creator<VideoResponse> {
        override fun createFromParcel(source: Parcel): VideoResponse {
            // Reads the fields in write order. url and path come back with !! because their
            // properties are non-null. The flag before attr decides whether Attr.CREATOR consumes
            // the next data, and that has to happen before playing is read.
            return VideoResponse(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,//showCheckStatus
                source.readInt() != 0,//check
                if (source.readInt() != 0) Attr.CREATOR.createFromParcel(source) else null,
                source.readInt() != 0,//playing
                source.readLong()//videoRealExpireTime
            )
        }

        override fun newArray(size: Int): Array<VideoResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoResponse> = Creator()
    }
}
