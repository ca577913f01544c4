// Stand-in for React Native's ReactHost: keeps the app's packages and, once started, creates the
// React context later on the main thread (there is no JavaScript bundle to load) and tells the
// registered listeners.
package com.facebook.react

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactContext
import java.util.concurrent.CopyOnWriteArrayList

class ReactHost(context: Context, val packages: List<ReactPackage>) {
  private val context = context.applicationContext
  private val listeners = CopyOnWriteArrayList<ReactInstanceEventListener>()
  private var started = false

  var currentReactContext: ReactContext? = null
    private set

  fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners.add(listener)
  }

  fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners.remove(listener)
  }

  /** Starts creating the React context once; later calls change nothing. */
  fun start() {
    if (started) return
    started = true
    Handler(Looper.getMainLooper()).post {
      val reactContext = ReactContext(context)
      currentReactContext = reactContext
      listeners.forEach { it.onReactContextInitialized(reactContext) }
    }
  }
}
