package com.amazon.android.apay.commonlibrary.commonlib.exception;

import android.app.Activity;

import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;

import java.util.Arrays;

/**
 * <p>Default uncaught exception handler while an SDK activity is alive: records the crash as a
 * metric event under the flow's stitching id, then hands it to the handler that was the default
 * before, so the app's own crash handling still runs.</p>
 */
public class ApayUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final Thread.UncaughtExceptionHandler prevDefaultExceptionHandler;
  private Activity activity;
  private String stitchingId;

  public ApayUncaughtExceptionHandler(Activity activity, String stitchingId) {
    this.prevDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    this.activity = activity;
    this.stitchingId = stitchingId;
  }

  public Thread.UncaughtExceptionHandler getPrevDefaultExceptionHandler() {
    return prevDefaultExceptionHandler;
  }

  public void setStitchingId(String stitchingId) {
    this.stitchingId = stitchingId;
  }

  /**
   * Drops the activity; a later crash is still passed on, without naming a screen.
   */
  public void tearDown() {
    activity = null;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    String component = activity == null ? "UNKNOWN" : activity.getClass().getSimpleName();
    InstrumentUtil.addMetricEvent("Error", component, "UncaughtException",
        throwable + " " + Arrays.toString(throwable.getStackTrace()), stitchingId);
    if (prevDefaultExceptionHandler != null) {
      prevDefaultExceptionHandler.uncaughtException(thread, throwable);
    }
  }
}
