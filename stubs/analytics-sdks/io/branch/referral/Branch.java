/*
 * Stand-in for the Branch SDK's Branch class (not served here): the instance getters and the
 * members that BranchConsentBridge calls, each recording what it was given so a run can show it.
 */
package io.branch.referral;

import android.content.Context;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Branch {
  private static final Branch instance = new Branch();

  public static Boolean trackingDisabled;
  public int logouts;
  public final Map<String, String> requestMetadata = new LinkedHashMap<>();

  public static Branch getInstance() {
    return instance;
  }

  public static Branch getInstance(Context context) {
    return instance;
  }

  public static void disableTracking(boolean value) {
    trackingDisabled = value;
  }

  public void logout() {
    logouts++;
  }

  public void setRequestMetadata(String key, String value) {
    requestMetadata.put(key, value);
  }
}
