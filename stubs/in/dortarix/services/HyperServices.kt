// Stand-in for the payments SDK core's HyperServices (the SDK and its payment engine are not served by
// any registry here). A payment service that never reports a payment as done: it keeps its callback,
// answers initiate with initiate_result and process with a process_result that is not a success.
// What it cannot do (fetch its tenant's config, hand results to a payment page) it logs.
package `in`.dortarix.services

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import org.json.JSONObject

class HyperServices(context: Context, tenantParams: TenantParams, clientId: String) {
    private var callback: HyperPaymentsCallback? = null
    private var initialised = false

    init {
        // The SDK would load its release config and send its logs to these; the stand-in fetches nothing.
        Log.i(TAG, "client $clientId, tenant ${tenantParams.getTenant()}, config ${tenantParams.getBootLoaderEndpoint()}, logs ${tenantParams.getLogsEndPoint()}")
    }

    constructor(activity: FragmentActivity, container: ViewGroup?, tenantParams: TenantParams, clientId: String) :
        this(activity as Context, tenantParams, clientId)

    fun initiate(activity: FragmentActivity, container: ViewGroup, params: JSONObject, callback: HyperPaymentsCallback) {
        initiate(activity, params, callback)
    }

    fun initiate(activity: FragmentActivity, params: JSONObject, callback: HyperPaymentsCallback) {
        initiate(params, callback)
    }

    fun initiate(params: JSONObject, callback: HyperPaymentsCallback) {
        this.callback = callback
        initialised = true
        callback.onEvent(result("initiate_result", params).put("error", false))
    }

    fun process(activity: FragmentActivity, payload: JSONObject) {
        process(payload)
    }

    fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) {
        process(activity, payload)
    }

    /** No payment engine here: every process ends at once, unpaid. Before initiate nothing answers. */
    fun process(payload: JSONObject) {
        val callback = callback
        if (!initialised || callback == null) {
            Log.w(TAG, "process before initiate: ignored")
            return
        }
        callback.onEvent(result("process_result", payload).put("error", true)
            .put("errorMessage", "no payment engine in this build; nothing was charged"))
    }

    /** Nothing of the SDK's is on screen (it draws no payment page), so it never takes a back press. */
    fun onBackPressed(): Boolean = false

    fun terminate(payload: JSONObject) {
        Log.i(TAG, "terminate $payload")
        terminate()
    }

    fun terminate() {
        initialised = false
        callback = null
    }

    fun isInitialised(): Boolean = initialised

    /** No payment page runs in an activity here, so there is none to move. */
    fun resetActivity(activity: FragmentActivity) {
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "activity result $requestCode/$resultCode ${data?.extras?.keySet()?.toList()}: no payment page to take it")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(TAG, "permission result $requestCode ${permissions.toList()} ${grantResults.toList()}: no payment page to take it")
    }

    fun setActivityLaunchDelegate(delegate: ActivityLaunchDelegate) {
        Log.i(TAG, "activity launch delegate set")
    }

    fun setIntentSenderDelegate(delegate: IntentSenderDelegate) {
        Log.i(TAG, "intent sender delegate set")
    }

    fun setRequestPermissionDelegate(delegate: RequestPermissionDelegate) {
        Log.i(TAG, "request permission delegate set")
    }

    // An answer names the request it answers; a process_result's status is never a success.
    private fun result(event: String, request: JSONObject): JSONObject {
        val answer = JSONObject().put("event", event)
            .put("requestId", request.optString("requestId"))
            .put("service", request.optString("service"))
        val action = request.optJSONObject("payload")?.optString("action") ?: ""
        if (event == "process_result") answer.put("payload", JSONObject().put("action", action).put("status", "failure"))
        return answer
    }

    companion object {
        private const val TAG = "HyperServices"
        private const val VERSION = "0.0.0-stand-in"

        /** Would download the tenant's assets for the next initiate; this stand-in downloads nothing. */
        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject, tenantParams: TenantParams) {
            Log.i(TAG, "preFetch ${payload.optString("service")} for ${context.packageName}: tenant ${tenantParams.getTenant()}, config ${tenantParams.getBootLoaderEndpoint()}, nothing downloaded")
        }

        /** Versions of what is installed: the SDK only, no downloaded packages. */
        @JvmStatic
        fun getVersions(context: Context): JSONObject =
            JSONObject().put("sdkVersion", VERSION).put("packageName", context.packageName)
    }
}
