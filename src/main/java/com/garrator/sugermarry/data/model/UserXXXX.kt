/*
 * A user profile record whose properties all have defaults (empty string, zero, empty list or a
 * fresh LoveIntentionX), so it can be built with no arguments. It implements Parcelable by sending
 * the whole object through a parcel as a single Gson JSON string, which CREATOR turns back into a
 * new instance. Any property added to the class is therefore carried automatically, as long as
 * Gson can serialize its type.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Only high, weight and photoPersonalList are non-nullable; every other property can hold null.
 */
data class UserXXXX(
    var addTime: String? = "",
    var age: Int? = 0,
    var animalSign: String? = "",
    var annualIncome: String? = "",
    var birthday: String? = "",
    var buyCarStatus: String? = "",
    var children: String? = "",
    var constellation: String? = "",
    var drink: String? = "",
    var educational: String? = "",
    var high: Int = 0,
    var householdRegister: String? = "",
    var id: Int? = 0,
    var interest: String? = "",
    var introduceOneself: String? = "",
    var invitationCode: String? = "",
    var lifeSituation: String? = "",
    var love: Int? = 0,
    var loveIntention: LoveIntentionX? = LoveIntentionX(),
    var marriageHistory: String? = "",
    var mobile: String? = "",
    var nation: String? = "",
    var occupation: String? = "",
    var offset: Int? = 0,
    var pageCount: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var password: String? = "",
    var photoPersonalList: List<PhotoPersonal> = listOf(),
    var photoUrl: String? = "",
    var purchaseSituation: String? = "",
    var realnameState: Int? = 0,
    var religion: String? = "",
    var returncode: Int? = 0,
    var returninfo: String? = "",
    var returnurl: String? = "",
    var sex: String? = "",
    var signIndStatus: Int? = 0,
    var smoke: String? = "",
    var tattoo: String? = "",
    var unmarried: Int? = 0,
    var userName: String? = "",
    var userState: Int? = 0,
    var userType: Int? = 0,
    var uuid: String? = "",
    var vipType: Int? = 0,
    var weight: Int = 0,
    var workCity: String? = "",
    var workDetails: String? = "",
    var withdrawBalance: String? = "",
    var withdrawCount: String? = "",
    var workProvince: String? = "",
    var state: Int? = 0,
    var pic: String? = "",
    var vipEndTime: String? = ""
) : Parcelable {
    // Parcelled as its JSON, the form UserViewModel stores it in (also serves as MlUser).
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
    // Returns 0 because the parcel holds only one string and no file descriptors.
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<UserXXXX> {
            // Reads back the one string written by writeToParcel, so the two methods must keep the
            // same format.
            override fun createFromParcel(source: Parcel): UserXXXX = Gson().fromJson(source.readString(), UserXXXX::class.java)
            // Called by Parcel when reading typed arrays; it returns null slots that Parcel then
            // fills.
            override fun newArray(size: Int): Array<UserXXXX?> = arrayOfNulls(size)
        }
    }
}
