// Stand-in for React Native's Arguments: createMap() gives a working WritableMap (kept in order).
package com.facebook.react.bridge

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = JavaOnlyMap()

  private class JavaOnlyMap : LinkedHashMap<String, Any?>(), WritableMap {
    override fun putString(key: String, value: String?) {
      put(key, value)
    }
  }
}
