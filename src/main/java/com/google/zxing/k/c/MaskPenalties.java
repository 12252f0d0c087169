/*
 * Scores a module matrix of a QR code under four penalty rules and gives the bit of each of the
 * eight data mask patterns; a lower total marks a better mask. Every rule reads the matrix's byte
 * array as array[y][x], where 1 is a dark cell. Rules 1 to 3 look at runs and shapes of
 * neighbouring cells, and rule 4 at the share of dark cells.
 */
package com.google.zxing.k.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskPenalties {

  // Penalty rule 1: runs of same-coloured cells in rows and columns.
  static int applyMaskPenaltyRule1(ByteMatrix matrix) {
    // The horizontal pass walks the rows and the vertical pass the columns; the two sums are
    // added.
    return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
  }

  // Penalty rule 2: 2x2 blocks of the same colour, 3 points each.
  static int applyMaskPenaltyRule2(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    // The loops stop one short of the edge because each block reaches to x + 1 and y + 1. Blocks
    // overlap: a 3x3 area of one colour holds four of them and scores 12.
    for (int y = 0; y < height - 1; y++) {
      byte[] arrayY = array[y];
      for (int x = 0; x < width - 1; x++) {
        byte value = arrayY[x];
        if (value == arrayY[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
          penalty++;
        }
      }
    }
    return 3 * penalty;
  }

  // Penalty rule 3: finder-like 1:1:3:1:1 patterns with white space on one side, 40 points each.
  static int applyMaskPenaltyRule3(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte[] arrayY = array[y];

        // The seven cells must read dark, light, dark, dark, dark, light, dark, and the four cells
        // before them or the four after must be light. The helpers clamp to the matrix, so a side
        // that runs off the edge counts as light.
        if (x + 6 < width &&
                arrayY[x] == 1 &&
                arrayY[x + 1] == 0 &&
                arrayY[x + 2] == 1 &&
                arrayY[x + 3] == 1 &&
                arrayY[x + 4] == 1 &&
                arrayY[x + 5] == 0 &&
                arrayY[x + 6] == 1 &&
                (isWhiteHorizontal(arrayY, x - 4, x) || isWhiteHorizontal(arrayY, x + 7, x + 11))) {
          penalty += 1;
        }

        if (y + 6 < height &&
                array[y][x] == 1 &&
                array[y + 1][x] == 0 &&
                array[y + 2][x] == 1 &&
                array[y + 3][x] == 1 &&
                array[y + 4][x] == 1 &&
                array[y + 5][x] == 0 &&
                array[y + 6][x] == 1 &&
                (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11))) {
          penalty += 1;
        }

      }
    }
    // Each horizontal or vertical match adds one before the 40-point factor, so two matches score
    // 80.
    return penalty * 40;
  }

  // Returns whether no cell of the row in [from, to) is dark.
  private static boolean isWhiteHorizontal(byte[] array, int from, int to) {
    // Clamping can leave an empty range, which returns true.
    from = Math.max(from, 0);
    to = Math.min(to, array.length);

    for (int i = from; i < to; i++) {
      if (array[i] == 1) {
        return false;
      }
    }
    return true;
  }

  // Returns whether no cell of column x in rows [from, to) is dark.
  private static boolean isWhiteVertical(byte[][] array, int x, int from, int to) {
    from = Math.max(from, 0);
    to = Math.min(to, array.length);

    for (int i = from; i < to; i++) {
      if (array[i][x] == 1) {
        return false;
      }
    }
    return true;
  }

  // Penalty rule 4: 10 points for each full 5% by which the ratio of dark cells deviates from 50%.
  static int applyMaskPenaltyRule4(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int numDarkCells = 0;
    for (int y = 0; y < height; y++) {
      byte[] arrayY = array[y];
      for (int x = 0; x < width; x++) {
        if (arrayY[x] == 1) {
          numDarkCells += 1;
        }
      }
    }
    int numTotalCells = matrix.getHeight() * matrix.getWidth();
    // Integer steps: 10 * |2 * dark - total| / total counts the full 5% steps. Example: 21x21 =
    // 441 cells with 150 dark gives |300 - 441| = 141 and 1410 / 441 = 3, so 30 points. With 200
    // dark, 410 / 441 = 0 and there is no penalty.
    return Math.abs((numDarkCells << 1) - numTotalCells) * 10 / numTotalCells * 10;
  }

  // Returns whether the bit of the given mask pattern at (x, y) is zero.
  static boolean getDataMaskBit(int maskPattern, int x, int y) {
    // Example: pattern 2 at x = 3 gives 3 % 3 == 0, so true. Pattern 0 follows the parity of x + y
    // like a checkerboard. Any pattern outside 0 to 7 throws.
    switch (maskPattern) {
      case 0:
        return ((y + x) & 0x1) == 0;
      case 1:
        return (y & 0x1) == 0;
      case 2:
        return x % 3 == 0;
      case 3:
        return (y + x) % 3 == 0;
      case 4:
        // & binds looser than +, so this tests the parity of y / 2 + x / 3. In cases 5 to 7, == 0
        // compares the whole sum.
        return (y / 2 + x / 3 & 0x1) == 0;
      case 5:
        return y * x % 3 + (y * x & 0x1) == 0;
      case 6:
        return (y * x % 3 + (y * x & 0x1) & 0x1) == 0;
      case 7:
        return (y * x % 3 + (y + x & 0x1) & 0x1) == 0;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
  }

  /**
   * @return the penalty for runs of five or more cells of the same colour in each row or column:
   * 3 points for a run of five, plus one point for each further cell.
   */
  private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean horizontal) {
    int numPositions = horizontal ? matrix.getHeight() : matrix.getWidth();
    int numChecks = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] array = matrix.getArray();
    int penalty = 0;
    for (int i = 0; i < numPositions; i++) {
      // -1 matches no cell value, so the first cell always starts a new run of 1.
      byte prevBit = -1;
      int numInARow = 0;
      for (int j = 0; j < numChecks; j++) {
        byte bit = horizontal ? array[i][j] : array[j][i];
        if (bit == prevBit) {
          numInARow += 1;
        } else {
          // A run is scored when it ends: a run of 7 adds 7 - 5 + 3 = 5.
          if (numInARow >= 5) {
            penalty += numInARow - 5 + 3;
          }
          numInARow = 1;  // Include the cell itself.
          prevBit = bit;
        }
      }
      // A run that reaches the end of the row or column has no following cell, so it is scored
      // here.
      if (numInARow >= 5) {
        penalty += numInARow - 5 + 3;
      }
    }
    return penalty;
  }
}
