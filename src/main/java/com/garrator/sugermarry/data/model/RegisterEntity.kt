package com.garrator.sugermarry.data.model

/**
 * Request body of createUser (mobile, invitationCode): the user record UserXXXX, as
 * CompleteInfoFragment sends it.
 */
typealias RegisterEntity = UserXXXX
