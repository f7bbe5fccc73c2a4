package com.garrator.sugermarry.event

/**
 * A member without membership tried something only members may do in chat: offer membership.
 */
class EventVIP
