package com.garrator.sugermarry.data.model

/**
 * A system notification (getSystemNotificationList: addTime, content, and what tapping it opens,
 * showType with showUserId): the notification record MessagePageSystemNotification.
 */
typealias SystemNotificationList = MessagePageSystemNotification
