/*
 * Builds a list of 0/1 Integers by appending fixed-width fields of numbers, most significant bit
 * first.
 */
package app.consent;

import java.util.ArrayList;

public final class BitSequenceBuilder {
  public final ArrayList bits;

  /**
   * initialCapacity only sizes the list; it starts empty.
   */
  public BitSequenceBuilder(int initialCapacity) {
    this.bits = new ArrayList(initialCapacity);
  }

  // Appends the lowest bitCount bits of number, most significant bit first.
  public final void appendBits(int number, int bitCount) {
    if (bitCount > 0) {
      for (int bitIndex = bitCount - 1; -1 < bitIndex; bitIndex--) {
        // For example, number 5 with bitCount 4 appends 0, 1, 0, 1; a bitCount of zero or less
        // appends nothing.
        bits.add(Integer.valueOf((number >> bitIndex) & 1));
      }
    }
  }
}
