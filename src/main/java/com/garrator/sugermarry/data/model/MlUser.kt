package com.garrator.sugermarry.data.model

/**
 * The member on a homepage (ResponseUserHomeData.mlUser): the user record UserXXXX, which is
 * Parcelable for the small-file and basic-information pages.
 */
typealias MlUser = UserXXXX
