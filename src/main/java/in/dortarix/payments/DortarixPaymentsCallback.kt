package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import org.json.JSONObject

/**
 * What the merchant gets from the payments SDK: its events, and the merchant's own views asked for by
 * the SDK.
 */
interface DortarixPaymentsCallback {
    fun onEvent(data: JSONObject)

    fun getMerchantView(viewGroup: ViewGroup?, type: DortarixPaymentsMerchantViewType?): View?
}

/**
 * A [DortarixPaymentsCallback] that offers no merchant views unless it overrides [getMerchantView].
 */
abstract class DortarixPaymentsCallbackAdapter : DortarixPaymentsCallback {
    override fun getMerchantView(viewGroup: ViewGroup?, type: DortarixPaymentsMerchantViewType?): View? = null
}

/** Where on the payments page a merchant view goes. */
enum class DortarixPaymentsMerchantViewType { HEADER, FOOTER }
