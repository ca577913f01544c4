// Stand-in for React Native's ReactNativeHost: gives the ReactInstanceManager of a ReactHost.
package com.facebook.react

class ReactNativeHost(private val reactHost: ReactHost) {
  val reactInstanceManager: ReactInstanceManager
    get() = reactHost.reactInstanceManager
}
