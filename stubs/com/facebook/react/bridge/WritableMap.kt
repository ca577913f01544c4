// Stand-in for React Native's WritableMap: a map of values to hand to JavaScript.
package com.facebook.react.bridge

interface WritableMap {
  fun putString(key: String, value: String?)
}
