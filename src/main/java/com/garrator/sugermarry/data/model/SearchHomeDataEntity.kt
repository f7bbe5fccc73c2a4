/*
 * Carries the home search filters (height, age, income, nation, religion, work city) along with
 * paging, a user ID and uuid, and packs them into a Parcel so they can pass between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in one shared order.
 */
package com.garrator.sugermarry.data.model

import android.os.Parcel
import android.os.Parcelable

data class SearchHomeDataEntity(
        var high: String? = "",//身高上限
        var highAge: Int? = 0,//年龄上限
        var id: Int? = 0,//option  用户ID.
        var lowAge: Int? = 0,//最小年龄
        var annualIncome: String? = "",//option
        var lowHigh: String? = "",//身高下限
        var nation: String? = "",//:汉,       option
        var pageNo: Int? = 0,//第几页
        var pageSize: Int? = 0,//每页条数
        var religion: String? = "",//宗教信仰
        var workCity: String? = "",//(长沙/芙蓉/):工作城市
        var uuid: String? = ""
) : Parcelable {
        /**
         * Rebuilds the object by reading the fields in exactly the order writeToParcel wrote them;
         * reading any slot out of order would shift every later value into the wrong field.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString()
        )

        /**
         * Nullable Ints go through writeValue so a null highAge, id, lowAge, pageNo or pageSize
         * comes back as null rather than 0; strings use writeString, which also keeps null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                dest.writeString(high)
                dest.writeValue(highAge)
                dest.writeValue(id)
                dest.writeValue(lowAge)
                dest.writeString(annualIncome)
                dest.writeString(lowHigh)
                dest.writeString(nation)
                dest.writeValue(pageNo)
                dest.writeValue(pageSize)
                dest.writeString(religion)
                dest.writeString(workCity)
                dest.writeString(uuid)
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SearchHomeDataEntity> = object : Parcelable.Creator<SearchHomeDataEntity> {
                        override fun createFromParcel(source: Parcel): SearchHomeDataEntity = SearchHomeDataEntity(source)
                        override fun newArray(size: Int): Array<SearchHomeDataEntity?> = arrayOfNulls(size)
                }
        }
}
