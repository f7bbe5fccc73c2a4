package com.garrator.sugermarry.event

/**
 * The member confirmed the upgrade: the Gold page goes on to payment.
 */
class EventConfirmOpenUpgrade
