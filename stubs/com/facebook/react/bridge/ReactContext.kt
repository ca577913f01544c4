// Stand-in for React Native's ReactContext: the app's context once React is up; it hands out the
// JavaScript modules (here plain objects, as there is no JavaScript to reach).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

open class ReactContext(base: Context) : ContextWrapper(base) {
  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.getDeclaredConstructor().newInstance()
}
