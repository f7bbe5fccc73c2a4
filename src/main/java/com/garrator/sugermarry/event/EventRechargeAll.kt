package com.garrator.sugermarry.event

/**
 * The member chose to recharge: the visible post list opens the recharge page.
 */
class EventRechargeAll
