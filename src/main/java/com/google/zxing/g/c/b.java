package com.google.zxing.g.c;

/**
 * A matrix of {@code byte} values stored row by row. Cells hold 0 or 1 once set;
 * {@link #d()} marks every cell as unset (-1).
 */
public final class b {

  private final byte[][] a;
  private final int b;
  private final int c;

  /**
   * @param byteWidth number of columns
   * @param byteHeight number of rows
   */
  public b(final int byteWidth, final int byteHeight) {
    // The array is indexed [row][column], so every accessor takes (x, y) but reads and writes
    // [y][x].
    a = new byte[byteHeight][byteWidth];
    b = byteWidth;
    c = byteHeight;
  }

  /**
   * @return height (number of rows)
   */
  public final int a() {
    return c;
  }

  /**
   * @return width (number of columns)
   */
  public final int b() {
    return b;
  }

  /**
   * @param byteX column
   * @param byteY row
   * @return the cell value
   */
  public final byte a(final int byteX, final int byteY) {
    return a[byteY][byteX];
  }

  /**
   * @return the backing array, indexed as [row][column]
   */
  public final byte[][] c() {
    // This is the live storage, not a copy, so writes through it change this matrix.
    return a;
  }

  /**
   * @param byteX column
   * @param byteY row
   * @param value value stored as a byte
   */
  public final void a(final int byteX, final int byteY, final int value) {
    // The cast keeps only the low 8 bits of value, so 256 is stored as 0.
    a[byteY][byteX] = (byte)value;
  }

  /**
   * @param byteX column
   * @param byteY row
   * @param value stored as 1 for true, 0 for false
   */
  public final void a(final int byteX, final int byteY, final boolean value) {
    a[byteY][byteX] = (byte)(value ? 1 : 0);
  }

  /**
   * Marks every cell as unset (-1).
   */
  public final void d() {
    final int h = c;
    final int w = b;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // 255 wraps to -1 as a byte, which is the unset marker; toString prints it as blank.
        a[y][x] = (byte)255;
      }
    }
  }

  @Override
  public final String toString() {
    // This is only a starting capacity of two characters per cell; the builder grows to fit the
    // row newlines.
    final StringBuilder result = new StringBuilder(2 * b * c + 2);

    for (int y = 0; y < c; ++y) {
      for (int x = 0; x < b; ++x) {
        switch (a[y][x]) {
          case 0 : result.append(" 0"); break;
          case 1 : result.append(" 1"); break;

          default : result.append("  "); break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
  
}
