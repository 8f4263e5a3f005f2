package com.torberix.musicdownloader.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One online search result: its title, its duration in ms and the page url that the extractor
 * resolves to an audio stream.
 */
class AudioExtract(
    @JvmField var title: String?,
    @JvmField var duration: Long,
    @JvmField var urlVideo: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readLong(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeLong(duration)
        parcel.writeString(urlVideo)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AudioExtract> {
        override fun createFromParcel(parcel: Parcel): AudioExtract = AudioExtract(parcel)

        override fun newArray(size: Int): Array<AudioExtract?> = arrayOfNulls(size)
    }
}
