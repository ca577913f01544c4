// Stand-in for React Native's ReactApplication: the application that owns the ReactHost; its
// ReactNativeHost leads to the host's ReactInstanceManager.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost

  val reactNativeHost: ReactNativeHost
    get() = ReactNativeHost(reactHost)
}
