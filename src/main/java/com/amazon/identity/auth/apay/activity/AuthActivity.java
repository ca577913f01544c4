package com.amazon.identity.auth.apay.activity;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.Constants;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Activity that runs the Login with Amazon authorization and returns its result to the caller through
 * setResult. The auth request state is saved and restored so that it survives a recreation of the activity.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * The same key is used for saved state and for the starting intent's extras, since
     * restoreState reads either bundle.
     */
    private static final String AUTH_REQUEST_KEY = "AuthRequest";
    private static final int DELAY_CYCLE = 200;
    /**
     * 12000 ms, i.e. 12 s before the cancel button shows if the activity was never stopped.
     */
    private static final int AUTH_CANCEL_TIME = 12000;

    /**
     * Created with the constructing thread's looper. Both posted cancel tasks are removed in
     * onDestroy, and the 12 s one is also removed in onStop.
     */
    public final Handler handler = new Handler();

    public static CustomTabsIntent customTabsIntent;
    public Runnable cancelButtonTask;
    public Runnable delayedCancelTask;
    public AuthRequestState authRequest;
    public String stitchingId;
    public ApayUncaughtExceptionHandler exceptionHandler;
    public RequestContext requestContext;

    /**
     * The two fixed scopes always come first and caller scopes follow in order. A null or empty
     * list adds none, and duplicates are kept, e.g. ["profile:user_id"] gives three scopes.
     */
    public static Scope[] buildScopes(List<String> scopeNames) {
        List<Scope> scopeObject = new ArrayList<>();

        // Scope to conduct silent pay payments.
        scopeObject.add(ScopeFactory.scopeNamed("payments::conduct_silentpay"));
        scopeObject.add(ScopeFactory.scopeNamed("profile:user_id"));

        if (!isNull(scopeNames) && !scopeNames.isEmpty()) {
            for (String stringScope : scopeNames) {
                scopeObject.add(ScopeFactory.scopeNamed(stringScope));
            }
        }

        return scopeObject.toArray(new Scope[scopeObject.size()]);
    }

    public final void startAuthorization() {
        InstrumentUtil.addMetricEvent("AuthInitialize", "LWA_LITE_SDK.AUTH_OPERATION", stitchingId);          //Issuing login
        try {
            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.WHITE)
                    .build();

            customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setDefaultColorSchemeParams(defaultColors)
                    .build();

            // setPackage makes the Custom Tab intent resolve only to that one package.
            customTabsIntent.intent.setPackage("com.android.chrome");   //to ensure Custom tab is opened for chrome browser.

            requestContext = RequestContext.create(this, getIntent(), customTabsIntent);

            requestContext.registerListener(new AuthorizeCallback());

            AuthorizeRequest request = new AuthorizeRequest
                    .Builder(requestContext)
                    .addScopes(buildScopes(authRequest.scopes))
                    .shouldReturnUserData(false)
                    .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                    .withProofKeyParameters(authRequest.codeChallenge,
                            "S256")
                    .splitSignInForSubRegion(Constants.AuthConstants.SUB_REGION)
                    .build();

            AuthorizationManager.setRegion(this, Constants.AuthConstants.REGION);
            AuthorizationManager.authorize(request);

        } catch (Exception exception) {
            // Only this exact message maps to INVALID_API_KEY_ERROR; every other failure becomes
            // AUTH_FAILURE.
            if (Objects.equals(exception.getMessage(), "Invalid API Key")) {
                finishWithError("INVALID_API_KEY_ERROR", "Invalid API key provided");
            } else {
                finishWithError("AUTH_FAILURE", "Authorisation failed");
            }
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // Once cancelled, back only logs, because a cancel result is already set or scheduled.
            if (authRequest.cancelled) {
                InstrumentUtil.addMetricEvent("BackBtnClickAfterCancel", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //Back clicked after cancel
            } else {
                InstrumentUtil.addMetricEvent("BackBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);   //Back button clicked
                authRequest.backPressed = true;
                Intent callbackIntent = new Intent();
                Bundle packagedResults = new Bundle();
                packagedResults.putSerializable("AUTH_STATUS", "DENIED");
                callbackIntent.putExtras(packagedResults);
                // Back sends DENIED with RESULT_CANCELED, while the cancel button sends DENIED
                // with RESULT_OK. backPressed makes later listener callbacks count as false
                // logins.
                finishWithResult(callbackIntent, RESULT_CANCELED, stitchingId);
            }
        } catch (Exception exception) {
            finishWithError("OnBackPressFailed", exception.toString());
        }
    }

    public void onCancelBtnClick(View cancelButtonView) {
        try {

            // This is set first, so listener callbacks arriving after this point are logged as
            // false logins rather than finishing again.
            authRequest.cancelled = true;
            InstrumentUtil.addMetricEvent("CancelBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //Cancel Button clicked
            findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
            Intent callbackIntent = new Intent();
            Bundle packagedResults = new Bundle();
            packagedResults.putSerializable("AUTH_STATUS", "DENIED");
            callbackIntent.putExtras(packagedResults);
            finishWithResult(callbackIntent, RESULT_OK, stitchingId);

        } catch (Exception exception) {
            finishWithError("CancelButtonFailed", exception.toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        try {

            // The opaque theme must be set before super.onCreate to take effect; on API 28 and
            // later no theme is set here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setTheme(R.style.AppTheme_Opaque);
            }
            super.onCreate(savedInstanceState);

            Bundle authParameters = getIntent().getExtras();

            stitchingId = savedInstanceState != null ?
                    savedInstanceState.getString("stitchingId") : getIntent().getExtras() != null ?
                    getIntent().getStringExtra("stitchingId") : UUID.randomUUID().toString();

            if (isNull(authParameters)) {
                finishWithError("INVALID_REQUEST", "Invalid request");
            } else {
                // This replaces the process-wide default handler, and onDestroy puts the previous
                // one back.
                exceptionHandler = new ApayUncaughtExceptionHandler(this, stitchingId);
                Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
                // A non-empty saved state wins over the intent extras. Both bundles must hold the
                // state under AUTH_REQUEST_KEY, and restoreState also resets stitchingId from the
                // chosen bundle.
                if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                    restoreState(savedInstanceState);
                } else {
                    restoreState(getIntent().getExtras());
                }

                setContentView(R.layout.activity_browser_apay);
                TextView text = findViewById(R.id.loading_text);
                text.setText(R.string.processing_text);

                cancelButtonTask = () -> findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);

                delayedCancelTask = () -> {
                    findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
                    InstrumentUtil.addMetricEvent("DelayedCancel", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);
                };

                InstrumentUtil.addMetricEvent("OnCreateCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);  //OnCreate Called
            }
        } catch (Exception exception) {
            finishWithError("OnCreateFailed", exception.toString());
        }
    }

    @Override
    public final void onDestroy() {

        try {
            super.onDestroy();
            // Nulling the state makes listener callbacks that arrive after destroy restore it from
            // the intent extras.
            authRequest = null;
            if (!isNull(findViewById(R.id.cancelBtn))) {
                findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
            }
            handler.removeCallbacks(cancelButtonTask);
            handler.removeCallbacks(delayedCancelTask);
            // The previous default is restored before tearDown, so this activity's handler is no
            // longer the default once it is torn down.
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.getPrevDefaultExceptionHandler());
            exceptionHandler.tearDown();
            exceptionHandler = null;
        } catch (Exception exception) {
            finishWithError("OnDestroyFailed", exception.toString());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

        try {
            super.onNewIntent(intent);
            // setIntent lets the next onResume read the redirect data, and newIntentReceived also
            // marks a later success as a Custom Tab one.
            setIntent(intent);
            authRequest.newIntentReceived = true;
            InstrumentUtil.addMetricEvent("OnNewIntentCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", authRequest.stitchingId);                // onNewIntent Called
        } catch (Exception exception) {
            finishWithError("OnNewIntentFailed", exception.toString());
        }
    }

    @Override
    public final void onResume() {

        try {

            super.onResume();

            if (isNull(authRequest)) {
                finishWithError("INVALID_REQUEST", "Invalid request");
            }

            if (authRequest.stopCount > 1) {
                InstrumentUtil.addMetricEvent("AppSwitchDone", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);                        //App switch completes
            }

            // On the first resume only, the 12 s cancel timer is posted and authorization starts.
            // The return skips the redirect and cancel-button checks below. authStarted lives in
            // authRequest, so it survives recreation.
            if (!authRequest.authStarted) {

                /*to manage cancel scenario*/
                handler.postDelayed(delayedCancelTask, AUTH_CANCEL_TIME);
                startAuthorization();
                authRequest.authStarted = true;
                return;
            } else {
                Intent intent = getIntent();
                // On a later resume, redirect data in the intent set by onNewIntent means success.
                // The intent's own extras are returned with AUTH_STATUS GRANTED and RESULT_OK.
                if (!isNull(intent.getData())) { //Set the result intent

                    InstrumentUtil.addMetricEvent("CCTAuthRedirectSuccess", "LWA_LITE_SDK.AUTH_OPERATION", stitchingId);    // onResume with data

                    Bundle packagedResults = intent.getExtras();
                    packagedResults.putSerializable("AUTH_STATUS", "GRANTED");
                    intent.putExtras(packagedResults);
                    finishWithResult(intent, RESULT_OK, stitchingId);
                }
            }

            /* Show the cancel button after a delay if the activity was stopped without receiving a new intent */
            // Being stopped with no new intent means the user came back without a redirect, so the
            // cancel button appears after 6 s.
            if (!authRequest.newIntentReceived && authRequest.stopped) {
                int authBeginTimeSpace = 6000;
                handler.postDelayed(cancelButtonTask, authBeginTimeSpace);
            }

            // requestContext is set only in startAuthorization and is not saved, so after
            // recreation it is null and the response is read from the "authResponse" extra
            // instead.
            if (nonNull(requestContext)) {
                requestContext.onResume();
            } else {

                String responseData = getIntent().getStringExtra("authResponse");
                if (nonNull(responseData)) {

                    try {

                        handleAuthResponse(responseData);
                    } catch (AuthError authError) {

                        /* The activity may have been recreated; restore the auth request state from the intent
                         * extras. If cancel or back was already handled, this is a false login callback.
                         */
                        if (isNull(authRequest)) {
                            if (nonNull(getIntent().getExtras())) {
                                restoreState(getIntent().getExtras());
                                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //onAuthorizeListener called after the activity is destroyed, false login needs to be nullified
                            }
                        }

                        // Cancel or back already delivered a result, so a late auth error is only
                        // logged as a false login and never finishes a second time.
                        if ((nonNull(authRequest) && authRequest.cancelled) || authRequest.backPressed) {
                            InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);                  //False login failed
                        } else {
                            InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);                 //Authorize Error
                            finishWithError("START_BROWSING_ERROR", authError.toString());
                        }
                    } catch (Exception authError) {
                        finishWithError("AUTH_FAILURE", "Authorisation failed");
                    }
                } else {

                    /* Cancel the authorization if the authorization service was never initiated. */
                    new Handler().postDelayed(() -> {
                        // With no response extra and a service still UNINITIATED 200 ms later, the
                        // flow is cancelled. isFinishing keeps an activity that is already
                        // finishing from being cancelled again, and isDestroyed one whose state
                        // onDestroy cleared.
                        if (!this.isFinishing() && !this.isDestroyed() && ThirdPartyAuthorizationHelper.serviceStatus == ServiceConnectionState.UNINITIATED) {
                            cancelAuthorization();
                        }
                    }, DELAY_CYCLE);
                }
            }
        } catch (Exception exception) {
            finishWithError("OnResumeFailed", exception.toString());
        }
    }

    /* Save the auth request state so that it can be restored if the activity is recreated. */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        InstrumentUtil.addMetricEvent("SaveStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
        outState.putParcelable(AUTH_REQUEST_KEY, authRequest);
        // restoreState reads the id from the saved bundle, so it is saved with the request
        outState.putString("stitchingId", stitchingId);
    }

    @Override
    public final void onStop() {

        try {

            super.onStop();
            authRequest.stopped = true;
            authRequest.stopCount++;
            // Removing the 12 s task here means it fires only if the activity never left the
            // foreground, that is, the login UI never came up.
            handler.removeCallbacks(delayedCancelTask);
        } catch (Exception exception) {
            finishWithError("OnStopFailed", exception.toString());
        }
    }

    private void scheduleCancel(String cancelProperty) {

        TextView textView = findViewById(R.id.loading_text);
        textView.setText("Canceling your Amazon Pay authorization");
        /* Wait 1 sec with the canceling text shown before finishing with the cancel error */
        Handler loadingCancelHandler = new Handler();
        loadingCancelHandler.postDelayed(() -> {
            InstrumentUtil.addMetricEvent("LoginDroppedOff", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);  //Login Dropped Off
            finishWithError(cancelProperty, "Auth cancelled");
        }, 1000);
    }

    public final void cancelAuthorization() {
        /* Mark the request as cancelled and finish with the cancel error on the UI thread. */
        authRequest.cancelled = true;
        // cancelled is set on the calling thread before the UI post, so a listener callback during
        // the 1 s cancel delay is treated as a false login.
        runOnUiThread(() -> {
            scheduleCancel("AuthCancelled");
        });
    }

    /**
     * A null bundle finishes with AUTH_FAILURE. Otherwise stitchingId becomes the bundle's
     * "stitchingId", or null if absent.
     */
    public final void restoreState(Bundle savedBundle) {
        if (isNull(savedBundle)) {
            InstrumentUtil.addMetricEvent("SavedBundleNotPresent", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId); //Saved Bundle not present
            finishWithError("AUTH_FAILURE", "SavedBundleNotPresent");
            return;
        }

        stitchingId = savedBundle.getString("stitchingId");

        authRequest = savedBundle.getParcelable(AUTH_REQUEST_KEY);

        if (isNull(authRequest)) {
            InstrumentUtil.addMetricEvent("ExtractStateFailed", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);            //Extract State Failed
            finishWithError("AUTH_FAILURE", "NullAuthRequestExtracted");
            return;
        }
        InstrumentUtil.addMetricEvent("ExtractStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);            //Extract State successful
    }

    /**
     * Always returns RESULT_CANCELED with an AmazonPayError of code "AUTH_ERROR" under "ERROR";
     * failureMessage reaches only the metric event.
     */
    public final void finishWithError(String error, String failureMessage) {
        InstrumentUtil.addMetricEvent(error, failureMessage, stitchingId);
        AmazonPayError amazonPayError = new AmazonPayError("AUTH_ERROR", error);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ERROR", amazonPayError);
        finishWithResult(new Intent().putExtras(bundle), RESULT_CANCELED, stitchingId);
    }

    public final void finishWithResult(Intent callbackIntent, int resultCode, String stitchingId) {
        InstrumentUtil.addMetricEvent("AUTHORIZE.OperationCompleted", "AUTHORIZE", stitchingId);                 //Authorize Operation completed
        setResult(resultCode, callbackIntent);
        InstrumentUtil.addMetricEvent("AuthComplete", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);                                         //Auth flow completed
        finish();
    }

    public final void onAuthorizeSuccess(AuthorizeResult result) {

        /* The activity may have been recreated; restore the auth request state from the intent extras.
         * If cancel or back was already handled, this is a false login callback.
         */
        if (isNull(authRequest)) {
            // restoreState also overwrites stitchingId from these extras, so the metric below uses
            // that id.
            if (nonNull(getIntent().getExtras())) {
                restoreState(getIntent().getExtras());
                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //onAuthorizeListener called after the activity is destroyed, false login needs to be nullified
            }
        }

        // A success arriving after cancel or back is logged and dropped, because that path already
        // called finishWithResult; so is one with no state to restore.
        if (isNull(authRequest) || authRequest.cancelled || authRequest.backPressed) {
            InstrumentUtil.addMetricEvent("FalseLoginSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //False login success
        } else {
            Intent intent = new Intent();
            Bundle packagedResults = new Bundle();

            // A redirect through onNewIntent counts as a Custom Tab success, otherwise as SSO;
            // this only changes the metric.
            if (authRequest.newIntentReceived) {
                InstrumentUtil.addMetricEvent("CCTAuthSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
            } else {
                InstrumentUtil.addMetricEvent("SSOAuthSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);    //SSO Auth success
            }

            packagedResults.putSerializable("authCode", result.getAuthorizationCode());
            packagedResults.putSerializable("lwaClientId", result.getClientId());
            packagedResults.putSerializable("redirectUri", result.getRedirectURI());
            intent.putExtras(packagedResults);

            packagedResults = intent.getExtras();
            packagedResults.putSerializable("AUTH_STATUS", "GRANTED");
            intent.putExtras(packagedResults);
            finishWithResult(intent, RESULT_OK, stitchingId);
        }
    }

    public final void onAuthorizeCancel(AuthCancellation cancellation) {

        /* The activity may have been recreated; restore the auth request state from the intent extras.
         * If cancel or back was already handled, this is a false login callback.
         */
        if (isNull(authRequest)) {
            if (nonNull(getIntent().getExtras())) {
                restoreState(getIntent().getExtras());
                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //onAuthorizeListener called after the activity is destroyed, false login needs to be nullified
            }
        }

        if (isNull(authRequest) || authRequest.cancelled || authRequest.backPressed) {
            InstrumentUtil.addMetricEvent("FalseLoginCanceled", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //False login cancelled
        } else {
            InstrumentUtil.addMetricEvent("AuthCancelled", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);                                     //User cancelled login
            // Both causes return RESULT_OK: FAILED_AUTHENTICATION maps to DENIED and every other
            // cause to FAILURE, so callers must read AUTH_STATUS, not the result code.
            if (cancellation.getCause() == AuthCancellation.Cause.FAILED_AUTHENTICATION) {
                Intent callbackIntent = new Intent();
                Bundle packagedResults = new Bundle();
                packagedResults.putSerializable("AUTH_STATUS", "DENIED");
                callbackIntent.putExtras(packagedResults);
                finishWithResult(callbackIntent, RESULT_OK, stitchingId);
            } else {
                Intent callbackIntent = new Intent();
                Bundle packagedResults = new Bundle();
                packagedResults.putSerializable("AUTH_STATUS", "FAILURE");
                callbackIntent.putExtras(packagedResults);
                finishWithResult(callbackIntent, RESULT_OK, stitchingId);
            }
        }
    }

    /**
     * Parses a raw response string when no RequestContext exists and routes it to the cancel or
     * success handlers. An AuthError from parsing is thrown to onResume.
     */
    public final void handleAuthResponse(String authResponse) throws AuthError {
        AuthorizationResponseParser parser = new AuthorizationResponseParser();
        Bundle result = parser.extractResultsBundle(authResponse, null);
        // if the error cause id present then the authentication was cancelled.
        if (result.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
            onAuthorizeCancel(new AuthCancellation(result));
        } else if (!result.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false)) {
            InstrumentUtil.addMetricEvent("ReturnAuthCodeFalse", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
            finishWithError("AUTH_FAILURE", "Authorisation failed");
        } else {
            if (TextUtils.isEmpty(result.getString("code"))) {
                InstrumentUtil.addMetricEvent("EmptyCode", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
                finishWithError("AUTH_FAILURE", "Authorisation failed");

            } else {

                /* Build the authorize result from the returned code, client id and redirect URI. */
                Bundle response = new Bundle();
                response.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, result.getString("code"));
                // Client id and redirect URI come from InternalAuthManager, not from the response;
                // only the code is taken from the response.
                response.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val, InternalAuthManager.getInstance(this).getClientId());
                response.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val,
                        InternalAuthManager.getInstance(this).getRedirectURI(this));
                onAuthorizeSuccess(new AuthorizeResult(response));
            }
        }
    }

    public final void onAuthorizeError(AuthError error) {

        /* The activity may have been recreated; restore the auth request state from the intent extras.
         * If cancel or back was already handled, this is a false login callback.
         */
        if (isNull(authRequest)) {
            if (nonNull(getIntent().getExtras())) {
                restoreState(getIntent().getExtras());
                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId); //onAuthorizeListener called after the activity is destroyed, false login needs to be nullified
            }
        }

        if (isNull(authRequest) || authRequest.cancelled || authRequest.backPressed) {
            InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);           //False login failed
        } else {
            InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);                                                      // Authentication failed
            finishWithError("START_BROWSING_ERROR", error.toString());
        }
    }

    /**
     * Forwards each listener callback to the activity methods, so every result goes through the
     * false-login checks.
     */
    public final class AuthorizeCallback extends AuthorizeListener {

        @Override
        public final void onSuccess(AuthorizeResult result) {
            AuthActivity.this.onAuthorizeSuccess(result);
        }

        @Override
        public final void onError(AuthError ae) {
            AuthActivity.this.onAuthorizeError(ae);
        }

        @Override
        public final void onCancel(AuthCancellation cause) {
            AuthActivity.this.onAuthorizeCancel(cause);
        }
    }
}
