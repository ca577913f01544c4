// Stand-in for React Native's DefaultNewArchitectureEntryPoint: load() loads no native code here;
// it only turns on the New Architecture flag that the activity delegate is given.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  var fabricEnabled: Boolean = false
    private set

  @JvmStatic
  fun load() {
    fabricEnabled = true
  }
}
