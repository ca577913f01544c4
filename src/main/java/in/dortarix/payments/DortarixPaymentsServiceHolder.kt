package `in`.dortarix.payments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import java.util.LinkedList
import java.util.Queue
import org.json.JSONObject

/**
 * Helper class for doing payment operations.
 *
 * Hold the current SDK state, including calling the correct SDK service APIs.
 *
 */

class DortarixPaymentsServiceHolder : DortarixPaymentsCallbackAdapter {
    /**
     * State here is shared by every holder: one services instance, one callback and one event
     * queue for the whole process.
     */
    companion object{
        var sdkServices : DortarixPaymentsServices?=null
        var sdkCallback: DortarixPaymentsCallback? = null
        // Events received while no callback is set; delivered once a callback is available.
        var events: Queue<JSONObject> = LinkedList()
    }

    /**
     * Each holder keeps its own activity for initiate, process and resetActivity, while the
     * services instance it calls is shared.
     */
    private val fragmentActivity: FragmentActivity

    /**
     * Create new instance for SDK wrapper.
     *
     * If there is multiple fragments on UI that uses instance of this class then, class
     * constructor must be called with first `fragment` instance and then by rest of the
     * fragments with their respective instance for further operation of SDK.
     *
     * @param fragmentActivity fragmentActivity instance.
     * @param callback DortarixPaymentsCallback instance.
     * @param clientId client id for tenant.
     */
    constructor(fragmentActivity: FragmentActivity, callback: DortarixPaymentsCallback, clientId: String) {
        this.fragmentActivity = fragmentActivity

        // Only the first holder creates the services, bound to its activity; later holders reuse
        // it and their clientId is ignored. resetActivity rebinds it to a later activity.
        if(sdkServices == null) {
            sdkServices = DortarixPaymentsServices(fragmentActivity, clientId)
        }
        // The callback must be set before draining, since runQueuedEvents stops as soon as
        // sdkCallback is null.
        sdkCallback = callback
        runQueuedEvents()
    }

    /**
     * Create new instance for SDK wrapper.
     *
     * If there is multiple fragments on UI that uses instance of this class then, class
     * constructor must be called with first `fragment` instance and then by rest of the
     * fragments with their respective instance for further operation of SDK.
     *
     * @param fragmentActivity fragmentActivity instance.
     * @param clientId client id for tenant.
     */
    constructor(fragmentActivity: FragmentActivity, clientId: String) {
        this.fragmentActivity = fragmentActivity
        // No callback is set here. Events that arrive before one exists stay queued until
        // setCallback or the constructor that takes a callback sets one.
        if(sdkServices == null) {
            sdkServices = DortarixPaymentsServices(fragmentActivity, clientId)
        }
    }

    /**
     * Returns the shared SDK services instance, if created.
     */
    fun getSdkServices(): DortarixPaymentsServices? = sdkServices

    /**
     * This method can be used to download critical app resources to reduce app launch time.
     *
     * @param context context instance.
     * @param payload An object of this payload which DortaRix gives which might
     *                contain critical assets for **next** initiate call and
     *                associated checksums.
     */
    public fun preFetch(context: Context, payload: JSONObject) {
        DortarixPaymentsServices.preFetch(context, payload)
    }

    /**
     * Method to initiate SDK services.
     *
     * @param payload JSONObject payload provided by DortaRix.
     */
    fun initiate(payload: JSONObject?) {
        // Passes this holder as the callback, so SDK events go through onEvent and are queued
        // while no callback is set. A null payload or missing services makes this a silent no-op.
        if ((payload != null) && (sdkServices != null)) {
            sdkServices!!.initiate(fragmentActivity, payload, this)
        }
    }

    /**
     * Method to render process view.
     *
     * @param payload   JSONObject payload provided by DortaRix.
     * @param container ViewGroup in which `experimental` option is to be rendered.
     */
    fun process(container: ViewGroup?, payload: JSONObject?) {
        if ((container != null) && (payload != null) && (sdkServices != null)) {
            sdkServices!!.process(fragmentActivity, container, payload)
        }
    }

    /**
     * Method to start the payment process.
     *
     * @param payload JSONObject payload provided by DortaRix.
     */
    fun process(payload: JSONObject?) {
        if ((payload != null) && (sdkServices != null)) {
            sdkServices!!.process(fragmentActivity, payload)
        }
    }

    /**
     * Method to terminate the payment process.
     */
    fun terminate() {
        if (sdkServices != null) {
            sdkServices!!.terminate()
        }
    }

    /**
     * Method to check SDK initialisation status.
     *
     * @return Boolean as initialisation status.
     */
    fun isInitialised(): Boolean? {
        // Null rather than false means no services instance exists yet.
        return if (sdkServices != null) sdkServices!!.isInitialised() else null
    }

    /**
     * Method to indicate Back-Press activity.
     *
     * @return Boolean status.
     */
    fun onBackPressed(): Boolean? {
        return if (sdkServices != null) sdkServices!!.onBackPressed() else null
    }

    /**
     * Method to reset Activity.
     */
    fun resetActivity() {
        if (sdkServices != null) {
            sdkServices!!.resetActivity(fragmentActivity)
        }
    }

    /**
     * Method to overwrite SDK's callback.
     */
    fun setCallback(callback: DortarixPaymentsCallback) {
        DortarixPaymentsServiceHolder.sdkCallback = callback
        runQueuedEvents()
    }

    /**
     * Queues only when sdkCallback is null, so later delivery keeps first-in, first-out order.
     */
    override fun onEvent(data: JSONObject) {
        sdkCallback?.onEvent(data) ?: events.add(data)
    }

    private fun runQueuedEvents() {
        // Drains in arrival order and stops early if the callback is cleared mid-loop, leaving the
        // rest queued.
        while(events.peek() != null && sdkCallback != null) {
            events.poll()?.let {
                sdkCallback?.onEvent(it)
            }
        }
    }

    override fun getMerchantView(
        viewGroup: ViewGroup?,
        type: DortarixPaymentsMerchantViewType?
    ): View? {
        return sdkCallback?.getMerchantView(viewGroup, type)
    }
}
