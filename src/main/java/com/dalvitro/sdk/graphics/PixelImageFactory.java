/*
 * Builds a PixelImage from rows of ARGB values by copying each row into one row-major array.
 */
package com.dalvitro.sdk.graphics;

public class PixelImageFactory {

    /**
     * The matrix is indexed [row][column] and holds ARGB pixels.
     */
    public static PixelImage fromMatrix(int[][] matrix) {
        int height = matrix.length;
        // The first row sets the width, so every row must be at least that long; an empty matrix
        // gives a 0x0 image.
        int width = height == 0 ? 0 : matrix[0].length;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(matrix[y], 0, pixels, y * width, width);
        }
        return new PixelImage(width, height, pixels);
    }
}
