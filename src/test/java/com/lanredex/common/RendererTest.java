/*
 * Tests the text measuring and texture layout that TimingRenderer provides for the native core,
 * using a renderer built with null arguments. The width helper sums per-character widths from a
 * sans-serif, antialiased, subpixel paint, and the expected line widths are worked out from it.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text textures that the renderer makes for the native core. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	private final TimingRenderer renderer = new TimingRenderer(null, null);

	private static float width(String s, float size)
	{
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SANS_SERIF);
		float[] w = new float[1];
		float sum = 0;
		for (char c : s.toCharArray())
		{
			paint.getTextWidths(String.valueOf(c), w);
			sum += w[0];
		}
		return sum;
	}

	@Test
	public void glyphTableLaysCellsOutInRowsOfTheTexture()
	{
		// One cell of six floats per glyph; the test reads width, height, left, top and right at
		// offsets 0 to 4.
		float[] data = new float[94 * 6];
		renderer.cacheFonts(20, data);
		float h = data[1];
		assertTrue(h > 0);
		// The first cell starts at the left edge and 2/512 down.
		assertEquals(0, data[2], 0);
		assertEquals(2f / 512, data[3], 1e-6);
		int rows = 1;
		for (int j = 6; j < data.length; j += 6)
		{
			assertTrue(data[j] > 0);
			assertEquals(h, data[j + 1], 0);
			// A cell's width equals its right edge minus its left edge.
			assertEquals(data[j] , data[j + 4] - data[j + 2], 1e-5);
			if (data[j + 2] == 0)
			{
				rows++;
				assertEquals(data[j - 6 + 3] + h + 2f / 512, data[j + 3], 1e-5);
			}
			else
			{
				// Within a row each cell starts 5/512 past the previous right edge, at the same
				// top.
				assertEquals(data[j - 6 + 4] + 5f / 512, data[j + 2], 1e-5);
				assertEquals(data[j - 6 + 3], data[j + 3], 0);
			}
			assertTrue(data[j + 4] <= 1);
		}
		assertTrue(rows > 1);
	}

	@Test
	public void measureTextWrapsAtWordsOrAtTheOverflowingCharacter() throws Exception
	{
		String text = "aaaa bbbb cccc";
		int limit = (int) Math.ceil(width("aaaa bbbb", 20));
		int[] ret = { limit }, box = { 0 };
		// The limit is the width of "aaaa bbbb" rounded up, so "cccc" wraps to a second line; with
		// flag 1, ret becomes that line's width plus 1 and box becomes two line heights plus 1.
		assertEquals(2, renderer.MeasureText(text, 20, ret, box, 1));
		assertEquals((int) width("aaaa bbbb", 20) + 1, ret[0]);

		Paint paint = new Paint();
		paint.setTextSize(20);
		int lineHeight = (int) (2 * (paint.descent() - paint.ascent())) + 1;
		assertEquals(lineHeight, box[0]);

		ret[0] = limit;
		// With flag 0 the width counts the trailing space at the break.
		assertEquals(2, renderer.MeasureText(text, 20, ret, box, 0));
		assertEquals((int) width("aaaa bbbb ", 20) + 1, ret[0]);

		ret[0] = 1000;
		// With a limit of 1000 everything fits on one line.
		assertEquals(1, renderer.MeasureText(text, 20, ret, box, 1));

		// A word with no space to break at ends its line at the overflowing character, and the
		// measuring ends (on its own thread, so that a fault fails the test instead of hanging it).
		int[] lines = { 0 };
		Thread measure = new Thread(() -> lines[0] = renderer.MeasureText("aaaa bbbbbbbbbbbb", 20, new int[] { limit }, box, 1));
		measure.setDaemon(true);
		measure.start();
		measure.join(10000);
		// Three lines: "aaaa", then the long word split into two lines where it overflows.
		assertEquals(3, lines[0]);
	}

	@Test
	public void commentTextureIsSizedToPowersOfTwo()
	{
		int[] ret = { 300 }, box = { 45 };
		renderer.CreateCommentText("Rossi pits from fourth place", 16, ret, box, 1);
		// 300 is rounded up to 512 and 45 to 64.
		assertEquals(512, ret[0]);
		assertEquals(64, box[0]);
		ret[0] = 256;
		box[0] = 1;
		// 256, and 1 as two to the power zero, are already powers of two and stay the same.
		renderer.CreateCommentText("Pit lane open", 16, ret, box, 0);
		assertEquals(256, ret[0]);
		assertEquals(1, box[0]);

		ret[0] = (int) Math.ceil(width("aaaa bbbb", 16));
		box[0] = 45;
		renderer.CreateCommentText("aaaa bbbbbbbbbbbb", 16, ret, box, 1);
		// A word broken where it overflows still gives a height of 64.
		assertEquals(64, box[0]);
	}
}
