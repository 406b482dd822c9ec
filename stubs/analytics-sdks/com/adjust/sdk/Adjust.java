/*
 * Stand-in for the Adjust SDK's Adjust class (not served here): only the static members that
 * AdjustBridge calls, each recording what it was given so a run can show it.
 */
package com.adjust.sdk;

import android.content.Context;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Adjust {
  public static Boolean enabled;
  public static Boolean offlineMode;
  public static boolean forgotten;
  public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

  public static void gdprForgetMe(Context context) {
    forgotten = true;
  }

  public static void setEnabled(boolean value) {
    enabled = value;
  }

  public static void setOfflineMode(boolean value) {
    offlineMode = value;
  }

  public static void addSessionCallbackParameter(String key, String value) {
    sessionCallbackParameters.put(key, value);
  }
}
