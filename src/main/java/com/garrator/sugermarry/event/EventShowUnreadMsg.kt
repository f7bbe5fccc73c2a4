package com.garrator.sugermarry.event

/**
 * New likes or comments on the member's posts: the posts tab shows its unread mark.
 */
class EventShowUnreadMsg
