/*
 * Groups the data for a user's home page: counts of dynamics, gifts and liked users, gift
 * relations, photos, and the user's related profile objects.
 */
package com.garrator.sugermarry.data.model

/**
 * A no-argument call gives zero counts, empty lists and default-constructed nested objects instead
 * of nulls.
 */
data class ResponseUserHomeData(
        val dynamicTotalCount: Int? = 0,
        val gifTotalCount: Int? = 0,
        val likeUserTotalCount: Int? = 0,
        val mlGiftRelevanceVoList: List<ResponseUserHomeDataGiftList>? = listOf(),
        val mlLoveIntention: MlLoveIntention? = MlLoveIntention(),
        val mlRealName: MlRealName? = MlRealName(),
        val mlSoulUserList: List<Any>? = listOf(),
        val mlUser: MlUser? = MlUser(),
        val newDynamicMsg: NewDynamicMsg? = NewDynamicMsg(),
        val photoList: List<Photo>? = listOf()
)
