// Stand-in for the payments SDK core's TenantParams (the SDK is not served by any registry here):
// what a tenant tells the SDK about itself.
package `in`.dortarix.services

import `in`.dortarix.hyper.bridge.HyperBridge
import org.json.JSONObject

interface TenantParams {
    fun getBootLoaderEndpoint(): String
    fun getTenant(): String
    fun getLogsEndPoint(): JSONObject
    fun getBridgeClasses(): List<Class<out HyperBridge>>
}
