package com.garrator.sugermarry.event

/**
 * Asks the main page to show its fourth tab (Me).
 */
class EventJumpFourthTab
