/*
 * Holds the fields of a third-party login response and lets Android pass it between components as
 * a Parcel. writeToParcel flattens the fields in one fixed order. The Parcel constructor reads
 * them back in that same order, and CREATOR calls that constructor to rebuild an instance. Any
 * field added or moved must change both places in step.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable

data class ResponseThirdLogin(
    val accessToken: String? = "",
    val addTime: String? = "",
    val avatar: String? = "",
    var code: String? = "",
    val expiredTime: String? = "",
    val id: Int? = 0,
    var mobile: String? = "",
    val nickname: String? = "",
    val offset: Int? = 0,
    val openType: String? = "",
    val openid: String? = "",
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val token: String? = "",
    val userId: Int? = 0
) : Parcelable {
    /**
     * Reads strings with readString and Int? fields with readValue, mirroring writeToParcel one
     * for one. If two lines here are swapped, every later field gets the wrong value or the cast
     * fails.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(addTime)
        dest.writeString(avatar)
        dest.writeString(code)
        dest.writeString(expiredTime)
        // writeValue is used instead of writeInt so that a null id stays null after the round
        // trip. The matching readValue cast to Int? restores it.
        dest.writeValue(id)
        dest.writeString(mobile)
        dest.writeString(nickname)
        dest.writeValue(offset)
        dest.writeString(openType)
        dest.writeString(openid)
        dest.writeValue(pageCount)
        dest.writeValue(pageNo)
        dest.writeValue(pageSize)
        dest.writeValue(returncode)
        dest.writeString(returninfo)
        dest.writeString(returnurl)
        dest.writeString(token)
        dest.writeValue(userId)
    }

    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseThirdLogin> = object : Parcelable.Creator<ResponseThirdLogin> {
            override fun createFromParcel(source: Parcel): ResponseThirdLogin {
                return ResponseThirdLogin(source)
            }

            override fun newArray(size: Int): Array<ResponseThirdLogin?> {
                // Returns an array of nulls of the requested size for the framework to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
