// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter has no JavaScript
// to reach, so emit logs the event (name and params, tag "RCTDeviceEventEmitter") and keeps nothing.
package com.facebook.react.modules.core

import android.util.Log

class DeviceEventManagerModule private constructor() {
  class RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?) {
      Log.i("RCTDeviceEventEmitter", "$eventName $data")
    }
  }
}
