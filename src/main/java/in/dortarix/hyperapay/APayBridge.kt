/*
 * Exposes Amazon Pay SDK operations to a web view through JavascriptInterface methods, answering
 * each call by passing a callback name and a string result to the bridge's callback invoker.
 * Initialization and payment-metadata lookups run on a background thread, while linking and
 * charging start SDK activities through the fragment hooks. The callback names for linking and
 * charging are kept in fields because their results arrive later: the charge result through
 * onActivityResult with request code 112, and the link status through a separate
 * duiAmazonLinkStatus call from the web side. The availability checks look for an api_key.txt
 * asset and for the SDK classes on the classpath.
 */
package `in`.dortarix.hyperapay

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.amazon.android.amazonpay.api.AmazonPay
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import java.io.IOException
import org.json.JSONObject

class APayBridge : HyperBridge {

    /**
     * Set by linkAmazonPay and read by duiAmazonLinkStatus, so a status sent before any link call
     * goes to the initial empty callback name.
     */
    private var amazonLinkCallback: String? = ""
    /**
     * Set at the start of amazonPayProcessCharge and read in onActivityResult, so the latest
     * charge call decides which callback receives a charge result.
     */
    private var amazonPayProcessCallback: String? = ""

    /**
     * The request code for the charge activity; onActivityResult matches results against this
     * value.
     */
    private var amazonProcessChargeCode = 112

    constructor(bridgeComponents: BridgeComponents) : super(bridgeComponents)

