package com.garrator.sugermarry.data.model

/**
 * A gift row of a member's gift details (getGiftList / getGiftDetails): the same record as
 * MyGiftUserList (giftUrl, giftName, singleGiftCount, and the member who sent or got it).
 */
typealias GiftList = MyGiftUserList
