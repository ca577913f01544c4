package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONObject

/**
 *
 * Run (bootstrap) Hyper Services. [HyperServices] for further reference
 * This is a wrapper class for HyperSdk(HyperServices)
 *
 */
class DortarixPaymentsServices {
    /**
     * Assigned by every constructor.
     */
    private lateinit var hyperServices: HyperServices
    /**
     * Reflects only the most recent payload that carried a non-empty service; payloads without one
     * leave it unchanged.
     */
    internal var isServiceModified = false

    /**
     * Initialise [HyperServices] (SDK processes) and serves as the bridge between [HyperPaymentsCallback]
     * and [DortarixPaymentsCallback]
     *
     * @param context context
     * @param tenant name of tenant from [DortarixPaymentsTenantMap]
     * @param clientId merchant-id
     *
     * Note - Please make sure to pass the application [Context], not activity  [Context] to
     * the SDK so as to avoid any memory leaks which may occur due
     * to holding an [Activity] reference
     */
   constructor(context: Context, tenant: String, clientId: String) {
        // tenantVal lives in the companion object, so each construction switches the tenant used
        // by all instances and by preFetch.
        tenantVal = getTenant(tenant)
        hyperServices = HyperServices(context, tenantParams, clientId)
    }

    /**
     * Initialise [HyperServices] (SDK processes) with the default tenant.
     *
     * @param context context
     * @param clientId merchant-id
     */
    constructor(context: Context, clientId: String) {
        tenantVal = getTenant()
        hyperServices = HyperServices(context, tenantParams, clientId)
    }

    /**
     * Initialise [HyperServices] (SDK processes) and serves as the bridge between [HyperPaymentsCallback]
     * and [DortarixPaymentsCallback]
     *
     * @param activity [FragmentActivity]
     * @param clientId merchant-id
     */
    constructor(activity: FragmentActivity, clientId: String) {
        tenantVal = getTenant()
        hyperServices = HyperServices(activity, null, tenantParams, clientId)
    }

    /**
     * Used for services when a UI route is used
     *
     * @param activity [FragmentActivity]
     * @param container [ViewGroup]
     * @param clientId merchant-id
     */
    constructor(activity: FragmentActivity, container: ViewGroup, clientId: String) {
        tenantVal = getTenant()
        hyperServices = HyperServices(activity, container, tenantParams, clientId)
    }

    /**
     *  Initialise [HyperServices] (SDK processes) and serves as the bridge between [HyperPaymentsCallback]
     *  and [DortarixPaymentsCallback]
     *
     * @param activity [FragmentActivity]
     * @param container [ViewGroup]
     * @param params [JSONObject]
     * @param callback [DortarixPaymentsCallback]
     */
    fun initiate(activity: FragmentActivity,container: ViewGroup, params: JSONObject, callback: DortarixPaymentsCallback) {
        hyperServices.initiate(activity, container, modifyService(params), getHyperPaymentsCallback(callback))
    }

    /**
     *  Initialise [HyperServices] (SDK processes) and serves as the bridge between [HyperPaymentsCallback]
     *  and [DortarixPaymentsCallback]
     *
     * @param activity [FragmentActivity]
     * @param params [JSONObject]
     * @param callback [DortarixPaymentsCallback]
     */
    fun initiate(activity: FragmentActivity, params: JSONObject, callback: DortarixPaymentsCallback) {
        hyperServices.initiate(activity, modifyService(params), getHyperPaymentsCallback(callback))
    }

    /**
     *  Initialise [HyperServices] (SDK processes) and serves as the bridge between [HyperPaymentsCallback]
     *  and [DortarixPaymentsCallback]
     *
     * @param params [JSONObject]
     * @param callback [DortarixPaymentsCallback]
     */
    fun initiate(params: JSONObject, callback: DortarixPaymentsCallback) {
        hyperServices.initiate(modifyService(params), getHyperPaymentsCallback(callback))
    }

    /**
     * Starts the payment process.
     *
     * @param activity activity instance.
     * @param payload  JSONObject payload provided by DortaRix.
     */
    fun process(activity: FragmentActivity, payload: JSONObject) {
        // initiate and process both rewrite the service name in the caller's own payload before
        // handing it on.
        hyperServices.process(activity, modifyService(payload))
    }


