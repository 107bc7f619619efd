/*
 * Checks that SFLTextRenderAtlas reads its bitmap's size and pixels row by row, and keeps the
 * character arrays it was given.
 */
package com.cyreno.sflnativeandroidutils;

import static org.junit.Assert.*;
import android.graphics.Bitmap;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFLTextRenderAtlasTest {
	@Test
	public void pixelsRowByRowAndCharacterArrays() {
		// Six pixels for a 3 by 2 bitmap: row 0 is the first three values and row 1 the last
		// three, so the colour array must match this one in order.
		int[] pixels = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xff000000, 0};
		float[] x = {0, 1}, y = {0, 0}, widths = {1, 2}, heights = {2, 2};
		SFLTextRenderAtlas atlas = new SFLTextRenderAtlas(Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888), x, y, widths, heights);
		assertEquals(3, atlas.GetAtlasWidth());
		assertEquals(2, atlas.GetAtlasHeight());
		assertArrayEquals(pixels, atlas.GetAtlasColors());
		// assertSame rather than equals: the atlas must hand back the very arrays it was given.
		assertSame(x, atlas.GetPackedX());
		assertSame(heights, atlas.GetPackedHeights());
	}
}
