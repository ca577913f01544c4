// Stand-in for Facebook's SoLoader: on the JVM there is no native library to load, so init loads
// nothing.
package com.facebook.soloader

import android.content.Context

object SoLoader {
  @JvmStatic
  fun init(context: Context, externalSoMapping: ExternalSoMapping?) {
  }
}
