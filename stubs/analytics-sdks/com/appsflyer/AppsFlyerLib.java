/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served here): the singleton and the setters
 * that AppsFlyerConsentBridge calls, each recording what it was given so a run can show it.
 */
package com.appsflyer;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppsFlyerLib {
  private static final AppsFlyerLib instance = new AppsFlyerLib();

  public Boolean stopped;
  public Boolean anonymized;
  public final Map<String, Object> consentData = new LinkedHashMap<>();
  public final Map<String, Object> additionalData = new LinkedHashMap<>();

  public static AppsFlyerLib getInstance() {
    return instance;
  }

  public void setIsStopped(boolean value) {
    stopped = value;
  }

  public void anonymizeUser(boolean value) {
    anonymized = value;
  }

  public void setConsentData(Map<String, ?> data) {
    consentData.putAll(data);
  }

  public void setAdditionalData(Map<String, ?> data) {
    additionalData.putAll(data);
  }
}
