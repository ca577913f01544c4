// Stand-in for React Native's ReactInstanceManager: creates the React context later on the main
// thread (there is no JavaScript bundle to load) and tells the registered listeners.
package com.facebook.react

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactContext
import java.util.concurrent.CopyOnWriteArrayList

class ReactInstanceManager(private val context: Context) {
  private val listeners = CopyOnWriteArrayList<ReactInstanceEventListener>()
  private var creating = false

  var currentReactContext: ReactContext? = null
    private set

  fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners.add(listener)
  }

  fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners.remove(listener)
  }

  fun hasStartedCreatingInitialContext(): Boolean = creating

  fun createReactContextInBackground() {
    creating = true
    Handler(Looper.getMainLooper()).post {
      val reactContext = ReactContext(context)
      currentReactContext = reactContext
      listeners.forEach { it.onReactContextInitialized(reactContext) }
    }
  }
}
