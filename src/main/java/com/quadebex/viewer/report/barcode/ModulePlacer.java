/*
 * Assigns grid cells to the bits of numbered codewords by a diagonal zigzag: placeModules clears
 * the grid, then alternates up-right and down-left sweeps. Each sweep drops an eight-cell block at
 * every free anchor, and at certain sweep positions it first places one of four corner shapes.
 * setModule wraps coordinates that fall off the top or left edge and stores 10 * codeword + bit,
 * so codeword 3, bit 5 reads 35. rows, columns and a modules array of rows * columns cells must be
 * set before placeModules runs.
 */
package com.quadebex.viewer.report.barcode;

class ModulePlacer {
    public int rows;
    public int columns;
    public int[] modules;
    final DataMatrix matrix;

    /**
     * Writes the eight bits of one codeword into a block whose bottom-right cell is (row, col),
     * with bits 1 and 2 two rows above and bit 8 at the anchor.
     */
    private void placeUtah(int row, int col, int codeword) {
        this.setModule(row - 2, col - 2, codeword, 1);
        this.setModule(row - 2, col - 1, codeword, 2);
        this.setModule(row - 1, col - 2, codeword, 3);
        this.setModule(row - 1, col - 1, codeword, 4);
        this.setModule(row - 1, col, codeword, 5);
        this.setModule(row, col - 2, codeword, 6);
        this.setModule(row, col - 1, codeword, 7);
        this.setModule(row, col, codeword, 8);
    }

    /**
     * Corner shapes split one codeword between the bottom-left and top-right edges, where the
     * regular block cannot fit; placeModules picks each by sweep position and column count.
     */
    private void placeCorner1(int codeword) {
        this.setModule(this.rows - 1, 0, codeword, 1);
        this.setModule(this.rows - 1, 1, codeword, 2);
        this.setModule(this.rows - 1, 2, codeword, 3);
        this.setModule(0, this.columns - 2, codeword, 4);
        this.setModule(0, this.columns - 1, codeword, 5);
        this.setModule(1, this.columns - 1, codeword, 6);
        this.setModule(2, this.columns - 1, codeword, 7);
        this.setModule(3, this.columns - 1, codeword, 8);
    }

    private void placeCorner2(int codeword) {
        this.setModule(this.rows - 3, 0, codeword, 1);
        this.setModule(this.rows - 2, 0, codeword, 2);
        this.setModule(this.rows - 1, 0, codeword, 3);
        this.setModule(0, this.columns - 4, codeword, 4);
        this.setModule(0, this.columns - 3, codeword, 5);
        this.setModule(0, this.columns - 2, codeword, 6);
        this.setModule(0, this.columns - 1, codeword, 7);
        this.setModule(1, this.columns - 1, codeword, 8);
    }

    private void placeCorner3(int codeword) {
        this.setModule(this.rows - 3, 0, codeword, 1);
        this.setModule(this.rows - 2, 0, codeword, 2);
        this.setModule(this.rows - 1, 0, codeword, 3);
        this.setModule(0, this.columns - 2, codeword, 4);
        this.setModule(0, this.columns - 1, codeword, 5);
        this.setModule(1, this.columns - 1, codeword, 6);
        this.setModule(2, this.columns - 1, codeword, 7);
        this.setModule(3, this.columns - 1, codeword, 8);
    }

    private void placeCorner4(int codeword) {
        this.setModule(this.rows - 1, 0, codeword, 1);
        this.setModule(this.rows - 1, this.columns - 1, codeword, 2);
        this.setModule(0, this.columns - 3, codeword, 3);
        this.setModule(0, this.columns - 2, codeword, 4);
        this.setModule(0, this.columns - 1, codeword, 5);
        this.setModule(1, this.columns - 3, codeword, 6);
        this.setModule(1, this.columns - 2, codeword, 7);
        this.setModule(1, this.columns - 1, codeword, 8);
    }

    public final void placeModules() {
        // Numbering from 1 keeps every placed value at 11 or more, so 0 can mean an unfilled cell.
        int codeword = 1;
        int r = 4;
        int c = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                this.modules[row * this.columns + col] = 0;
            }
        }
        do {
            if (r == this.rows && c == 0) {
                this.placeCorner1(codeword++);
            }
            // Corner 2 and corner 3 never both fire, since columns % 8 == 4 implies columns % 4 ==
            // 0.
            if (r == this.rows - 2 && c == 0 && this.columns % 4 != 0) {
                this.placeCorner2(codeword++);
            }
            if (r == this.rows - 2 && c == 0 && this.columns % 8 == 4) {
                this.placeCorner3(codeword++);
            }
            if (r == this.rows + 4 && c == 2 && this.columns % 8 == 0) {
                this.placeCorner4(codeword++);
            }
            // sweep up and to the right
            do {
                // Anchors outside the grid or already filled are skipped, and the codeword number
                // advances only when a block is placed.
                if (r < this.rows && c >= 0 && this.modules[r * this.columns + c] == 0) {
                    this.placeUtah(r, c, codeword++);
                }
                r -= 2;
                c += 2;
            } while (r >= 0 && c < this.columns);
            r++;
            c += 3;
            // sweep down and to the left
            do {
                if (r >= 0 && c < this.columns && this.modules[r * this.columns + c] == 0) {
                    this.placeUtah(r, c, codeword++);
                }
                r += 2;
                c -= 2;
            } while (r < this.rows && c >= 0);
            r += 3;
            c++;
        } while (r < this.rows || c < this.columns);
        // fill the unused bottom-right corner
        if (this.modules[this.rows * this.columns - 1] == 0) {
            // If the bottom-right cell was never reached, it and the cell at row rows - 2, column
            // columns - 2 are set to 1, a value no codeword bit yields.
            int[] cells = this.modules;
            int lastIndex = this.rows * this.columns - 1;
            this.modules[this.rows * this.columns - this.columns - 2] = 1;
            cells[lastIndex] = 1;
        }
    }

    private void setModule(int row, int col, int codeword, int bit) {
        // The row wraps first because doing so can push col negative: with rows = 10, (10 + 4) % 8
        // is 6, so row -1 becomes 9 and col moves 2 left, and the next test may then wrap col as
        // well.
        if (row < 0) {
            row += this.rows;
            col += 4 - (this.rows + 4) % 8;
        }
        if (col < 0) {
            col += this.columns;
            row += 4 - (this.columns + 4) % 8;
        }
        this.modules[row * this.columns + col] = 10 * codeword + bit;
    }

    ModulePlacer(DataMatrix dataMatrix) {
        this.matrix = dataMatrix;
    }
}
