/*
 * Declares the launcher callbacks for a first entry and a finished launch.
 */
package com.garrator.basic

interface ILauncherCallback {
    fun isFirstEntry()

    fun onLauncherFinish()
}
