// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// ties sign-in requests to the activity that makes them: its request host, custom tab and
// listener, and hands the answer that reached the host's session to the listener on resume.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import app.auth.interactive.ActivityRequestHost;
import app.auth.interactive.RequestHost;
import app.auth.interactive.RequestSession;
import app.auth.interactive.SupportActivityRequestHost;

public final class RequestContext {

    private final RequestHost requestHost;
    private final Intent startIntent;
    private final CustomTabsIntent customTabsIntent;
    private AuthorizeListener listener;

    private RequestContext(RequestHost requestHost, Intent startIntent, CustomTabsIntent customTabsIntent) {
        this.requestHost = requestHost;
        this.startIntent = startIntent;
        this.customTabsIntent = customTabsIntent;
    }

    /** An androidx FragmentActivity gets a SupportActivityRequestHost, any other activity an ActivityRequestHost. */
    public static RequestContext create(Activity activity, Intent intent, CustomTabsIntent customTabsIntent) {
        RequestHost host = activity instanceof FragmentActivity
                ? new SupportActivityRequestHost((FragmentActivity) activity) : new ActivityRequestHost(activity);
        return new RequestContext(host, intent, customTabsIntent);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public RequestHost getRequestHost() {
        return requestHost;
    }

    public CustomTabsIntent getCustomTabsIntent() {
        return customTabsIntent;
    }

    public Context getContext() {
        return requestHost.getContext();
    }

    /**
     * A redirect that reached the host activity (its intent now, not the one it started with) and
     * answers a pending request of the session goes to the listener: a code as success, an error as
     * cancellation, anything else as error. The session gives each request up once.
     */
    public void onResume() {
        Object host = requestHost.getHost();
        RequestSession session = requestHost.getSession();
        if (listener == null || session == null || !(host instanceof Activity)) {
            return;
        }
        Intent intent = ((Activity) host).getIntent();
        if (intent == null || intent == startIntent || intent.getData() == null) {
            return;
        }
        InteractiveRequestRecord record = session.onResponse(intent.getData());
        if (record == null) {
            return;
        }
        try {
            Bundle result = new AuthorizationResponseParser().extractResultsBundle(intent.getDataString(), record.requestParams);
            if (result.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
                listener.onCancel(new AuthCancellation(result));
            } else if (!TextUtils.isEmpty(result.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val))) {
                listener.onSuccess(new AuthorizeResult(result));
            } else {
                listener.onError(new AuthError("No authorization code in response"));
            }
        } catch (AuthError error) {
            listener.onError(error);
        }
    }
}