    /**
     * Method to render process view.
     *
     * @param activity activity instance.
     * @param viewGroup   ViewGroup in which `experimental` option is to be rendered.
     * @param payload  JSONObject payload provided by DortaRix.
     */
    fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) {
        hyperServices.process(activity, viewGroup, modifyService(payload));
    }

    /**
     * Method to start the payment process.
     *
     * @param payload JSONObject payload provided by DortaRix.
     */
    fun process(payload: JSONObject) {
        hyperServices.process(modifyService(payload))
    }

    /**
     * should be called from [Activity.onBackPressed]
     *
     * @return the result of [HyperServices.onBackPressed]
     */
    fun onBackPressed(): Boolean = hyperServices.onBackPressed()

    /**
     * Terminates [HyperServices] with the given payload
     *
     * @param payload [JSONObject]
     */
    fun terminate(payload: JSONObject) = hyperServices.terminate(payload)

    /**
     * This tells you whether the [HyperServices] is initialised or not
     */
    fun isInitialised(): Boolean = hyperServices.isInitialised()



    /**
     * This should be called whenever a new activity bounds with the [HyperServices]
     *
     * @param activity [FragmentActivity]
     */
    fun resetActivity(activity: FragmentActivity) {
        hyperServices.resetActivity(activity)
    }

    fun terminate() = hyperServices.terminate()

    /**
     * This should be called whenever [Fragment].onActivityResult() is called
     *
     * @param requestCode [Int]
     * @param resultCode [Int]
     * @param data [Intent]?
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            hyperServices.onActivityResult(requestCode, resultCode, data)


    /**
     * This should be called whenever [FragmentCompat.onRequestPermissionsResult(int, String[], int[])] is called
     *
     * @param requestCode [Int]
     * @param permissions [Array<out String>]
     * @param grantResults [IntArray]
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
            hyperServices.onRequestPermissionsResult(requestCode, permissions, grantResults)

    /**
     * Sets the [ActivityLaunchDelegate] that [HyperServices] uses when launching
     * activity intents.
     */
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
    }

    /**
     * Sets the [IntentSenderDelegate] that [HyperServices] uses when sending intents.
     */
    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        hyperServices.setIntentSenderDelegate(intentSenderDelegate)
    }

    /**
     * Sets the [RequestPermissionDelegate] that [HyperServices] uses when requesting
     * permissions at runtime.
     */
    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        hyperServices.setRequestPermissionDelegate(requestPermissionDelegate)
    }

    companion object {
        private var tenantVal: DortarixPaymentsTenantMap = DortarixPaymentsTenantMap.DEFAULT
        /**
         * The getters read tenantVal on every call rather than capturing it, so they follow the
         * most recently constructed instance. Before any constructor has run, they give the
         * default tenant.
         */
        private val tenantParams: TenantParams = object : TenantParams {

            // receiving the constants
            override fun getBootLoaderEndpoint(): String {
                return tenantVal.releaseConfigTemplateUrl
            }

            override fun getTenant(): String {
                return tenantVal.tenant
            }

            override fun getLogsEndPoint(): JSONObject {
                return tenantVal.logsEndPoints
            }

            override fun getBridgeClasses(): List<Class<out HyperBridge>> {
                // No extra bridge classes are registered.
                return ArrayList()
            }
        }


        /**
         * This method can be used to download critical app resources to reduce app launch time.
         */
        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject) {
            // Uses the shared tenantParams, so the tenant is whichever one the last constructor
            // set, or the default one before any.
            return HyperServices.preFetch(context, payload, tenantParams)
        }

        @JvmStatic
        fun getVersions(context: Context): JSONObject {
            return HyperServices.getVersions(context)
        }
    }


    /**
     * Matching ignores case, e.g. "jp_global" gives JP_GLOBAL. An empty or unknown name falls back
     * to DEFAULT.
     */
    private fun getTenant(tenantName: String = ""): DortarixPaymentsTenantMap {
        return when (tenantName.uppercase()) {
            "DORTARIX" -> DortarixPaymentsTenantMap.DORTARIX
            "JP_GLOBAL" -> DortarixPaymentsTenantMap.JP_GLOBAL
            else -> {
                DortarixPaymentsTenantMap.DEFAULT
            }
        }
    }

    /**
     * Mutates and returns the same payload, so the caller's object changes too. A service without
     * the in.dortarix prefix gets it added, e.g. "payment" becomes "in.dortarix.payment", and
     * isServiceModified is set. A service that already has the prefix is left as is and clears the
     * flag. A missing or empty service changes nothing.
     */
    private fun modifyService(payload: JSONObject): JSONObject {
        val serviceName = if (payload.has("service")) payload.optString("service", "") else ""
        if (serviceName != "") {
            if (!serviceName.startsWith("in.dortarix")) {
                isServiceModified = true
                payload.put("service", "in.dortarix.$serviceName");
            } else {
                isServiceModified = false
            }
        }
        return payload
    }

    private fun getHyperPaymentsCallback(sdkCallback: DortarixPaymentsCallback): HyperPaymentsCallback {
        // Wraps the caller's callback together with this instance, so the adapter can reach this
        // services object.
        return DortarixPaymentsHyperCallback(sdkCallback, this)
    }
}
