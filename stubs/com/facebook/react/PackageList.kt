// Stand-in for React Native's generated PackageList: the autolinked packages; no native module
// library is linked on the JVM, so the list starts empty for the app to add to.
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = ArrayList()
}
