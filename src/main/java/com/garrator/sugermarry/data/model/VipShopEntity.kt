/*
 * Holds a VIP item's fields and passes it between components as a Parcelable by writing the whole
 * object as one JSON string and rebuilding it with Gson. Every constructor parameter has a
 * default, so the class also gets a no-argument constructor.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * ---------------------------------------------------------------------------------------------------
 *
 * 文件名称: VipShopEntity
 * 功    能: VIP 商品实体
 *
 * ---------------------------------------------------------------------------------------------------
 */
data class VipShopEntity(
    val addTime: String? = "",
    val doneeId: Int?=0,
    val dynamicId: Int?=0,
    var id: Int?=0,
    val offset: Int?=0,
    val pageCount: Int?=0,
    val pageNo: Int?=0,
    val pageSize: Int?=0,
    var price: Int?=0,
    val returncode: Int?=0,
    val returninfo: String?="",
    val returnurl: String?="",
    val type: Int?=0,
    val updateUserId: Int?=0,
    val url: String?="",
    val useTime: Int?=0,
    var vipGrade: String? = "",
) : Parcelable {
    // Parcelled as its JSON (also serves as SystemGiftList, passed to the gift pages).
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
    /**
     * Returns 0 because the parcel holds only one string and no file descriptors.
     */
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<VipShopEntity> {
            // Reads back the one string that writeToParcel wrote, so both sides must keep that
            // single-string layout. Gson matches JSON keys to property names.
            override fun createFromParcel(source: Parcel): VipShopEntity = Gson().fromJson(source.readString(), VipShopEntity::class.java)
            // Slots start as null until the framework fills them.
            override fun newArray(size: Int): Array<VipShopEntity?> = arrayOfNulls(size)
        }
    }
}
