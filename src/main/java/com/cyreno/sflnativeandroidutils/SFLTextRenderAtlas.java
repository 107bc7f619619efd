/*
 * Holds a glyph atlas for text rendering. It copies every pixel of a bitmap into an int array and
 * keeps four per-character float arrays of packed positions and sizes. Getters return these fields
 * as stored. The four float arrays are kept by reference, not copied, so changes the caller makes
 * later show through the getters.
 */
package com.cyreno.sflnativeandroidutils;

import android.graphics.Bitmap;

public class SFLTextRenderAtlas {

    private int atlasWidth;
    private int atlasHeight;
    /**
     * Packed ARGB colour ints in row-major order: pixel (x, y) is at index y * atlasWidth + x.
     */
    private int[] atlasColors;
    private float[] packedX;
    private float[] packedY;
    private float[] packedWidths;
    private float[] packedHeights;

    public SFLTextRenderAtlas(Bitmap atlasBitmap, float[] charPackedX, float[] charPackedY, float[] charWidths, float[] charHeights) {

        atlasWidth = atlasBitmap.getWidth();
        atlasHeight = atlasBitmap.getHeight();
        // One int per pixel; for example, a 4x2 bitmap gives 8 entries, and pixel (1, 1) is at
        // index 5.
        atlasColors = new int[atlasBitmap.getWidth()*atlasBitmap.getHeight()];
        // A stride equal to the width packs the rows with no gaps, which matches the index formula
        // of the colour array.
        atlasBitmap.getPixels(atlasColors, 0, atlasBitmap.getWidth(), 0, 0, atlasBitmap.getWidth(), atlasBitmap.getHeight());
        // The four arrays are presumably indexed by character and must share their indexing; their
        // lengths are not checked here.
        packedX = charPackedX;
        packedY = charPackedY;
        packedWidths = charWidths;
        packedHeights = charHeights;
    }

    /**
     * Returns the internal array itself, so writes to it change the atlas data.
     */
    public int[] GetAtlasColors() {
        return atlasColors;
    }

    public int GetAtlasHeight() {
        return atlasHeight;
    }

    public int GetAtlasWidth() {
        return atlasWidth;
    }

    public float[] GetPackedHeights() {
        return packedHeights;
    }

    public float[] GetPackedWidths() {
        return packedWidths;
    }

    public float[] GetPackedX() {
        return packedX;
    }

    public float[] GetPackedY() {
        return packedY;
    }
}
