package com.garrator.sugermarry.event

/**
 * Posted sticky on the activity bus after a sign-in: the push alias is to be set to the member's id.
 */
class EventSetAlias
