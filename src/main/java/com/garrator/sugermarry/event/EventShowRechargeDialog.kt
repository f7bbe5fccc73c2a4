package com.garrator.sugermarry.event

/**
 * The diamond balance is too low for a gift: offer to recharge.
 */
class EventShowRechargeDialog
