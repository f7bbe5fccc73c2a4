package com.garrator.sugermarry.event

/**
 * The number of unread messages changed (system notifications and chats).
 */
class EventMessageCount(val messageCount: Int)
