package com.garrator.sugermarry.data.model

/**
 * A gift of the shop (getSystemGiftList: id, price in diamonds, vipGrade = its name, url = its
 * picture): the shop item record VipShopEntity, which is Parcelable for the gift pages.
 */
typealias SystemGiftList = VipShopEntity
