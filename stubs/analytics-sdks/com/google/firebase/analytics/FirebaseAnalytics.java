/*
 * Stand-in for Firebase Analytics (not served here): the consent enums, getInstance and
 * setConsent that CyroDorCMP calls by reflection. Like the real SDK it is not ready until the app
 * has started it (start(context), where Firebase would initialise its app); until then
 * getInstance throws. setConsent records the values so a run can show them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseAnalytics {
  public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

  public enum ConsentStatus { GRANTED, DENIED }

  private static FirebaseAnalytics instance;

  public final Map<ConsentType, ConsentStatus> consent = new LinkedHashMap<>();

  public static void start(Context context) {
    instance = new FirebaseAnalytics();
  }

  public static FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      throw new IllegalStateException("Firebase is not initialised in this process");
    }
    return instance;
  }

  public void setConsent(Map<ConsentType, ConsentStatus> values) {
    consent.putAll(values);
  }
}
