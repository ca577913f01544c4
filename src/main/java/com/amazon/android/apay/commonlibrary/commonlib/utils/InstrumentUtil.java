package com.amazon.android.apay.commonlibrary.commonlib.utils;

import android.util.Log;

/**
 * <p>Metric events of the SDK. Each event is written to the log, one line per event, tagged with
 * the stitching id that joins the events of one flow.</p>
 */
public final class InstrumentUtil {

  public static final String TAG = "AmazonPaySDK";

  private InstrumentUtil() {
  }

  /**
   * @param metric      what happened, e.g. "OnCreateCalled"
   * @param component   where it happened, e.g. "BrowsingActivity"
   * @param stitchingId id of the flow
   */
  public static void addMetricEvent(String metric, String component, String stitchingId) {
    Log.i(TAG, "metric=" + metric + " component=" + component + " stitchingId=" + stitchingId);
  }

  /**
   * An event with a type (e.g. "Error") and a detail such as a stack trace.
   */
  public static void addMetricEvent(String type, String component, String metric, String detail,
                                    String stitchingId) {
    Log.i(TAG, "type=" + type + " metric=" + metric + " component=" + component
        + " stitchingId=" + stitchingId + " detail=" + detail);
  }
}
