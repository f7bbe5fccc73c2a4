/*
 * Holds one photo record with paging and return-status fields plus a mutable selection flag, and
 * makes it Parcelable so Android can pass it between components. writeToParcel writes the fields
 * in a fixed order and the Parcel constructor reads them back in that same order, so both lists
 * must change together.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable

data class PhotoPersonal(
    val addTime: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoAlbumId: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val title: String? = "",
    val updateTime: String? = "",
    val url: String? = "",
    val useState: Int? = 0,
    val userId: Int? = 0,
    var isChecked:Boolean=false
) :Parcelable {
    /**
     * Nullable Ints go through readValue, so a null written by writeValue comes back as null
     * rather than 0.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean) {
    }

    /**
     * Strings use writeString, which keeps nulls, and numbers use writeValue, which tags each
     * value's type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(addTime)
        dest.writeValue(id)
        dest.writeValue(offset)
        dest.writeValue(pageCount)
        dest.writeValue(pageNo)
        dest.writeValue(pageSize)
        dest.writeValue(photoAlbumId)
        dest.writeValue(returncode)
        dest.writeString(returninfo)
        dest.writeString(returnurl)
        dest.writeString(title)
        dest.writeString(updateTime)
        dest.writeString(url)
        dest.writeValue(useState)
        dest.writeValue(userId)
        // isChecked is written last, so it must stay the last value read in the constructor.
        dest.writeValue(isChecked)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoPersonal> = object : Parcelable.Creator<PhotoPersonal> {
            override fun createFromParcel(source: Parcel): PhotoPersonal {
                return PhotoPersonal(source)
            }

            // Returns an all-null array of the requested size for Android to fill.
            override fun newArray(size: Int): Array<PhotoPersonal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
