/*
 * Plain mutable record of device and app details, with the device type defaulting to ANDROID.
 */
package com.garrator.core.models

data class DeviceInfo(
  var deviceId: String,
  var osVersion: String,
  var appVersion: Int,
  var appVersionName: String?,
  var deviceModel: String,
  var deviceType: String = "ANDROID"
) {
}
