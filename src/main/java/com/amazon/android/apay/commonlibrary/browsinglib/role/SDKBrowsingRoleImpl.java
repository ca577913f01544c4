package com.amazon.android.apay.commonlibrary.browsinglib.role;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for browsing role definition for SDK
 */
public class SDKBrowsingRoleImpl implements SDKBrowsingRole {

    /**
     * Builds the intent and the start options that can be used to start the browsing flow.
     *
     * @return Map of Object which includes the intent ("Intent") and the options ("Options") used to start browsing.
     */
    @Override
    public Map<String, Object> getBrowsingIntent(final AmazonPayTransactionRequest transactionRequest,
                                                 final Context context) {
        // A new manager is made per call, and its sessionId tags every metric event of this call,
        // including the error event.
        BrowsingManager browsingManager = new BrowsingManager();
        Map<String, Object> browsingIntentAndOptionMap = new HashMap<>();
        try {
            String merchantId = browsingManager.getMerchantId(transactionRequest);
            // The first value is the view type and the second the intent. The options are built
            // from that same type, so both map entries come from one resolution.
            Pair<String, Intent> result = browsingManager.resolveView(transactionRequest, context, merchantId);
            browsingIntentAndOptionMap.put("Intent", result.second);
            browsingIntentAndOptionMap.put("Options", browsingManager.getSplashScreenOptions(result.first));
            return browsingIntentAndOptionMap;
        } catch (final Exception exception) {
            InstrumentUtil.addMetricEvent("Error",
                    "BrowsingManager", "BrowsingIntentBuildError",
                    Arrays.toString(exception.getStackTrace()), browsingManager.sessionId);
            /*if data is Amazon Pay error, forward it*/
            if (exception instanceof AmazonPayError) {
                // An AmazonPayError is rethrown unchanged so its own code survives; anything else
                // is wrapped with the original as its cause.
                throw exception;
            }
            /*else create Amazon Pay intelligible error with message*/
            throw new AmazonPayError("ERROR", "Something went wrong!!", exception);
        }
    }

    /**
     * Resolves the browsing view for the request and starts it for result.
     */
    @Override
    public void startBrowsing(AmazonPayTransactionRequest transactionRequest, Activity context, int requestCode) {
        BrowsingManager browsingManager = new BrowsingManager();
        try {
            // This is logged before resolution, so a failure in getMerchantId or resolveView still
            // follows a logged start.
            InstrumentUtil.addMetricEvent("Initiate", "BrowsingManager", browsingManager.sessionId);                      //Browsing initiated
            String merchantId = browsingManager.getMerchantId(transactionRequest);
            Pair<String, Intent> result = browsingManager.resolveView(transactionRequest, context, merchantId);
            /*Start the browsing activity for result with the options for the resolved view*/

            try {
                context.startActivityForResult(result.second, requestCode, browsingManager.getSplashScreenOptions(result.first));
            } catch (Exception exception) {
                /* if the MSHOP view could not be opened, fall back to the browser */
                // Only an MSHOP view falls back to the browser intent; any other view's failure
                // goes on to the error below. It reuses requestCode, so the caller receives
                // either path under one code, and no splash options are passed for the fallback.
                if ("MSHOP".equals(result.first)) {
                    InstrumentUtil.addMetricEvent("ViewTypeCCTFallbackMshopOpenError", "BrowsingManager", browsingManager.sessionId);
                    context.startActivityForResult(browsingManager.buildBrowserIntent(context, transactionRequest), requestCode);
                } else {
                    throw exception;
                }
            }
            InstrumentUtil.addMetricEvent("Completed", "BrowsingManager", browsingManager.sessionId);                   //Browsing completion
        } catch (final Exception exception) {
            InstrumentUtil.addMetricEvent("Error",
                    "BrowsingManager", "BrowsingError",
                    Arrays.toString(exception.getStackTrace()), browsingManager.sessionId);
            /*if data is Amazon Pay error, forward it*/
            if (exception instanceof AmazonPayError) {
                throw exception;
            }
            /*else create Amazon Pay intelligible error with message*/
            throw new AmazonPayError("PAYMENT_ERROR", "Something went wrong!!", exception);
        }
    }
}
