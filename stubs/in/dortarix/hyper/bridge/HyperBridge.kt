// Stand-in for the payments SDK core's HyperBridge (the SDK is not served by any registry here):
// the base of a JavaScript bridge in the SDK's web view, holding what its host gave it.
package `in`.dortarix.hyper.bridge

import android.content.Intent
import `in`.dortarix.hyper.core.BridgeComponents

abstract class HyperBridge(val bridgeComponents: BridgeComponents) {
    /** Name the bridge is known by in tracking: its class name. */
    val interfaceName: String get() = javaClass.simpleName

    open fun terminate() {}

    /** True when the bridge handled the result. */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
