package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.browsing.BrowsingLauncher;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.UUID;

/**
 * <p>Activity that is responsible for launching the browsing experience and
 * getting back the data on success/failure</p>
 */
public class BrowsingActivity extends AppCompatActivity {

  /**
   * Delay in milliseconds before the browser launch posted from onResume runs.
   */
  public static final Integer browserLaunchDelay = 100;
  public BrowsingRequest request;
  public ApayUncaughtExceptionHandler exceptionHandler;
  public String stitchingId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // Initialise activity
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        // Below API 28 the opaque theme is used. It must be set before super.onCreate and
        // setContentView or it has no effect.
        setTheme(R.style.AppTheme_Opaque);
      }
      super.onCreate(savedInstanceState);

      // Set Uncaught Exception Handler
      exceptionHandler = new ApayUncaughtExceptionHandler(this, "UNKNOWN");
      // Replaces the process-wide default handler. onDestroy puts the previous one back.
      Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

      // Set dummy content view
      setContentView(R.layout.browsing_activity);

      // Order is saved state, then intent extras, then a fresh UUID. If extras exist without a
      // "stitchingId" key, this is null.
      stitchingId = resolveStitchingId(savedInstanceState);

      // Fresh start. Pick up the request from the intent extras.
      if (savedInstanceState == null) {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
          finishWithError("IntentExtrasNotFound", "Invalid Request : "
              + "Intent Extras not passed from 3p App");
          return;
        }
        // Both branches read the request under "BrowsingActivityRequest", the same key
        // onSaveInstanceState writes. A missing request finishes the activity inside
        // restoreRequest.
        restoreRequest(intentExtras);
      } else {
        // let onResume handle the browser launch
        restoreRequest(savedInstanceState);
      }

      InstrumentUtil.addMetricEvent("OnCreateCalled", "BrowsingActivity", stitchingId);
    } catch (Exception ex) {
      finishWithError("OnCreateFailed", ex.toString());
    }
  }

  @Override
  public void onDestroy() {
    try {
      super.onDestroy();
      // Reads the id from the current intent, which onNewIntent may have replaced, or a new UUID
      // if it has no extras. It may not equal the field.
      InstrumentUtil.addMetricEvent("OnDestroyCalled", "BrowsingActivity",
          resolveStitchingId(null));

      // Clear Exception Handler
      Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.getPrevDefaultExceptionHandler());
      // Torn down only after the previous default handler is restored, so the process is never
      // left pointing at a torn-down handler.
      exceptionHandler.tearDown();
      exceptionHandler = null;
    } catch (Exception ex) {
      finishWithError("OnDestroyFailed", ex.toString());
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    try {
      super.onNewIntent(intent);
      // onResume reads getIntent(), so the redirect intent must replace the original here or its
      // data would be missed.
      setIntent(intent);

      // Remember that onNewIntent was called
      // Required to figure out if we got redirected or cancelled the
      // operation
      request.setIsNewIntentCalled(true);

      InstrumentUtil.addMetricEvent("OnNewIntentCalled", "BrowsingActivity",
          stitchingId);
    } catch (Exception ex) {
      finishWithError("OnNewIntentFailed", ex.toString());
    }
  }

  /**
   * <p>Wraps launching of the browser</p>
   */
  @Override
  public void onResume() {
    try {
      super.onResume();

      // Browser is being launched for the first time
      if (!request.isBrowserLaunched()) {
        InstrumentUtil.addMetricEvent("BrowsingInitiated", "BrowsingActivity",
            stitchingId);

        // The launch is posted to the main looper 100 ms later. Launch errors finish with
        // RESULT_CANCELED and the AmazonPayError under "ERROR".
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
          try {
            BrowsingLauncher.launch(request, BrowsingActivity.this);
            InstrumentUtil.addMetricEvent("OpenUrlSuccess", "BrowsingActivity", stitchingId);
          } catch (AmazonPayError e) {
            finishWithResult(buildErrorIntent(e), RESULT_CANCELED);
          }
        }, browserLaunchDelay);

        // Set synchronously, before the posted launch runs, so a later onResume or a
        // saved-and-restored request takes the return branch and never launches twice.
        request.setIsBrowserLaunched(true);
      } else {
        // Browser launched already and we are back
        Intent result = getIntent();
        if (result.getData() != null) {
          // Activity can get kicked off with result intent from the browser redirect.
          // If browser redirected back with some result data, then it is considered
          // SUCCESS
          InstrumentUtil.addMetricEvent("BrowserRedirectSuccess", "BrowsingActivity", stitchingId);
          // The redirect intent itself is the result. Its data URI is also copied to the "SUCCESS"
          // extra.
          result.putExtra("SUCCESS", getIntent().getData());
          finishWithResult(result, RESULT_OK);
        } else {
          // Activity got plugged back without any result intent.
          // Unless onNewIntent() was invoked, the operation is treated as cancelled.
          if (!request.isNewIntentCalled()) {
            InstrumentUtil.addMetricEvent("BrowsingCanceled", "BrowsingActivity", stitchingId);
            runOnUiThread(this::showCancellation);
          }
        }
      }
    } catch (Exception ex) {
      finishWithError("OnResumeFailed", ex.toString());
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the request with its launch and new-intent flags, so a recreated activity resumes in
    // the right branch.
    outState.putParcelable("BrowsingActivityRequest", request);
    // resolveStitchingId reads the id from saved state first.
    outState.putString("stitchingId", stitchingId);
  }

  public final String resolveStitchingId(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      return savedInstanceState.getString("stitchingId");
    }

    if (getIntent().getExtras() != null) {
      return getIntent().getStringExtra("stitchingId");
    }

    return UUID.randomUUID().toString();
  }

  /**
   * <p>Method to show cancellation displayed with SDK default caption.</p>
   */
  private void showCancellation() {
    ((TextView) findViewById(R.id.loading_text)).setText(
        R.string.canceling_your_amazon_pay_transaction);
    finishWithResult(buildErrorIntent(new AmazonPayError("PAYMENT_ERROR", "Operation Canceled by "
        + "User")), RESULT_CANCELED);
  }

  /**
   * Log appropriate metric and return error back to Merchant
   *
   * @param metric Metric Key to emit out
   * @param reason Error Message to be sent to merchant
   */
  public final void finishWithError(String metric, String reason) {
    InstrumentUtil.addMetricEvent(metric, "BrowsingActivity", stitchingId);
    finishWithResult(buildErrorIntent(new AmazonPayError("PAYMENT_ERROR", reason)),
        RESULT_CANCELED);
  }

  /**
   * The error travels as a Parcelable under "ERROR" in an intent with no action or data.
   */
  public final Intent buildErrorIntent(AmazonPayError error) {
    Bundle b = new Bundle();
    b.putParcelable("ERROR", error);
    return new Intent().putExtras(b);
  }

  public final void finishWithResult(Intent intent, Integer resultCode) {
    // Send response and clean up
    setResult(resultCode, intent);
    finish();
  }

  public final void restoreRequest(Bundle bundle) {
    // On null, the field stays null and the activity finishes.
    request = bundle.getParcelable("BrowsingActivityRequest");
    if (request == null) {
      InstrumentUtil.addMetricEvent("ExtractStateFailed", "BrowsingActivity", stitchingId);
      finishWithError("ExtractStateFailed", "BrowsingRequestExtractionFailed");
    } else {
      // exceptionHandler must already exist. onCreate creates it before any call here.
      exceptionHandler.setStitchingId(stitchingId);
      InstrumentUtil.addMetricEvent("ExtractStateSuccess", "BrowsingActivity", stitchingId);
    }
  }
}
