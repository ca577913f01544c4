package com.moengage.core.internal.utils

import android.content.Context
import android.net.Uri
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.global.GlobalCache
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.RequestBuilder
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.UUID

const val SDK_VERSION = 130500

val defaultJsonSerializer = Json { ignoreUnknownKeys = true }

fun currentMillis(): Long = System.currentTimeMillis()

fun getRequestId(): String = UUID.randomUUID().toString()

fun getApplicationContext(context: Context): Context = context.applicationContext ?: context

/**
 * The instance's data center base URL (see DataCenter) to append a path to.
 */
fun SdkInstance.getBaseUriBuilder(): Uri.Builder =
    Uri.parse(initConfig.dataCenter.baseUrl.trimEnd('/')).buildUpon()

/**
 * The common parts of the instance's requests: app id, platform, SDK and app version, unique id.
 */
fun getBaseRequest(context: Context, sdkInstance: SdkInstance): BaseRequest {
    val appId = sdkInstance.instanceMeta.instanceId
    val uniqueId = CoreInternalHelper.getCurrentUserId(context, sdkInstance)
    val defaultParams = buildJsonObject {
        put("app_id", appId)
        put("os", "ANDROID")
        put("sdk_ver", SDK_VERSION)
        put("app_ver", GlobalCache.getAppMeta(context).versionCode)
        put("unique_id", uniqueId)
    }
    return BaseRequest(defaultParams, mapOf("SDK-VER" to "$SDK_VERSION"))
}

/**
 * A request to the instance's data center; [networkDataEncryptionKey] is null as payloads are not
 * encrypted.
 */
fun getBaseRequestBuilder(
    uri: Uri,
    requestType: RequestType,
    sdkInstance: SdkInstance,
    networkDataEncryptionKey: String?,
    interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    shouldCloseConnectionAfterRequest: Boolean
): RequestBuilder = RequestBuilder(uri, requestType, interceptorRequestHandlers, shouldCloseConnectionAfterRequest)
    .addHeader("MOE-APPKEY", sdkInstance.instanceMeta.instanceId)

/**
 * Whether any of [sdkInstances] may store data and call the data center.
 */
fun Context.isAnyInstanceEnabled(sdkInstances: Map<String, SdkInstance>): Boolean =
    sdkInstances.values.any {
        it.remoteConfig.isAppEnabled && CoreInternalHelper.isStorageAndAPICallEnabled(this, it)
    }
