/*
 * Declares the callbacks for a successful sign-in and a successful sign-up.
 */
package com.garrator.basic

interface ISignCallback {
    fun onSignInSuccess()
    fun onSignUpSuccess()
}
