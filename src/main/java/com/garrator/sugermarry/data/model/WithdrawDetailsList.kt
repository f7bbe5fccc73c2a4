/*
 * Holds one withdrawal record and lets Android pass it between components as a Parcel. The
 * secondary constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR rebuilds objects through that constructor, so the two field orders must change together.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable

data class WithdrawDetailsList(
        val userId: Int? = 0,
        val state: Int? = 0,
        val withdrawPrice: String? = "",
        val withdrawWay: String? = "",
        val addTime: String? = "",
        val withdrawAccount: String? = "",
        val outNo: String? = "",
        val thirdNo: String? = ""
) : Parcelable {
    /**
     * Reads the two Int? fields with readValue and then the six strings, matching the write order.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeValue keeps a null userId or state apart from 0, which writeInt could not do.
        writeValue(userId)
        writeValue(state)
        writeString(withdrawPrice)
        writeString(withdrawWay)
        writeString(addTime)
        writeString(withdrawAccount)
        writeString(outNo)
        writeString(thirdNo)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawDetailsList> = object : Parcelable.Creator<WithdrawDetailsList> {
            override fun createFromParcel(source: Parcel): WithdrawDetailsList = WithdrawDetailsList(source)
            override fun newArray(size: Int): Array<WithdrawDetailsList?> = arrayOfNulls(size)
        }
    }
}
