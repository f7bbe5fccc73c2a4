package com.garrator.sugermarry.event

/**
 * A Gold member asks to upgrade: the membership's days (day, surplusDay) from getVIPTimeShow, shown
 * in the confirmation before the upgrade is paid.
 */
class EventOpenUpgrade(val day: Int, val surplusDay: Int)
