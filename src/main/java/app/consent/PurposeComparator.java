/*
 * Orders PurposeModel objects by purposeId with Kotlin's compareValues, which sorts a null
 * purposeId first.
 */
package app.consent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PurposeComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    return ComparisonsKt.compareValues(((PurposeModel) first).getPurposeId(), ((PurposeModel) second).getPurposeId());
  }
}
