/*
 * Orders SpecialFeatureModel objects by featureId with Kotlin's compareValues, where a null
 * featureId sorts before non-null ones.
 */
package app.consent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SpecialFeatureComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    return ComparisonsKt.compareValues(((SpecialFeatureModel) first).getFeatureId(), ((SpecialFeatureModel) second).getFeatureId());
  }
}
