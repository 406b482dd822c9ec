/*
 * Orders StackPreview objects by id with Kotlin's compareValues; null ids sort first.
 */
package app.consent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class StackComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    return ComparisonsKt.compareValues(((StackPreview) first).getId(), ((StackPreview) second).getId());
  }
}
