package com.google.zxing.g.c;

/**
 * Penalty score for runs of equal cells in a {@link b}, along rows and columns.
 */
final class d {

  static int a(final b bitMatrix) {
    return
        a(bitMatrix, true) +
        a(bitMatrix, false);

  }

  /**
   * Given n, the length of a run (n &gt;= 5)
   * Penalty N1 = (n − 5) + 3
   */
  private static int a(final b bitMatrix, final boolean hv) {
    int penalty = 0;
    int prevBit = -1;
    // When hv is true the lines are rows and the cells are columns; when false they are swapped.
    final int N = hv ? bitMatrix.a() : bitMatrix.b();
    final int N2 = hv ? bitMatrix.b() : bitMatrix.a();
    final byte[][] bytes = bitMatrix.c();

    for (int i = 0; i < N; i++) {
      // The count restarts on each line, so the first cell counts as 1 whether or not it matches
      // prevBit.
      int currentCount = 0;
      for (int j = 0; j < N2; j++) {
        final int bit = hv ? bytes[i][j] : bytes[j][i];
        if (bit == prevBit) {
          currentCount++;

          //  Particular cases
          if (currentCount == 5) {
            // A run of 5 scores 3 and each further cell adds 1, so a run of 7 scores 5.
            penalty += 3;
          } else if (currentCount > 5) {
            penalty++;
          }
        } else {
          currentCount = 1;
          prevBit = bit;
        }
      }
    }

    return penalty;
  }

}