    @JavascriptInterface
    fun amazonPayInit() {
        ExecutorManager.runOnBackgroundThread {
            try {
                // An exception from init is tracked, but no callback is invoked in either case.
                AmazonPay.init(null, bridgeComponents.context)
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                        interfaceName, "action",
                        "system", "amazon_utils",
                        "amazonPayInit exception",
                        e
                )
            }
        }
    }

    @JavascriptInterface
    fun amazonPayProcessCharge(url: String?, sellerID: String?, cb: String?) {
        // A null seller ID is sent as an empty MERCHANT_ID.
        val sellerID = sellerID ?: ""
        try {
            amazonPayProcessCallback = cb
            val activity = bridgeComponents.activity
            if(activity == null){
                // With no activity the callback gets an empty JSON object, whereas the failure
                // path below sends an object whose fields are empty strings.
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "{}")
                return
            }
            val apayLog = JSONObject()
            apayLog.put("method", "amazonPayProcessCharge")
            apayLog.put("url", url)
            apayLog.put("seller_id", sellerID)
            bridgeComponents.trackerInterface.trackLifecycle("hypersdk", "info",
                    "third_party_sdk", "amazon_utils", apayLog.toString())
            // A null URL starts no activity and invokes no callback here.
            if (url != null) {
                val txnRequest = AmazonPayTransactionRequest(
                    url,
                    hashMapOf("MERCHANT_ID" to sellerID)
                )

                // The SDK returns a map. Its Intent entry is cast to Intent and its Options entry
                // to a nullable Bundle, so a missing Intent throws and lands in the catch below.
                val intentAndOptions = AmazonPay.getTransactionIntent(txnRequest, activity)
                this.bridgeComponents.fragmentHooks.startActivityForResult(
                        intentAndOptions["Intent"] as Intent,
                        amazonProcessChargeCode,
                        intentAndOptions["Options"] as Bundle?
                )
            }
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName, "api_call",
                    "external_sdk", "amazon_utils",
                    "Process Charge Exception",
                    e
            )
            // The fallback payload uses these keys with empty values. A JSON failure while
            // building it is tracked, and no callback is made.
            try {
                val obj = JSONObject()
                obj.put("signature", "")
                obj.put("status", "")
                obj.put("transactionId", "")
                obj.put("verificationOperationName", "")
                obj.put("verificationParameters", "")
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, obj.toString())
            } catch (jsonError: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                        interfaceName, "api_call",
                        "external_sdk", "amazon_utils",
                        "JSON Exception",
                        jsonError
                )
            }
        }
    }

    @JavascriptInterface
    fun checkAmazonSdk(): Boolean {
        // The SDK counts as present only if the key asset exists and all five classes load.
        // ClassNotFoundException is an Exception, so one missing class returns false.
        if(checkAmazonApiKey()){
            try{
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest")
                Class.forName("androidx.browser.customtabs.CustomTabsIntent")
                Class.forName("com.amazon.android.amazonpay.api.AmazonPay")
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest")
                Class.forName("com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest")
                return true
            }catch (e: Exception){
                return false
            }
        }
        return false
    }

    @JavascriptInterface
    fun checkAmazonSdk(cb: String?) {
        // The callback form of the same check, sending "true" or "false".
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
            cb,
            checkAmazonSdk().toString()
        )
    }

    @JavascriptInterface
    fun checkAmazonApiKey(): Boolean {
        try {
            // Only the top level of the assets folder is listed, so api_key.txt must sit there and
            // not in a subfolder.
            val list = bridgeComponents.context.resources.assets.list("")
            return list?.toList()?.contains("api_key.txt") ?: false
        } catch (t: IOException) {
            bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName, "api_call",
                    "external_sdk", "amazon_utils",
                    "Check Api Key Exception",
                    t
            )
        }
        return false
    }
    @JavascriptInterface
    fun linkAmazonPay(sellerID: String?, authorizationCallback: String?, codeVerifierCallback: String?) {
        amazonLinkCallback = authorizationCallback
        val sellerID = sellerID ?: ""
        // The challenge derived from this verifier goes into the authorization request. The
        // verifier itself goes to the web side through codeVerifierCallback once the activity has
        // started.
        val codeVerifier = APayUtils.getCodeVerifier()
        val activity = bridgeComponents.activity
        if(activity == null){
            // Without an activity the error text goes to codeVerifierCallback rather than to
            // authorizationCallback.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, "Activity Context is null")
            return
        }
        try {
            val apayLog = JSONObject()
            apayLog.put("method", "linkAmazonPay")
            apayLog.put("seller_id", sellerID)
            bridgeComponents.trackerInterface.trackLifecycle("hypersdk", "info",
                    "third_party_sdk", "amazon_utils", apayLog.toString())
            val linkIntent = AmazonPay.getAuthorizationIntent(
                AmazonPayAuthorizationRequest(
                    sellerID,
                    APayUtils.generateCodeChallenge(codeVerifier)
                ),
                activity
            )
            // onActivityResult does not match request code 111, so within this class the link
            // outcome reaches the saved callback only through duiAmazonLinkStatus.
            this.bridgeComponents.fragmentHooks.startActivityForResult(linkIntent, 111, null)

            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, codeVerifier)
        } catch (t: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                    interfaceName, "api_call",
                    "external_sdk", "amazon_utils",
                    "Error linking amazon pay",
                    t
            )
            // On failure the exception text goes to authorizationCallback. codeVerifierCallback is
            // skipped when the failure happens before the activity starts.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(authorizationCallback, t.toString())
        }
    }

    @JavascriptInterface
    fun duiAmazonLinkStatus(linkStatus: String?) {
        // Relays a status from the web side to the callback name saved by the most recent
        // linkAmazonPay call.
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonLinkCallback, linkStatus)
    }

    @JavascriptInterface
    fun getAmazonpayPaymentMetadata(sellerID: String?, cb: String?) {
        // The metadata call runs on a background thread; with no activity, or when the call fails,
        // the callback receives an empty string.
        ExecutorManager.runOnBackgroundThread {
            val sellerID = sellerID ?: ""
            val activity = bridgeComponents.activity
            if (activity != null) {
                try {
                    // The SDK result goes to the callback unchanged.
                    val paymentMetadata = AmazonPay.getPaymentMetaData(
                        AmazonPayTransactionMetadataRequest(hashMapOf("MERCHANT_ID" to sellerID)),
                        activity
                    )
                    bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                        cb,
                        paymentMetadata
                    )
                } catch (e: Exception) {
                    bridgeComponents.trackerInterface.trackAndLogException(
                            interfaceName, "api_call",
                            "external_sdk", "amazon_utils",
                            "Payment Metadata Exception",
                            e
                    )
                    bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "")
                }
            } else {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "")
            }
        }
    }

    /**
     * Nothing is released here; the bridge holds only callback names and a request code.
     */
    override fun terminate() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var ret = true
        // Only the charge request code is handled; any other code, including 111 from
        // linkAmazonPay, returns false. resultCode is not consulted.
        if (requestCode == amazonProcessChargeCode) {
            val chargeResult = JSONObject()
            // A null data intent gives null for every key, and JSONObject.put with null removes
            // the key, so the callback then receives "{}".
            chargeResult.put("signature", data?.getStringExtra("signature"))
            chargeResult.put("status", data?.getStringExtra("status"))
            chargeResult.put("transactionId", data?.getStringExtra("transactionId"))
            chargeResult.put("description", data?.getStringExtra("description"))
            chargeResult.put("orderTotalAmount", data?.getStringExtra("orderTotalAmount"))
            this.bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                this.amazonPayProcessCallback,
                chargeResult.toString()
            )
        } else {
            ret = false
        }
        return ret
    }
}
