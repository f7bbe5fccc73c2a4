/*
 * Holds one bag item, with its product, paging and return-status fields, and lets it be passed
 * between Android components as a Parcelable. writeToParcel puts the fields into a Parcel in
 * constructor order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * entry point the platform uses to rebuild instances. Only id, productId and productName can be
 * reassigned after construction.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable

data class BagList(
    val addTime: String? = "",
    var id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    var productId: Int? = 0,
    var productName: String? = "",
    val productNum: Int? = 0,
    val productUrl: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val userId: Int? = 0
) : Parcelable {
    /**
     * Each read must match the write order in writeToParcel exactly (addTime first, then id, and
     * so on). Any mismatch shifts values into the wrong properties or breaks the casts.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?
    )

    /**
     * Int? fields go through writeValue, which records a type marker, so a null id or productId
     * comes back as null rather than zero.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(addTime)
        dest.writeValue(id)
        dest.writeValue(offset)
        dest.writeValue(pageCount)
        dest.writeValue(pageNo)
        dest.writeValue(pageSize)
        dest.writeValue(productId)
        dest.writeString(productName)
        dest.writeValue(productNum)
        dest.writeString(productUrl)
        dest.writeValue(returncode)
        dest.writeString(returninfo)
        dest.writeString(returnurl)
        dest.writeValue(userId)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BagList> = object : Parcelable.Creator<BagList> {
            override fun createFromParcel(source: Parcel): BagList {
                return BagList(source)
            }

            // Returns empty slots for the caller to fill.
            override fun newArray(size: Int): Array<BagList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
