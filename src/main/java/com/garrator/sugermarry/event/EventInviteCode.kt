package com.garrator.sugermarry.event

/**
 * Posted sticky on the activity bus when the app is opened by an invite link: the inviter's code and
 * the activity (campaign) code, both filled into registration.
 */
class EventInviteCode(val inviteCode: String?, val activity: String?)
