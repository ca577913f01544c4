// Stand-in for React Native's ReactHost: keeps the app's packages and the instance manager that
// creates the React context.
package com.facebook.react

import android.content.Context

class ReactHost(context: Context, val packages: List<ReactPackage>) {
  val reactInstanceManager = ReactInstanceManager(context.applicationContext)
}
