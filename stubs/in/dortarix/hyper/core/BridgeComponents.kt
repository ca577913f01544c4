// Stand-in for the payments SDK core's BridgeComponents (the SDK is not served by any registry here):
// what the SDK's web view host hands a bridge: context, current activity (null when none), tracker,
// callback invoker (runs a JavaScript callback with a result) and fragment hooks (starts activities).
package `in`.dortarix.hyper.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class BridgeComponents(
    val context: Context,
    val activity: Activity?,
    val trackerInterface: TrackerInterface,
    val callbackInvoker: CallbackInvoker,
    val fragmentHooks: FragmentHooks
)

interface TrackerInterface {
    fun trackLifecycle(category: String, level: String, subCategory: String, label: String, value: String)
    fun trackAndLogException(tag: String, category: String, subCategory: String, label: String, description: String, e: Throwable)
}

fun interface CallbackInvoker {
    fun invokeCallbackInDUIWebview(callback: String?, result: String?)
}

fun interface FragmentHooks {
    fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?)
}
