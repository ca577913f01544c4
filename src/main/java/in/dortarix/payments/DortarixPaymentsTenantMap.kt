package `in`.dortarix.payments

import org.json.JSONObject

/**
 * The tenants the payments SDK serves: each with its tenant name, the URL of its release config and
 * its logs endpoints. All live under one base URL, set by the system property `dortarix.payments.url`.
 */
enum class DortarixPaymentsTenantMap(val tenant: String) {
    DEFAULT("default"),
    DORTARIX("dortarix"),
    JP_GLOBAL("jp_global");

    val releaseConfigTemplateUrl: String get() = "$baseUrl/$tenant/release-config.json"

    val logsEndPoints: JSONObject
        get() = JSONObject().put("prod", "$baseUrl/$tenant/logs").put("sandbox", "$baseUrl/$tenant/sandbox/logs")

    private companion object {
        const val BASE_URL = "https://assets.dortarix.in"
        val baseUrl: String get() = System.getProperty("dortarix.payments.url", BASE_URL).trimEnd('/')
    }
}
