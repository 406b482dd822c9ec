/*
 * Immutable value holding four opt-out flags (sale, sharing, targeted advertising, sensitive data
 * processing), with equals, hashCode and toString based on content over all four in declaration
 * order. It has no analytics or advertising allow flags, unlike USNatChoices.
 */
package app.consent;

public final class USNatDecodedChoices {
  public final boolean saleOptOut;
  public final boolean sharingOptOut;
  public final boolean targetedAdvertisingOptOut;
  public final boolean sensitiveDataProcessingOptOut;

  public USNatDecodedChoices(boolean saleOptOut, boolean sharingOptOut, boolean targetedAdvertisingOptOut, boolean sensitiveDataProcessingOptOut) {
    this.saleOptOut = saleOptOut;
    this.sharingOptOut = sharingOptOut;
    this.targetedAdvertisingOptOut = targetedAdvertisingOptOut;
    this.sensitiveDataProcessingOptOut = sensitiveDataProcessingOptOut;
  }

  @Override
  public final String toString() {
    return "USNatDecodedChoices(saleOptOut=" + this.saleOptOut + ", sharingOptOut=" + this.sharingOptOut + ", targetedAdvertisingOptOut=" + this.targetedAdvertisingOptOut + ", sensitiveDataProcessingOptOut=" + this.sensitiveDataProcessingOptOut + ')';
  }

  @Override
  public final int hashCode() {
    // Nested form of the 31-multiplier fold, ((sale*31 + sharing)*31 + targeted)*31 + sensitive,
    // using Boolean.hashCode values of 1231 for true and 1237 for false.
    return Boolean.hashCode(this.sensitiveDataProcessingOptOut) + ((Boolean.hashCode(this.targetedAdvertisingOptOut) + ((Boolean.hashCode(this.sharingOptOut) + (Boolean.hashCode(this.saleOptOut) * 31)) * 31)) * 31);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof USNatDecodedChoices)) {
      return false;
    }
    USNatDecodedChoices other = (USNatDecodedChoices) obj;
    // Compares the flags in declaration order and stops at the first difference; these are the
    // same fields hashCode uses.
    if (this.saleOptOut != other.saleOptOut) {
      return false;
    }
    if (this.sharingOptOut != other.sharingOptOut) {
      return false;
    }
    if (this.targetedAdvertisingOptOut != other.targetedAdvertisingOptOut) {
      return false;
    }
    return this.sensitiveDataProcessingOptOut == other.sensitiveDataProcessingOptOut;
  }
}
