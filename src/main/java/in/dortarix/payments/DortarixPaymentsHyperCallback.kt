package `in`.dortarix.payments

import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import org.json.JSONObject

/**
 * Hands the SDK's events on to the merchant's [DortarixPaymentsCallback]. When [services] added the
 * `in.dortarix.` prefix to the service name of the last request, events carry the name as the
 * merchant gave it.
 */
internal class DortarixPaymentsHyperCallback(
    private val callback: DortarixPaymentsCallback,
    private val services: DortarixPaymentsServices
) : HyperPaymentsCallback {
    override fun onEvent(data: JSONObject) {
        val service = data.optString("service", "")
        if (services.isServiceModified && service.startsWith(PREFIX)) {
            data.put("service", service.removePrefix(PREFIX))
        }
        callback.onEvent(data)
    }

    private companion object {
        const val PREFIX = "in.dortarix."
    }
}
