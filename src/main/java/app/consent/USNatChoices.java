/*
 * Immutable value holding six consent flags: four opt-outs (sale, sharing, targeted advertising,
 * sensitive data processing) and two allow flags, for analytics and advertising. It works like a
 * Kotlin data class: copy builds a changed copy, and equals, hashCode and toString cover
 * all six fields in declaration order. Two instances with the same flags are equal and hash alike,
 * so they can serve as map keys or as state values compared by content.
 */
package app.consent;

public final class USNatChoices {
  public final boolean saleOptOut;
  public final boolean sharingOptOut;
  public final boolean targetedAdvertisingOptOut;
  public final boolean sensitiveDataProcessingOptOut;
  public final boolean allowAnalytics;
  public final boolean allowAdvertising;

  public USNatChoices(boolean saleOptOut, boolean sharingOptOut, boolean targetedAdvertisingOptOut, boolean sensitiveDataProcessingOptOut, boolean allowAnalytics, boolean allowAdvertising) {
    this.saleOptOut = saleOptOut;
    this.sharingOptOut = sharingOptOut;
    this.targetedAdvertisingOptOut = targetedAdvertisingOptOut;
    this.sensitiveDataProcessingOptOut = sensitiveDataProcessingOptOut;
    this.allowAnalytics = allowAnalytics;
    this.allowAdvertising = allowAdvertising;
  }

  // Each set bit of mask takes that value from choices instead of the argument.
  public static USNatChoices copy(USNatChoices choices, boolean saleOptOut, boolean sharingOptOut, boolean targetedAdvertisingOptOut, boolean sensitiveDataProcessingOptOut, boolean allowAnalytics, boolean allowAdvertising, int mask) {
    // For example, mask 62 (every bit except 1) takes all fields from choices except saleOptOut,
    // which comes from the argument; mask 0 uses all six arguments.
    if ((mask & 1) != 0) {
      saleOptOut = choices.saleOptOut;
    }
    if ((mask & 2) != 0) {
      sharingOptOut = choices.sharingOptOut;
    }
    if ((mask & 4) != 0) {
      targetedAdvertisingOptOut = choices.targetedAdvertisingOptOut;
    }
    if ((mask & 8) != 0) {
      sensitiveDataProcessingOptOut = choices.sensitiveDataProcessingOptOut;
    }
    if ((mask & 16) != 0) {
      allowAnalytics = choices.allowAnalytics;
    }
    if ((mask & 32) != 0) {
      allowAdvertising = choices.allowAdvertising;
    }
    // A null choices throws NullPointerException here even when mask is 0 and no field was read.
    choices.getClass();
    return new USNatChoices(saleOptOut, sharingOptOut, targetedAdvertisingOptOut, sensitiveDataProcessingOptOut, allowAnalytics, allowAdvertising);
  }

  @Override
  public final String toString() {
    return "USNatChoices(saleOptOut=" + this.saleOptOut + ", sharingOptOut=" + this.sharingOptOut + ", targetedAdvertisingOptOut=" + this.targetedAdvertisingOptOut + ", sensitiveDataProcessingOptOut=" + this.sensitiveDataProcessingOptOut + ", allowAnalytics=" + this.allowAnalytics + ", allowAdvertising=" + this.allowAdvertising + ')';
  }

  @Override
  public final int hashCode() {
    // This is a 31-multiplier fold over the fields in order. Boolean.hashCode gives 1231 for true
    // and 1237 for false, so flipping any single flag changes the result.
    int result = Boolean.hashCode(this.saleOptOut) * 31;
    result = (Boolean.hashCode(this.sharingOptOut) + result) * 31;
    result = (Boolean.hashCode(this.targetedAdvertisingOptOut) + result) * 31;
    result = (Boolean.hashCode(this.sensitiveDataProcessingOptOut) + result) * 31;
    result = (Boolean.hashCode(this.allowAnalytics) + result) * 31;
    return Boolean.hashCode(this.allowAdvertising) + result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof USNatChoices)) {
      return false;
    }
    USNatChoices other = (USNatChoices) obj;
    // Fields are compared one at a time, and the method returns false at the first mismatch;
    // hashCode uses the same six fields, so equal objects have equal hashes.
    if (this.saleOptOut != other.saleOptOut) {
      return false;
    }
    if (this.sharingOptOut != other.sharingOptOut) {
      return false;
    }
    if (this.targetedAdvertisingOptOut != other.targetedAdvertisingOptOut) {
      return false;
    }
    if (this.sensitiveDataProcessingOptOut != other.sensitiveDataProcessingOptOut) {
      return false;
    }
    if (this.allowAnalytics != other.allowAnalytics) {
      return false;
    }
    return this.allowAdvertising == other.allowAdvertising;
  }
}
