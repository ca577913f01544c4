// Stand-in for the payments SDK core's HyperPaymentsCallback (the SDK is not served by any registry
// here): where the SDK sends its events.
package `in`.dortarix.hypersdk.ui

import org.json.JSONObject

interface HyperPaymentsCallback {
    fun onEvent(data: JSONObject)
}
