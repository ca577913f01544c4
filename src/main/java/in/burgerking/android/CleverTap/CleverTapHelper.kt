/*
 * Static helpers that Java can call. One registers a CleverTap notification channel group and a
 * maximum-importance channel inside it. The other turns a nullable Kotlin map into a React Native
 * WritableMap whose values are all strings.
 */
package `in`.burgerking.android.CleverTap

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object CleverTapHelper {

  private const val TAG = "CleverTapUtils"

  @JvmStatic
  fun createNotificationChannel(context: Context, channelId: String, channelName: String, groupId: String, groupName: String) {
    // Notification channels exist only from API 26, so below that the method does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CleverTapAPI.createNotificationChannelGroup(context, groupId, groupName)
      CleverTapAPI.createNotificationChannel(
        context,
        channelId,
        channelName,
        "This is Burger King notification channel.",
        NotificationManager.IMPORTANCE_MAX,
        groupId,
        true
      )
    }
  }

  @JvmStatic
  fun getWritableMapFromMap(map: Map<String, Any?>?): WritableMap {
    // A null map yields an empty JSONObject and therefore an empty WritableMap.
    val jsonObject = map?.let { JSONObject(it) } ?: JSONObject()
    val writableMap = Arguments.createMap()

    val keys = jsonObject.keys()
    while (keys.hasNext()) {
      var key: String? = null
      var value: String? = null
      try {
        key = keys.next()
        // Each value is stored as its toString text, so a number 5 becomes "5". A failure on one
        // key is logged, and that key is skipped while the loop moves on.
        value = jsonObject.get(key).toString()
      } catch (t: Throwable) {
        Log.e(TAG, t.localizedMessage ?: "Error parsing map")
      }
      if (key != null && value != null) {
        writableMap.putString(key, value)
      }
    }
    return writableMap
  }
}
