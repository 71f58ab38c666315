/*
 * Loads a packed bitmap font or sprite set from a byte array into parallel tables, then measures,
 * wraps and draws text and composite glyphs with them. load parses the shape, entry, character,
 * part, frame and palette/pixel sections, and loadCharMap must follow it to build the character
 * hash and derive line metrics. Drawing runs from drawTextAligned or drawComposite into
 * drawIndexedGlyph, which walks a composite's entries and recurses or calls drawGlyph. drawGlyph
 * draws a cached page image, a freshly decoded and rotated pixel block, or a coloured primitive.
 * Text size, line range, measure bounds and pixel scratch buffers are static, so calls from
 * several instances share them and must not interleave.
 */
package app.core;

import java.io.InputStream;

public final class BitmapFont
{
	private int[] workBuffer = new int[4];

	/**
	 * Set by measureLines to lineHeight plus (lineGap + lineHeight) per newline; read through
	 * getTextHeight.
	 */
	private static int textHeight;

	/**
	 * Width of the widest measured line, set by measureLines and used by drawTextAligned for
	 * horizontal anchoring.
	 */
	private static int textWidth;
	
	/**
	 * Character range used by measureLines and drawTextAligned; -1 means from the start
	 * (lineStart) or to the end of the text (lineEnd).
	 */
	private static int lineStart = -1;
	
	private static int lineEnd = -1;

	/**
	 * When non-negative, caps the end index in drawTextAligned only; measureLines does not apply
	 * it.
	 */
	private static int lineLimit = -1;

	private static int[] reverseTable = new int[256];

	/**
	 * Toggled by the "\_" and "\^" escapes while drawing; as fields they keep their state from one
	 * drawTextAligned call to the next.
	 */
	private boolean underline = false;

	private boolean italic = false;

	/**
	 * Restricts later measure and draw calls to characters start up to but not including end; pass
	 * -1 for both to cover the whole text again.
	 */
	static void setLineRange(int start, int end)
	{
		lineStart = start;
		lineEnd = end;
	}

	private int lastCharIndex = -1;

	private int lastGlyphIndex = -1;

	private int lastPageIndex = -1;

	private byte[] rawData = null;

	BitmapFont() {}

	/**
	 * Linear search of the (shape, offset) pairs built by load; returns the start of that shape's
	 * values in glyphCoords, or -1 when the shape has none.
	 */
	private int findCoordIndex(int glyph)
	{
		if (coordIndex != null)
			for (int k = 0; k < coordIndex.length; k += 2)
				if (coordIndex[k] == glyph)
					return coordIndex[k + 1];

		return -1;
	}

	/**
	 * Hash lookup: the bucket is c modulo charMapSize, its first (char, composite) pair is checked
	 * inline, then any overflow pairs added by loadCharMap. With charMapSize 64, 'A' (65) lands in
	 * bucket 1, and if charMap[1][0] is not 65 the scan starts at index 2 in steps of 2. Requires
	 * loadCharMap to have run.
	 */
	private int charToGlyph(int c)
	{
		int idx = c % charMapSize;
		if (charMap[idx][0] == c)
			return charMap[idx][1];

		int k = 2;
		int len = charMap[idx].length;
		while (k < len && charMap[idx][k] != c)
			k += 2;

		// Characters with no mapping fall back to composite 1.
		if (k >= len) return 1;
		return charMap[idx][k + 1];
	}

	/**
	 * Returns the shared pixelBuffer, which the next decode overwrites; callers must use or copy
	 * it before decoding another glyph.
	 */
	private int[] getPixelData(int glyph)
	{
		if (dataOffsets == null) return null;
		if (pixelData == null) return null;

		expandPixels(pixelData, dataOffsets[glyph], getGlyphWidth(glyph), getGlyphHeight(glyph));
		return pixelBuffer;
	}

	/**
	 * Shared 409600-int scratch holding the last glyph decoded by expandPixels, for every
	 * instance.
	 */
	static int[] pixelBuffer;

	private static int[] pixelBuffer2;

	/**
	 * Returns a scratch buffer that is not src, so rotatePixels can read src while writing the
	 * result. If src is not pixelBuffer, pixelBuffer is returned (allocated on first use); if src
	 * is pixelBuffer, pixelBuffer2 is used instead.
	 */
	public static int[] getScratchBuffer(int[] src)
	{
		int[] buf;
		if (src != pixelBuffer)
		{
			if (pixelBuffer == null)
				pixelBuffer = new int[409600];
			buf = pixelBuffer;
		}
		else if (src != pixelBuffer2)
		{
			if (pixelBuffer2 == null)
				pixelBuffer2 = new int[409600];
			buf = pixelBuffer2;
		}
		else
		{
			// Reached only when src equals both static buffers, for example when all three are
			// null.
			buf = null;
		}

		return buf;
	}

	// Decodes one glyph's packed pixels into pixelBuffer using the current palette page.
	// pixelFormat selects the encoding: run-length variants, 1/2/4-bit packed indices,
	// or run-length colours followed by a run-length alpha pass.
	private void expandPixels(byte[] pixelData, int offset, int width, int height)
	{
		int el = 0;
		int count = width * height;
		// The buffer is allocated before the palette check, so getPixelData still returns a
		// non-null array when palettes are missing; it then holds whatever was decoded before.
		if (pixelBuffer == null)		
			pixelBuffer = new int[409600];

		if (palettes == null)
			return;

		// Colours come from the current palette page, so callers set currentPage first, as
		// cachePage does.
		int[] palette = palettes[currentPage];

		// Each byte holds a palette index in its low bits (maskBits) and a repeat count in its
		// high bits; the run is count + 1 long because the loop tests r-- >= 0. With pageSize 16,
		// maskBits is 15 and maskShift 4, so byte 0x35 writes palette[5] four times.
		if (pixelFormat == 25840)
		{
			int i = offset;
			while (el < count)
			{
				int offs = pixelData[i++] & 0xFF;
				int v = palette[maskBits & offs];
				int r = offs >> maskShift;
				int j = el;
				while (r-- >= 0)
					pixelBuffer[j++] = v;
				el = j;
			}
		}
		else if (pixelFormat == 10225)
		{
			int i = offset;
			while (el < count)
			{
				int offs = pixelData[i++] & 0xFF;

				// A byte up to 127 is a single palette index; a higher byte starts a run of (byte
				// - 128) copies of the entry named by the next byte, so 0x83 0x07 gives three of
				// palette[7].
				if (offs <= 127)
				{
					pixelBuffer[el++] = palette[offs];
				}
				else
				{
					int v = palette[pixelData[i++] & 0xFF];
					int r = offs - 128;
					int j = el;
					while (r-- > 0)
						pixelBuffer[j++] = v;
					el = j;
				}
			}
		}
		else if (pixelFormat == 22258)
		{
			int i = offset;
			while (el < count)
			{
				int offs = pixelData[i++] & 0xFF;
				// A byte up to 127 gives a run of that many copies of the next byte's entry; a
				// higher byte is followed by (byte - 128) literal indices. So 0x02 0x09 gives
				// palette[9] twice and 0x82 0x04 0x05 gives palette[4], palette[5].
				if (offs <= 127)
				{
					int v = palette[pixelData[i++] & 0xFF];
					int r = offs;
					int j = el;
					while (r-- > 0)
						pixelBuffer[j++] = v;
					el = j;
				}
				else
				{
					int r = offs - 128;
					int j = el;
					while (r-- > 0)
						pixelBuffer[j++] = palette[pixelData[i++] & 0xFF];
					el = j;
				}
			}
		}
		else if (pixelFormat == 5632)
		{
			int offs = offset;
			int width2 = count;
			// Two 4-bit indices per byte, high nibble first; every byte writes two pixels, so an
			// odd pixel count writes one entry past the glyph.
			while (el < width2)
			{
				// b is sign-extended, but the >>> 4 and & 0xF keep only bits 4 to 7, so the sign
				// does not matter.
				int b = pixelData[offs++];
				pixelBuffer[el++] = palette[(b >>> 4) & 0xF];
				pixelBuffer[el++] = palette[b & 0xF];
			}
		}
		else if (pixelFormat == 1024)
		{
			// Four 2-bit indices per byte, most significant pair first.
			int w = count;
			int offs = offset;
			while (el < w)
			{
				int offs2 = offs;
				offs++;
				byte b = pixelData[offs2];
				pixelBuffer[el++] = palette[(b >>> 6) & 3];
				pixelBuffer[el++] = palette[(b >>> 4) & 3];
				pixelBuffer[el++] = palette[(b >>> 2) & 3];
				pixelBuffer[el++] = palette[b & 3];
			}
		}
		else if (pixelFormat == 512)
		{
			// Eight 1-bit indices per byte, most significant bit first, choosing palette entry 0
			// or 1.
			int w = count;
			int offs = offset;
			while (el < w)
			{
				int offs2 = offs;
				offs++;
				byte b = pixelData[offs2];
				pixelBuffer[el++] = palette[(b >>> 7) & 1];
				pixelBuffer[el++] = palette[(b >>> 6) & 1];
				pixelBuffer[el++] = palette[(b >>> 5) & 1];
				pixelBuffer[el++] = palette[(b >>> 4) & 1];
				pixelBuffer[el++] = palette[(b >>> 3) & 1];
				pixelBuffer[el++] = palette[(b >>> 2) & 1];
				pixelBuffer[el++] = palette[(b >>> 1) & 1];
				pixelBuffer[el++] = palette[b & 1];
			}
		}
		else if (pixelFormat == -23978)
		{
			// Colours are decoded as in the 22258 branch; i then points at the alpha stream, which
			// the second loop reads straight after.
			int i = offset;
			while (el < count)
			{
				int offs = pixelData[i++] & 0xFF;

				if (offs <= 127)
				{
					int v = palette[pixelData[i++] & 0xFF];
					int r = offs;
					int j = el;
					while (r-- > 0)
						pixelBuffer[j++] = v;
					el = j;
				}
				else
				{
					int r = offs - 128;
					int j = el;
					while (r-- > 0)
						pixelBuffer[j++] = palette[pixelData[i++] & 0xFF];
					el = j;
				}
			}

			// alpha pass: 0xFE introduces a run (count, alpha), other bytes are single alpha values
			int k = 0;
			while (k < count)
			{
				int offs = pixelData[i++] & 0xFF;
				if (offs == 0xFE)
				{
					int cnt = pixelData[i++] & 0xFF;
					int alpha = pixelData[i++] & 0xFF;
					while (cnt-- > 0)
					{
						// Only the top byte is replaced, so the RGB from the colour pass is kept;
						// 0xFE 0x05 0x80 gives the next five pixels alpha 0x80.
						pixelBuffer[k] = (alpha << 24 | pixelBuffer[k] & 0x00FFFFFF);
						k++;
					}
				}
				else
				{
					pixelBuffer[k] = (offs << 24 | pixelBuffer[k] & 0x00FFFFFF);
					k++;
				}
			}
		}
	}

	/**
	 * Maps the 3-bit flip/swap code used by rotatePixels and drawIndexedGlyph (flags & 7) to the
	 * transform value passed to drawBitmapTransformed.
	 */
	private static int[] alignFlags = new int[] { 0, 2, 1, 3, 5, 7, 4, 6 };

	/**
	 * Bit 0 mirrors horizontally, bit 1 vertically, bit 2 swaps the axes; w and h are the output
	 * size, since drawGlyph has already swapped them for bit 2. Flags 0 return src itself;
	 * otherwise the result is a scratch buffer distinct from src.
	 */
	static int[] rotatePixels(int[] src, int w, int h, int flags)
	{
		int[] dst;

		if ((flags & 0x07) == 0)
		{
			dst = src;
		}
		else
		{
			dst = getScratchBuffer(src);

			switch (flags & 0x07)
			{
				case 1: // mirror each row
					{
						int k = 0;
						for (int y = 0; y < h; y++)
						{
							// x2 starts just past the end of row y and counts down, so with w 3,
							// row 0 becomes src[2], src[1], src[0].
							int x2 = (y + 1) * w;
							for (int x = 0; x < w; x++)
								dst[k++] = src[--x2];
						}

						break;
					}

				case 2: // reverse the row order
					{
						int k = 0;
						for (int y = 0; y < h; y++)
						{
							System.arraycopy(src, (h - y - 1) * w, dst, k, w);
							k += w;
						}

						break;
					}

				case 3: // rotate 180 degrees
					{
						int k = 0;
						for (int y = 0; y < h; y++)
						{
							// Starting from the end of the last row and counting down reverses the
							// whole buffer, mirroring both ways.
							int x2 = (h - y) * w;
							for (int x = 0; x < w; x++)
								dst[k++] = src[--x2];
						}

						break;
					}

				case 4: // cases 4 to 7 swap the axes
					{
						int k = 0;
						for (int y = 0; y < h; y++)
							for (int x = 0; x < w; x++)
								dst[k++] = src[(w - 1 - x) * h + y];

						break;
					}

				case 5:
					{
						int k = 0;
						for (int y = 0; y < h; y++)
							for (int x = 0; x < w; x++)
								dst[k++] = src[(w - 1 - x) * h + (h - 1 - y)];

						break;
					}

				case 6:
					{
						int k = 0;
						for (int y = 0; y < h; y++)
							for (int x = 0; x < w; x++)
								dst[k++] = src[x * h + y];

						break;
					}

				case 7:
					{
						int k = 0;
						for (int y = 0; y < h; y++)
							for (int x = 0; x < w; x++)
								dst[k++] = src[x * h + (h - 1 - y)];

						break;
					}

				default:
					break;
			}
		}

		return dst;
	}

	/**
	 * Static buffer for wrapText: slot 0 receives the line count, then (end index, width) pairs
	 * start at slot 1; it holds 100 shorts.
	 */
	private static short[] lineBreaks;

	private byte[] unusedBytesC;
	private byte[] glyphKind;

	private byte[] glyphOffsetX;

	/**
	 * Page restored at the end of a drawTextAligned call with resetPage, and by the
	 * PAGE_RESTORE_TOKEN escape.
	 */
	private int savedPage;

	private int lineGap;

	/**
	 * Set when any palette entry is not fully opaque, by pixel format -23978, or by tint; passed
	 * to drawPixelsAt as the alpha flag.
	 */
	private boolean hasAlpha;

	/**
	 * Set when an entry has partial alpha, neither 0 nor fully opaque.
	 */
	private boolean hasTranslucency;

	/**
	 * Selects the decoding branch in expandPixels.
	 */
	private short pixelFormat;

	/**
	 * Start of each shape's block within pixelData, filled by load's first size pass.
	 */
	private int[] dataOffsets;

	private byte[] unusedBytesB;

	private byte[] glyphPageFlags;

	/**
	 * Bounds grown by drawGlyph while measureMode is 1; getBounds resets them to MAX/MIN before
	 * measuring.
	 */
	private static int clipMinX;

	private static int clipMaxX;

	private static int clipMinY;

	private static int clipMaxY;

	/**
	 * 1 makes drawGlyph only grow the clip bounds instead of drawing.
	 */
	private static int measureMode = 0;

	/**
	 * When true, load, cachePage and releasePixels call System.gc around large allocations.
	 */
	private static boolean gcAfterDecode = true;

	/**
	 * doDraw arrives in drawTextAligned as resetPage, deciding whether page changes made by
	 * escapes are undone afterwards.
	 */
	private void drawText(Graphics g, String txt, int px, int py, int anchor, boolean doDraw)
	{
		drawTextAligned(g, txt, null, px, py, anchor, doDraw);
	}

	static int getTextHeight()
	{
		return textHeight;
	}

	static int getTextWidth()
	{
		return textWidth;
	}

	/**
	 * The advance of composite c is the x offset of its first entry,
	 * glyphAdvance[charGlyphStart[c]].
	 */
	private int getGlyphAdvance(int c, int subIndex)
	{
		int idx = charGlyphStart[c];
		return glyphAdvance[idx];
	}

	/**
	 * Reads the entries of composite 0 at position subIndex; loadCharMap uses the first three as
	 * font metrics.
	 */
	private int getGlyphBearing(int c, int subIndex)
	{
		int idx = charGlyphStart[0] + subIndex;
		return glyphBearing[idx];
	}

	final int getGlyphAlpha(int i)
	{
		// Stored as bytes and shorts, so the masks return unsigned values.
		return glyphAlpha[i] & 0xFF;
	}

	final int getGlyphWidth(int i)
	{
		return glyphWidth[i] & 0xFFFF;
	}

	final int getGlyphHeight(int i)
	{
		return glyphHeight[i] & 0xFFFF;
	}

	final void measure(String txt)
	{
		measureLines(txt, null);
	}

	final int charGlyph(char ch)
	{
		// Space uses spaceWidth; any other character uses the advance of the composite it maps to.
		return (ch == ' ') ? spaceWidth : getGlyphAdvance(charToGlyph(ch), 0);
	}

	/**
	 * c is a shape index; flags bits 0 and 1 mirror and bit 2 swaps axes. Bitmap shapes, and any
	 * shape when g is null, take the first branch, where measure mode only grows the bounds; other
	 * kinds draw a primitive in their load colour.
	 */
	final void drawGlyph(Graphics g, int c, int px, int py, int flags)
	{
		// A set paletteIndex redirects the shape through paletteMaps; load leaves it at -1, so no
		// remapping happens until it is changed.
		if (paletteIndex >= 0)
			c = paletteMaps[paletteIndex][c];

		int w = getGlyphWidth(c);
		int h = getGlyphHeight(c);

		// The size is swapped first so the bounds, the clip test and rotatePixels all see the
		// output size.
		if ((flags & 4) != 0)
		{
			int b = w; w = h; h = b;
		}

		if (glyphKind[c] == 0 || g == null)
		{
			if (measureMode == 1)
			{
				if (px < clipMinX) clipMinX = px;
				if (py < clipMinY) clipMinY = py;
				if (px + w > clipMaxX) clipMaxX = px + w;
				if (py + h > clipMaxY) clipMaxY = py + h;
			}
			else
			{
				if (w <= 0 || h <= 0) return;

				if (g != null)
				{
					int cx = g.getClipX();
					int cy = g.getClipY();
					int cw = g.getClipWidth();
					int ch = g.getClipHeight();

					// Skips shapes lying wholly outside the graphics clip rectangle.
					if (px + w < cx || py + h < cy || px >= cx + cw || py >= cy + ch)
						return;
				}

				BitmapImage pageImg = null;

				if ((this.flags & FLAG_PAGE_SYSTEM) != 0 && (this.flags & FLAG_PAGE_SYSTEM) != 0)
				{
					// An image built by cachePage for the current page is used when present;
					// otherwise the pixels are decoded on every draw.
					if (pageBitmaps != null && pageBitmaps[currentPage] != null)
						pageImg = pageBitmaps[currentPage][c];

					boolean alphaFlag = hasAlpha;

					if (pageImg == null)
					{
						int[] px1 = getPixelData(c);
						if (px1 != null)
						{
							int[] processed = px1;
							if (flags != 0)
								processed = rotatePixels(px1, w, h, flags);
							GameCanvas.drawPixelsAt(g, processed, 0, w, px, py, w, h, alphaFlag);
						}
					}
					else
					{
						int pw = pageImg.getWidth();
						int ph = pageImg.getHeight();
						int transform = alignFlags[flags & 0x07];
						boolean hasBitmap = (pageImg == null ? false : true);

						if (hasBitmap)
						{
							if (alignFlags[flags & 0x07] == 0)
								g.drawBitmap(pageImg, px, py, 0);
							else
								g.drawBitmapTransformed(pageImg, 0, 0, pw, ph, alignFlags[flags & 0x07], px, py, 0);
						}
					}
				}
			}
		}
		else
		{
			g.setColor(glyphColors[c]);

			switch (glyphKind[c])
			{
				case 1:
					g.drawRect(px, py, w, h);
					break;

				case 2:
					// Colours with alpha 0xFF or 0 use fillRect; partial alpha sets GameCanvas's
					// fill colour and fills the area through fillTiles.
					if ((glyphColors[c] & 0xFF000000) == 0xFF000000 || (glyphColors[c] & 0xFF000000) == 0)
					{
						g.fillRect(px, py, w, h);
					}
					else
					{
						GameCanvas.setFillColor(glyphColors[c]);
						GameCanvas.fillTiles(g, px, py, w, h);
					}
					break;

				case 3:
					{
						// Arc coordinates are the start angle and arc angle; the arc uses the
						// unswapped shape size, and kind 3 takes the stroke path while kind 4
						// takes fillArc.
						int ci = findCoordIndex(c);
						if (ci != -1)
						{
							int startAngle = glyphCoords[ci];
							int arcAngle = glyphCoords[ci + 1];
							if (glyphKind[c] == 3)
								g.drawArcStroke(px, py, getGlyphWidth(c), getGlyphHeight(c), startAngle, arcAngle);
							else
								g.fillArc(px, py, getGlyphWidth(c), getGlyphHeight(c), startAngle, arcAngle);
						}
					}
					break;

				case 4:
					{
						int ci = findCoordIndex(c);
						if (ci != -1)
						{
							int startAngle = glyphCoords[ci];
							int arcAngle = glyphCoords[ci + 1];
							if (glyphKind[c] == 3)
								g.drawArcStroke(px, py, getGlyphWidth(c), getGlyphHeight(c), startAngle, arcAngle);
							else
								g.fillArc(px, py, getGlyphWidth(c), getGlyphHeight(c), startAngle, arcAngle);
						}
					}
					break;

				case 5:
					break;

				case 6:
				case 7:
					{
						// The two stored points are offsets from (px, py); kind 6 joins the three
						// corners with lines, kind 7 passes them to drawTriangle.
						int ci = findCoordIndex(c);
						if (ci != -1)
						{
							int v0x = glyphCoords[ci];
							int v0y = glyphCoords[ci + 1];
							int v1x = glyphCoords[ci + 2];
							int v1y = glyphCoords[ci + 3];
							if (glyphKind[c] == 6)
							{
								g.drawLine(px, py, px + v0x, py + v0y);
								g.drawLine(px + v0x, py + v0y, px + v1x, py + v1y);
								g.drawLine(px, py, px + v1x, py + v1y);
							}
							else
							{
								g.drawTriangle(px, py, px + v0x, py + v0y, px + v1x, py + v1y);
							}
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * c is a composite index; each of its charGlyphCount[c] entries gives a target id, an
	 * (advance, bearing) offset, flags and, with FLAG_MULTI_BITMAP, a page. Entries with flag 0x10
	 * are nested composites drawn recursively; others are shapes passed to drawGlyph. The low 4
	 * entry flag bits are XORed into flags, so flips combine down the tree.
	 */
	final void drawIndexedGlyph(Graphics g, int c, int px, int py, int flags, int rotFlags, int srcWidth)
	{
		int count = charGlyphCount[c] & 0xFF;

		for (int k = 0; k < count; k++)
		{
			int entryIdx = charGlyphStart[c] + k;
			int entryFlags = glyphFlags[entryIdx] & 0xFF;
			int glyphId = glyphIds[entryIdx] & 0xFF;

			// The page switch is not restored here, so it stays in effect for later entries and
			// later draws.
			if ((this.flags & FLAG_MULTI_BITMAP) != 0)
				currentPage = glyphPage[entryIdx] & 0xFF;

			// Nested composites are never remapped; for shapes the remapped id only supplies the
			// size for mirrored offsets, since drawGlyph applies the remap again itself.
			int resolvedGlyph = ((entryFlags & 0x10) == 0 && paletteIndex >= 0) ? paletteMaps[paletteIndex][glyphId] : glyphId;

			int dx, dy;

			if ((flags & 0x04) != 0)
			{
				// axes swapped: the advance moves along y, the bearing along x
				if ((entryFlags & 0x10) != 0)
				{
					dy = (flags & 0x01) != 0 ? -glyphAdvance[entryIdx] : glyphAdvance[entryIdx];
					dx = (flags & 0x02) != 0 ? -glyphBearing[entryIdx] : glyphBearing[entryIdx];
				}
				else
				{
					dy = (flags & 0x01) != 0 ? -(glyphAdvance[entryIdx] + getGlyphWidth(resolvedGlyph)) : glyphAdvance[entryIdx];
					dx = (flags & 0x02) != 0 ? -(glyphBearing[entryIdx] + getGlyphHeight(resolvedGlyph)) : glyphBearing[entryIdx];
				}
			}
			else
			{
				if ((entryFlags & 0x10) != 0)
				{
					dx = (flags & 0x01) != 0 ? -glyphAdvance[entryIdx] : glyphAdvance[entryIdx];
					dy = (flags & 0x02) != 0 ? -glyphBearing[entryIdx] : glyphBearing[entryIdx];
				}
				else
				{
					// Mirroring a shape negates its offset and subtracts its size: advance 3 and
					// width 10 with bit 0 set give dx = -13, so the shape covers px-13 to px-3,
					// the mirror of px+3 to px+13.
					dx = (flags & 0x01) != 0 ? -(glyphAdvance[entryIdx] + getGlyphWidth(resolvedGlyph)) : glyphAdvance[entryIdx];
					dy = (flags & 0x02) != 0 ? -(glyphBearing[entryIdx] + getGlyphHeight(resolvedGlyph)) : glyphBearing[entryIdx];
				}
			}

			if ((entryFlags & 0x10) != 0)
				drawIndexedGlyph(g, resolvedGlyph, px + dx, py + dy,
						flags ^ (entryFlags & 0x0F), rotFlags, srcWidth);
			else
				drawGlyph(g, glyphId, px + dx, py + dy,
						flags ^ (entryFlags & 0x0F));
		}
	}

	/**
	 * Selects record part of frame idx (glyphIndexOffset[idx] + part), which names a composite, an
	 * x/y offset and flip flags. Clear flip bits draw at px + offsetX, set ones at px - offsetX,
	 * and likewise for y; the record's flags are XORed into flags.
	 */
	final void drawComposite(Graphics g, int idx, int part, int px, int py, int flags, int refX, int refY)
	{
		int ci = glyphIndexOffset[idx] + part;
		int rawGlyph = sourceIdx[ci] & 0xFF;

		int affX, affY;

		if ((flags & 0x01) != 0)
			affX = 0 + glyphOffsetX[ci];
		else
			affX = 0 - glyphOffsetX[ci];

		if ((flags & 0x02) != 0)
			affY = 0 + glyphOffsetY[ci];
		else
			affY = 0 - glyphOffsetY[ci];

		drawIndexedGlyph(g, rawGlyph, px - affX, py - affY,
				flags ^ (glyphPageFlags[ci] & 0x0F), affX, affY);
	}

	final void drawStringAt(Graphics g, String txt, int px, int py, int anchor)
	{
		drawText(g, txt, px, py, anchor, true);
	}

	// Draws each line of txt centred around (px, py).
	final void drawCenteredLines(Graphics g, String txt, int px, int py, int anchor)
	{
		int len = txt.length();
		// breaks[0] is -1 so the first line starts at index 0; later slots hold newline positions.
		// For "ab\ncd", breaks is -1, 2, 5, giving lines [0,2) and [3,5), each skipping its
		// newline.
		int[] breaks = new int[100];
		breaks[0] = 0 - 1;
		int n = 0;

		for (int k = 0; k < len; k++)
		{
			if (txt.charAt(k) == '\n')
			{
				n++;
				breaks[n] = k;
			}
		}

		int lines = n + 1;
		breaks[lines] = len;
		int step = lineGap + lineHeight;
		int align = 3;
		// With align 3 the middle choice applies: top = py - ((lines - 1) * step >> 1), so three
		// lines with step 12 start at py - 12. Align 3 also makes drawTextAligned centre each line
		// horizontally and on its own height.
		int top = (align & 0x20) != 0 ? py - (lines - 1) * step : (align & 2) != 0 ? py - ((lines - 1) * step >> 1) : py;

		for (int k = 0; k < lines; k++)
		{
			lineStart = breaks[k] + 1;
			lineEnd = breaks[k + 1];
			drawText(g, txt, px, top + k * step, align, false);
		}

		// Clears the static range so later measure and draw calls cover whole strings again.
		lineStart = -1;
		lineEnd = -1;
	}

	/**
	 * Draws txt, or charArr when txt is null, with py moved down by ascent to the baseline. It
	 * measures first so the anchor can use textWidth and textHeight, then walks the characters,
	 * handling escapes, spaces, newlines and glyph codes, and advances the pen by each composite's
	 * advance.
	 */
	final void drawTextAligned(Graphics g, String txt, char[] charArr, int px, int py, int anchor, boolean resetPage)
	{
		if (txt == null && charArr == null) return;

		py += ascent;

		boolean isStr = txt != null;
		measureLines(txt, charArr);

		// anchor bits: 8 right, 1 horizontal centre, 0x20 bottom, 2 vertical centre
		if ((anchor & 0x2B) != 0)
		{
			// Anchor 1 with textWidth 40 moves px left by 20; anchor 8 by 40.
			if ((anchor & 8) != 0)
				px -= textWidth;
			else if ((anchor & 1) != 0)
				px -= textWidth >> 1;

			if ((anchor & 0x20) != 0)
				py -= textHeight;
			else if ((anchor & 2) != 0)
				py -= textHeight >> 1;
		}

		// Remembering the page lets the final restore undo page changes made by escapes inside the
		// text.
		if (resetPage)
			savedPage = currentPage;

		int ox = lineStart >= 0 ? lineStart : 0;
		// The end index is lineEnd when set, else the full length, then capped by lineLimit.
		int oy = (isStr) ? ((lineEnd >= 0) ? lineEnd : txt.length()) : ((lineEnd >= 0) ? lineEnd : charArr.length);

		if (lineLimit >= 0 && oy > lineLimit)
			oy = lineLimit;

		int pen = px;
		while (ox < oy)
		{
			char ch = (isStr) ? txt.charAt(ox) : charArr[ox];

			if (ch == '\\')
			{
				// "\_" toggles underline, "\^" italic; any other character is read as a digit
				// selecting a palette page, and setPage ignores out-of-range values.
				ch = (isStr) ? txt.charAt(++ox) : charArr[++ox];

				if (ch == '_')
					underline = !underline;
				else if (ch == '^')
					italic = !italic;
				else
					setPage((ch & 0xFF) - '0');
			}
			else if (ch > 32)
			{
				int gi = charToGlyph(ch);

				drawIndexedGlyph(g, gi, pen, py, 0, 0, 0);

				if (underline)
				{
					int undStr = charToGlyph('_');
					// The underline glyph is centred under the character: advance 8 and underline
					// advance 6 place it at pen + 1.
					drawIndexedGlyph(g, undStr, pen + (getGlyphAdvance(gi, 0) - getGlyphAdvance(undStr, 0) >> 1), py, 0, 0, 0);
				}

				if (italic)
				{
					// Italic draws the glyph again one pixel to the right, and the extra pixel
					// stays in the pen, matching the +1 per glyph in measureLines.
					pen++;
					drawIndexedGlyph(g, gi, pen, py, 0, 0, 0);
				}

				pen += getGlyphAdvance(gi, 0);
			}
			else if (ch == 32)
			{
				if (underline)
				{
					int und = charToGlyph('_');
					drawIndexedGlyph(g, und, pen + (spaceWidth - getGlyphAdvance(und, 0) >> 1), py, 0, 0, 0);
				}

				pen += spaceWidth;
			}
			else if (ch == '\n')
			{
				// A newline returns the pen to the anchored left edge and moves down one line plus
				// the gap.
				py += lineGap + lineHeight;
				pen = px;
			}
			else if (ch == ESC_PAGE_CODE)
			{
				// The next character is the page operand; a valid page is selected, and 255
				// restores the page saved at the start.
				ch = (isStr) ? txt.charAt(++ox) : charArr[++ox];

				if (ch < pageCount)
					setPage(ch);

				if (ch == PAGE_RESTORE_TOKEN)
					currentPage = savedPage;
			}
			else if (ch == ESC_GLYPH_CODE)
			{
				// The next character's value is used directly as a composite index, bypassing the
				// character map.
				int gi = (isStr) ? txt.charAt(++ox) : charArr[++ox];
				drawIndexedGlyph(g, gi, pen, py, 0, 0, 0);

				if (underline)
				{
					int undStr = charToGlyph('_');
					drawIndexedGlyph(g, undStr, pen + (getGlyphAdvance(gi, 0) - getGlyphAdvance(undStr, 0) >> 1), py, 0, 0, 0);
				}

				if (italic)
				{
					pen++;
					drawIndexedGlyph(g, gi, pen, py, 0, 0, 0);
				}

				pen += getGlyphAdvance(gi, 0);
			}

			ox++;
		}

		if (resetPage)
			currentPage = savedPage;
	}

	/**
	 * Sets textWidth to the widest line and textHeight to lineHeight plus (lineGap + lineHeight)
	 * per newline. With advances of 5, lineHeight 10 and lineGap 2, "ab\nc" gives width 10 and
	 * height 22. A local copy of italic keeps measuring from changing the drawing state.
	 */
	final void measureLines(String txt, char[] charArr)
	{
		if (txt == null && charArr == null) return;

		textWidth = 0;
		textHeight = lineHeight;

		boolean isStr = txt != null;
		int ox = lineStart >= 0 ? lineStart : 0;
		int oy = (isStr) ? ((lineEnd >= 0) ? lineEnd : txt.length()) : ((lineEnd >= 0) ? lineEnd : charArr.length);

		boolean itm = italic;
		int pen = 0;
		while (ox < oy)
		{
			char ch = (isStr) ? txt.charAt(ox) : charArr[ox];

			if (ch == '\\')
			{
				ch = (isStr) ? txt.charAt(++ox) : charArr[++ox];

				if (ch == '^')
				{
					if (!itm)
						itm = true;
					else
						itm = false;
				}
			}
			else if (ch > 32)
			{
				int gi = charToGlyph(ch);
				pen += getGlyphAdvance(gi, 0) + (itm ? 1 : 0);
			}
			else if (ch == 32)
			{
				pen += spaceWidth;
			}
			else if (ch == '\n')
			{
				if (pen > textWidth)
					textWidth = pen;

				textHeight += lineGap + lineHeight;
				pen = 0;
			}
			else if (ch == ESC_PAGE_CODE)
			{
				// Skips the page operand so it is not measured as a character.
				ox++;
			}
			else if (ch == ESC_GLYPH_CODE)
			{
				int gi = (isStr) ? txt.charAt(++ox) : charArr[++ox];
				pen += getGlyphAdvance(gi, 0) + (itm ? 1 : 0);
			}

			ox++;
		}

		if (pen > textWidth)
			textWidth = pen;
	}

	/**
	 * Reads count values into dst from index 0: signed single bytes, or little-endian byte pairs.
	 * Returns the offset just past the data read.
	 */
	private static int readShortValues(byte[] src, int o, short[] dst, int dstPos, int count, boolean singleByte)
	{
		if (singleByte)
			for (int k = 0; k < count; k++)
				dst[k] = (short) src[o++];
		else
			for (int k = 0; k < count; k++)
			{
				int b1 = src[o++] & 0xFF;
				int b2 = src[o++] & 0xFF;
				dst[k] = (short) (b1 + (b2 << 8));
			}

		return o;
	}

	/**
	 * Delegates to AppContext.getResourceAsStream with the resource name.
	 */
	public static final InputStream openResource(Class class1, String res)
	{
		return AppContext.getResourceAsStream(res);
	}

	private static byte[] pngSignature = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };

	private static byte[] pngHeaderType = new byte[] { 73, 72, 68, 82 };

	private static byte[] pngPaletteType = new byte[] { 80, 76, 84, 69 };

	private static byte[] pngTransparencyType = new byte[] { 116, 82, 78, 83 };

	private static byte[] pngDataType = new byte[] { 73, 68, 65, 84 };

	static
	{
		byte[] pngEndType = { 73, 69, 78, 68 };
		byte[] pngRgbaHeaderTail = { 8, 6, 0, 0, 0 };
	}

	private static byte[] pngHeaderTail = new byte[] { 8, 3, 0, 0, 0 };

	private static byte[] pngEndChunk = new byte[]
	{
		0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
	};

	private static byte[] zlibHeader = new byte[] { 120, -100, 1 };

	private static int cachedGlyph = -1;

	private static int cachedGlyphRow = -1;

	/**
	 * ARGB colour of each primitive shape, read little-endian by load.
	 */
	private int[] glyphColors;

	/**
	 * Arc (2) and triangle (4) coordinates of all shapes, packed in shape order; coordIndex gives
	 * each shape's start.
	 */
	private short[] glyphCoords;

	/**
	 * Palette page for each composite entry, present only with FLAG_MULTI_BITMAP.
	 */
	private byte[] glyphPage;

	/**
	 * Per-shape start positions, allocated only with FLAG_POSITIONS and filled only for bitmap
	 * shapes.
	 */
	private short[] glyphStartX;
	private short[] glyphStartY;

	/**
	 * Sixteen remap tables selected by paletteIndex; drawGlyph and drawIndexedGlyph read them once
	 * paletteIndex is set.
	 */
	private short[][] paletteMaps;

	private int paletteIndex;

	private byte[] pixelData;

	short[][] pixelDataCache;

	/**
	 * Up to 16 palette pages of pageSize ARGB entries each; expandPixels reads the one at
	 * currentPage.
	 */
	int[][] palettes;

	private short[] alphaShorts;

	private byte[] alphaBytes;

	private byte[] glyphAlpha;

	/**
	 * Low-bit mask and shift splitting index from run length in format 25840; computed in load
	 * from pageSize.
	 */
	private int maskBits;

	/**
	 * Running total of a signed per-character byte: slot k holds the sum before character k, and
	 * the extra last slot the grand total.
	 */
	private short[] advanceSums;

	private BitmapImage[] pageImages;

	private byte[] glyphPageIdx;

	/**
	 * Images built by cachePage, indexed by page and then shape; null entries fall back to
	 * decoding.
	 */
	private BitmapImage[][] pageBitmaps;

	/**
	 * Four values per character record, bytes normally or unsigned shorts with FLAG_WIDE_OFFSETS;
	 * getCoordC and getCoordD read them.
	 */
	byte[] colorData8;

	short[] colorData16;

	/**
	 * x and y offsets of each composite entry from the composite origin; the first entry's x
	 * offset also serves as the character advance.
	 */
	private short[] glyphAdvance;

	private short[] glyphBearing;

	private short[] glyphWidth;

	private short[] glyphHeight;

	/**
	 * First entry index and entry count of each composite, as used by drawIndexedGlyph.
	 */
	private short[] charGlyphStart;

	/**
	 * First part record of each frame, as used by drawComposite, getKernY and getSourceFlags.
	 */
	private short[] glyphIndexOffset;

	private byte[] charGlyphCount;

	/**
	 * Pairs of (shape index, start in glyphCoords), searched by findCoordIndex.
	 */
	private short[] coordIndex;

	private byte[] unusedBytesA;

	private short[] unusedShortsA;

	private byte[] unusedBytesD;

	/**
	 * Per entry: the low 4 bits are flip flags XORed into the draw flags, and bit 0x10 marks a
	 * nested composite.
	 */
	private byte[] glyphFlags;

	/**
	 * Target shape or composite of each entry, read as an unsigned byte, so at most 256 targets
	 * can be named.
	 */
	private byte[] glyphIds;

	/**
	 * Composite drawn by each part record.
	 */
	private byte[] sourceIdx;

	private byte[] glyphOffsetY;

	private int glyphCount;

	/**
	 * Bucket count for the character hash; charMap rows hold a (char, composite) pair plus any
	 * overflow pairs.
	 */
	private short charMapSize;

	private short[][] charMap;

	private int pageCount;

	/**
	 * Entries per palette page; a stored 0 is read as 256.
	 */
	private int pageSize;

	private int currentPage;

	/**
	 * ascent + descent, set by loadCharMap.
	 */
	private int lineHeight;

	private int spaceWidth;

	private int ascent;

	private int descent;

	private int[] cacheA;

	private int[] cacheB;

	private int[] cacheC;

	private int[] cacheD;

	private int[] cacheE;

	private static int[] tmpIntsExt = new int[4];

	/**
	 * Bits of flags: one- or two-byte shape sizes, presence of shape positions, two- or four-byte
	 * pixel block sizes, and one- or two-byte entry offsets and tables.
	 */
	private static final int FLAG_WIDE_SIZES = 0x10;

	private static final int FLAG_POSITIONS = 0x20;

	private static final int FLAG_WIDE_DATA_SIZES = 0x80;

	private static final int FLAG_WIDE_OFFSETS = 0x400;

	/**
	 * Entries carry their own palette page; multi-glyph adds the extra 4-value block and
	 * per-character sums; the page system enables the palette and pixel section.
	 */
	private static final int FLAG_MULTI_BITMAP = 0x4000;

	private static final int FLAG_MULTI_GLYPH = 0x8000;

	private static final int FLAG_PAGE_SYSTEM = 0x1000000;

	/**
	 * Control characters in text: 1 is followed by a page operand and 2 by a composite index; 255
	 * as a page operand restores the saved page.
	 */
	private static final int ESC_PAGE_CODE = 1;

	private static final int ESC_GLYPH_CODE = 2;

	private static final int PAGE_RESTORE_TOKEN = 255;

	/**
	 * Read little-endian from bytes 2 to 5 of the data; decides which optional sections and field
	 * widths load expects.
	 */
	int flags;

	private int maskShift;

	/**
	 * Reads sections in a fixed order, all little-endian: shapes, composite entries, the optional
	 * multi-glyph block, character records, part records, frame records, then palettes and pixel
	 * blocks. Any exception, such as running past the end of bytes, ends loading quietly and
	 * leaves the fields filled so far.
	 */
	final void load(byte[] bytes, int size)
	{
		if (bytes == null) return;

		try
		{
			if (gcAfterDecode)
				System.gc();

			// the first two bytes are not read
			int o = 2;

			flags = bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8 | (bytes[o++] & 0xFF) << 16 | (bytes[o++] & 0xFF) << 24;
			// Counts are cast to short, so a stored value above 32767 becomes negative and its
			// section is skipped.
			glyphCount = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

			if (glyphCount > 0)
			{
				if ((flags & FLAG_POSITIONS) != 0)
				{
					glyphStartX = new short[glyphCount];
					glyphStartY = new short[glyphCount];
				}

				glyphWidth = new short[glyphCount];
				glyphHeight = new short[glyphCount];
				glyphKind = new byte[glyphCount];
				glyphColors = new int[glyphCount];

				// these keep their values when a glyph's kind byte is not recognised
				int hasPos = 0;
				int coordTotal = 0;
				int hasSize = 0;
				int shapeCount = 0;
				int hasColor = 0;
				short[][] tmpCoords = null;

				for (int k = 0; k < glyphCount; k++)
				{
					int hasQuad;
					int hasPair;

					// The marker byte sets the kind and which fields follow: 0x00 bitmap with size
					// and optional position; 0xFF and 0xFE outlined and filled rectangles with
					// colour and size; 0xFD kind 5 with size only; 0xFC and 0xFB arcs with colour,
					// size and two values; 0xFA and 0xF9 triangles with colour and four values.
					if ((bytes[o] & 0xFF) == 0x00)
					{
						glyphKind[k] = 0;
						o++;
						hasQuad = 0;
						hasPos = 1;
						hasSize = 1;
						hasPair = 0;
						hasColor = 0;
					}
					else if ((bytes[o] & 0xFF) == 0xFF)
					{
						glyphKind[k] = 1;
						o++;
						hasQuad = 0;
						hasPos = 0;
						hasSize = 1;
						hasPair = 0;
						hasColor = 1;
					}
					else if ((bytes[o] & 0xFF) == 0xFE)
					{
						glyphKind[k] = 2;
						o++;
						hasQuad = 0;
						hasPos = 0;
						hasSize = 1;
						hasPair = 0;
						hasColor = 1;
					}
					else if ((bytes[o] & 0xFF) == 0xFD)
					{
						glyphKind[k] = 5;
						o++;
						hasQuad = 0;
						hasPos = 0;
						hasSize = 1;
						hasPair = 0;
						hasColor = 0;
					}
					else if ((bytes[o] & 0xFF) == 0xFC)
					{
						glyphKind[k] = 3;
						o++;
						hasQuad = 0;
						hasPos = 0;
						hasSize = 1;
						hasPair = 1;
						hasColor = 1;
					}
					else if ((bytes[o] & 0xFF) == 0xFB)
					{
						glyphKind[k] = 4;
						o++;
						hasQuad = 0;
						hasPos = 0;
						hasSize = 1;
						hasPair = 1;
						hasColor = 1;
					}
					else if ((bytes[o] & 0xFF) == 0xFA)
					{
						glyphKind[k] = 6;
						o++;
						hasQuad = 1;
						hasPos = 0;
						hasSize = 0;
						hasPair = 0;
						hasColor = 1;
					}
					else if ((bytes[o] & 0xFF) == 0xF9)
					{
						glyphKind[k] = 7;
						o++;
						hasQuad = 1;
						hasPos = 0;
						hasSize = 0;
						hasPair = 0;
						hasColor = 1;
					}
					else
					{
						hasPair = 0;
						hasQuad = 0;
					}

					if (hasColor != 0)
					{
						glyphColors[k] = bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8 | (bytes[o++] & 0xFF) << 16 | (bytes[o++] & 0xFF) << 24;
					}

					if (hasPos != 0 && (flags & FLAG_POSITIONS) != 0)
					{
						glyphStartX[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
						glyphStartY[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
					}

					if (hasSize != 0)
					{
						// Without FLAG_WIDE_SIZES, sizes are single unsigned bytes, so at most
						// 255.
						if ((flags & FLAG_WIDE_SIZES) == 0)
						{
							glyphWidth[k] = (short) (bytes[o++] & 0xFF);
							glyphHeight[k] = (short) (bytes[o++] & 0xFF);
						}
						else
						{
							glyphWidth[k] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
							glyphHeight[k] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
						}
					}

					if (hasPair != 0)
					{
						if (tmpCoords == null)
							tmpCoords = new short[glyphCount][];

						short[] cds = new short[2];
						cds[0] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
						cds[1] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);

						tmpCoords[k] = cds;
						coordTotal += 2;
						shapeCount++;
					}

					if (hasQuad != 0)
					{
						if (tmpCoords == null)
							tmpCoords = new short[glyphCount][];

						short[] cds = new short[4];
						cds[0] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
						cds[1] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
						cds[2] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);
						cds[3] = (short) (bytes[o++] & 0xFF | (bytes[o++] & 0xFF) << 8);

						tmpCoords[k] = cds;
						coordTotal += 4;
						shapeCount++;
					}
				}

				// Second pass packs the per-shape coordinates into one array. If shape 2 is an arc
				// and shape 5 a triangle, coordIndex becomes 2, 0, 5, 2 and glyphCoords has 6
				// values.
				if (shapeCount > 0)
				{
					glyphCoords = new short[coordTotal];
					coordIndex = new short[shapeCount << 1];

					int p = 0;
					int idx2 = 0;
					for (int q = 0; q < glyphCount; q++)
					{
						int n = -1;

						if (glyphKind[q] == 3 || glyphKind[q] == 4)
							n = 2;
						else if (glyphKind[q] == 6 || glyphKind[q] == 7)
							n = 4;

						if (n > 0)
						{
							coordIndex[p << 1] = ((short) q);
							coordIndex[(p << 1) + 1] = ((short) idx2);

							for (int i = 0; i < n; i++)
								glyphCoords[idx2++] = tmpCoords[q][i];

							tmpCoords[q] = null;
							p++;
						}
					}
				}
			}

			// Each entry record holds an id byte, x and y offsets (signed bytes, or 16-bit with
			// FLAG_WIDE_OFFSETS), an optional page byte and a flags byte.
			short entryCount = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

			if (entryCount > 0)
			{
				glyphIds = new byte[entryCount];
				glyphAdvance = new short[entryCount];
				glyphBearing = new short[entryCount];
				glyphFlags = new byte[entryCount];

				if ((flags & FLAG_MULTI_BITMAP) != 0)
					glyphPage = new byte[entryCount];

				for (int k = 0; k < entryCount; k++)
				{
					glyphIds[k] = bytes[o++];

					if ((flags & FLAG_WIDE_OFFSETS) == 0)
					{
						glyphAdvance[k] = (short) bytes[o++];
						glyphBearing[k] = (short) bytes[o++];
					}
					else
					{
						glyphAdvance[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
						glyphBearing[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
					}

					if ((flags & FLAG_MULTI_BITMAP) != 0)
					{
						glyphPage[k] = bytes[o++];
					}

					glyphFlags[k] = bytes[o++];
				}
			}

			if ((flags & FLAG_MULTI_GLYPH) != 0)
			{
				short extraCount = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
				// Four values per record, copied as bytes or read as 16-bit values depending on
				// FLAG_WIDE_OFFSETS.
				int sz = (extraCount << 2);

				if ((flags & FLAG_WIDE_OFFSETS) == 0)
				{
					alphaBytes = new byte[sz];
					System.arraycopy(bytes, o, alphaBytes, 0, sz);
					o += sz;
				}
				else
				{
					alphaShorts = new short[sz];
					o = readShortValues(bytes, o, alphaShorts, 0, sz, false);
				}
			}

			short maxCharCode = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

			if (maxCharCode > 0)
			{
				charGlyphCount = new byte[maxCharCode];
				charGlyphStart = new short[maxCharCode];

				if ((flags & FLAG_MULTI_GLYPH) != 0)
					advanceSums = new short[maxCharCode + 1];

				short r8 = 0;

				for (int k = 0; k < maxCharCode; k++)
				{
					// Each character record holds a count byte, one skipped byte, a 16-bit
					// first-entry index and, with FLAG_MULTI_GLYPH, a signed byte added to the
					// running sums.
					charGlyphCount[k] = bytes[o];
					o += 2;
					charGlyphStart[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

					if ((flags & FLAG_MULTI_GLYPH) != 0 && (flags & FLAG_MULTI_GLYPH) != 0)
					{
						advanceSums[k] = r8;
						r8 += bytes[o++];
					}
				}

				if ((flags & FLAG_MULTI_GLYPH) != 0)
					advanceSums[advanceSums.length - 1] = r8;

				// After the records come four values per character, one byte or two bytes each.
				final int len = maxCharCode << 2;

				if ((flags & FLAG_WIDE_OFFSETS) == 0)
				{
					colorData8 = new byte[len];

					for (int k = 0; k < len; k++)
						colorData8[k] = bytes[o++];
				}
				else
				{
					colorData16 = new short[len];

					for (int k = 0; k < len; k++)
					{
						int a = bytes[o++] & 0xFF;
						int b = bytes[o++] & 0xFF;

						colorData16[k] = (short) (a + (b << 8));
					}
				}
			}

			short maxPageIdx = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

			if (maxPageIdx > 0)
			{
				// Part records are 5 bytes: composite, page index, signed x and y offsets, flags.
				sourceIdx = new byte[maxPageIdx];
				glyphPageIdx = new byte[maxPageIdx];
				glyphOffsetX = new byte[maxPageIdx];
				glyphOffsetY = new byte[maxPageIdx];
				glyphPageFlags = new byte[maxPageIdx];

				for (int k = 0; k < maxPageIdx; k++)
				{
					sourceIdx[k] = bytes[o++];
					glyphPageIdx[k] = bytes[o++];
					glyphOffsetX[k] = bytes[o++];
					glyphOffsetY[k] = bytes[o++];

					glyphPageFlags[k] = bytes[o++];
				}
			}

			short maxGlyph = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

			if (maxGlyph > 0)
			{
				glyphAlpha = new byte[maxGlyph];
				glyphIndexOffset = new short[maxGlyph];

				for (int k = 0; k < maxGlyph; k++)
				{
					// Frame records are 4 bytes: one byte into glyphAlpha, a skipped byte, then
					// the 16-bit index of the frame's first part record.
					glyphAlpha[k] = bytes[o];
					o += 2;
					glyphIndexOffset[k] = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
				}
			}

			if (glyphCount <= 0)
			{
				if (gcAfterDecode)
					System.gc();
			}
			else
			{
				// Palettes and pixels are read only with the page-system flag and only if bytes
				// remain.
				if ((flags & FLAG_PAGE_SYSTEM) != 0 && (flags & FLAG_PAGE_SYSTEM) != 0 && o < bytes.length)
				{
					short paletteFormat = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));
					pageCount = bytes[o++] & 0xFF;
					pageSize = bytes[o++] & 0xFF;
					if (pageSize == 0)
						pageSize = 256;

					// The page array has 16 slots, so a pageCount above 16 throws and ends
					// loading.
					if (palettes == null)
						palettes = new int[16][];

					for (int p = 0; p < pageCount; p++)
					{
						palettes[p] = new int[pageSize];

						// One 4-byte little-endian ARGB layout; hasAlpha is set by any entry not
						// fully opaque and hasTranslucency by one whose alpha is also non-zero.
						if (paletteFormat == -30584)
						{
							for (int k = 0; k < pageSize; k++)
							{
								int a = bytes[o++] & 0xFF;
								int b = bytes[o++] & 0xFF;
								int c = bytes[o++] & 0xFF;
								int d = bytes[o++] & 0xFF;

								int vC = (a + (b << 8) + (c << 16) + (d << 24));

								if ((0xFF000000 & vC) != 0xFF000000)
								{
									hasAlpha = true;

									if ((0xFF000000 & vC) != 0)
										hasTranslucency = true;
								}

								palettes[p][k] = vC;
							}
						}
						else if (paletteFormat == 17476)
						{
							for (int k = 0; k < pageSize; k++)
							{
								int a = bytes[o++] & 0xFF;
								int b = bytes[o++] & 0xFF;

								int vB = (a + (b << 8));

								if ((0xF000 & vB) != 0xF000)
								{
									hasAlpha = true;

									if ((0xF000 & vB) != 0)
										hasTranslucency = true;
								}

								// Each 4-bit ARGB nibble is repeated to fill 8 bits, so 0xF48C
								// becomes 0xFF4488CC.
								palettes[p][k] = (0xF000 & vB) << 16
										| (0xF000 & vB) << 12
										| (0x0F00 & vB) << 12
										| (0x0F00 & vB) << 8
										| (0x00F0 & vB) << 8
										| (0x00F0 & vB) << 4
										| (0x000F & vB) << 4
										| (0x000F & vB);
							}
						}
						else if (paletteFormat == 21781)
						{
							for (int k = 0; k < pageSize; k++)
							{
								int a = bytes[o++] & 0xFF;
								int b = bytes[o++] & 0xFF;

								int vC2 = (a + (b << 8));
								int alpha = 0xFF000000;

								if ((0x8000 & vC2) != 0x8000)
								{
									alpha = 0;
									hasAlpha = true;
								}

								// Top bit set means opaque, else alpha 0; the three 5-bit channels
								// move to the top of 8-bit channels, so 0xFC00 becomes 0xFFF80000.
								palettes[p][k] = alpha
										| (0x7C00 & vC2) << 9
										| (0x03E0 & vC2) << 6
										| (0x001F & vC2) << 3;
							}
						}
						else if (paletteFormat == 25861)
						{
							for (int k = 0; k < pageSize; k++)
							{
								int a = bytes[o++] & 0xFF;
								int b = bytes[o++] & 0xFF;

								int vC3 = (a + (b << 8));
								int alpha = 0xFF000000;

								// magenta marks transparent entries
								if ((0xFFFF & vC3) == 0xF81F)
								{
									alpha = 0;
									hasAlpha = true;
								}

								// 5-6-5 channels are widened by shifting, so 0xFFFF becomes
								// 0xFFF8FCF8.
								palettes[p][k] = alpha
										| (0xF800 & vC3) << 8
										| (0x07E0 & vC3) << 5
										| (0x001F & vC3) << 3;
							}
						}
					}

					pixelFormat = (short) ((bytes[o++] & 0xFF) + ((bytes[o++] & 0xFF) << 8));

					if (pixelFormat == -23978)
					{
						hasAlpha = true;
						hasTranslucency = true;
					}

					if (pixelFormat == 25840 || pixelFormat == -22976)
					{
						// Counts the bits needed for pageSize - 1: pageSize 16 gives maskShift 4
						// and maskBits 15.
						int r = (pageSize - 1);

						maskBits = 1;
						maskShift = 0;

						while (r != 0)
						{
							r >>= 1;
							maskBits <<= 1;
							maskShift++;
						}

						maskBits--;
					}

					if (glyphCount > 0)
					{
						int offs = 0;
						// First pass walks the size-prefixed blocks with its own cursor p to total
						// their sizes and record offsets; the second pass copies them into one
						// pixelData array.
						int p = o;

						dataOffsets = new int[glyphCount];

						// first pass: sizes only, to lay out pixelData
						for (int k = 0; k < glyphCount; k++)
						{
							int sz;

							if ((flags & FLAG_WIDE_DATA_SIZES) != 0)
							{
								sz = ((bytes[p++] & 0xFF))
										| ((bytes[p++] & 0xFF) << 8)
										| ((bytes[p++] & 0xFF) << 16)
										| ((bytes[p++] & 0xFF) << 24);
							}
							else
							{
								sz = (short) ((bytes[p++] & 0xFF)
										| ((bytes[p++] & 0xFF) << 8));
							}

							dataOffsets[k] = offs;
							offs += sz;
							p += sz;
						}

						pixelData = new byte[offs];

						for (int k = 0; k < glyphCount; k++)
						{
							int sz;

							if ((flags & FLAG_WIDE_DATA_SIZES) != 0)
							{
								sz = ((bytes[o++] & 0xFF))
										| ((bytes[o++] & 0xFF) << 8)
										| ((bytes[o++] & 0xFF) << 16)
										| ((bytes[o++] & 0xFF) << 24);
							}
							else
							{
								sz = (short) ((bytes[o++] & 0xFF)
										| ((bytes[o++] & 0xFF) << 8));
							}

							System.arraycopy(bytes, o, pixelData, dataOffsets[k], sz);
							o += sz;
						}
					}
				}

				// Reset on every successful load with shapes; paletteIndex -1 turns remapping off.
				paletteMaps = new short[16][];
				paletteIndex = -1;

				if (gcAfterDecode)
					System.gc();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Computes the bounding box of composite glyph i at (px, py) by running the draw with no
	 * graphics in measure mode; rect gets minX, minY, maxX, maxY.
	 */
	final void getBounds(int[] rect, int i, int px, int py, int unused)
	{
		clipMinX = Integer.MAX_VALUE;
		clipMinY = Integer.MAX_VALUE;
		clipMaxX = Integer.MIN_VALUE;
		clipMaxY = Integer.MIN_VALUE;

		measureMode = 1;
		// With a null graphics, drawGlyph only grows the bounds; if nothing is reached, rect keeps
		// the MAX/MIN values, so minX > maxX means empty.
		drawIndexedGlyph(null, i, px, py, 0, 0, 0);
		measureMode = 0;

		rect[0] = clipMinX;
		rect[1] = clipMinY;
		rect[2] = clipMaxX;
		rect[3] = clipMaxY;
	}

	/**
	 * Same measurement for part record part of frame i, with its offset and flip flags, through
	 * drawComposite.
	 */
	final void getBoundsTransformed(int[] rect, int i, int part, int px, int py, int flags)
	{
		clipMinX = Integer.MAX_VALUE;
		clipMinY = Integer.MAX_VALUE;
		clipMaxX = Integer.MIN_VALUE;
		clipMaxY = Integer.MIN_VALUE;

		measureMode = 1;
		drawComposite(null, i, part, px, py, flags, 0, 0);
		measureMode = 0;

		rect[0] = clipMinX;
		rect[1] = clipMinY;
		rect[2] = clipMaxX;
		rect[3] = clipMaxY;
	}

	/**
	 * chunk holds the bucket count, one (char, composite) pair per bucket, then overflow records
	 * of (bucket, n, n pairs) that replace the bucket's row while keeping its first pair. Metrics
	 * come from the first three entries of composite 0, so load must have run: bearings -9, 3, 5
	 * give ascent 9, descent 3, lineGap 2 and lineHeight 12.
	 */
	final void loadCharMap(short[] chunk)
	{
		int k;
		int p = 0;
		charMapSize = chunk[p++];
		charMap = new short[charMapSize][];

		for (k = 0; k < charMapSize; k++)
		{
			charMap[k] = new short[2];
			charMap[k][0] = chunk[p++];
			charMap[k][1] = chunk[p++];
		}

		while (p < chunk.length)
		{
			int c = chunk[p++];
			int len = chunk[p++];

			short[] data = new short[2 + (len << 1)];
			data[0] = charMap[c][0];
			data[1] = charMap[c][1];

			for (k = 0; k < len; k++)
			{
				data[2 + (k << 1)] = chunk[p++];
				data[2 + (k << 1) + 1] = chunk[p++];
			}

			charMap[c] = data;
		}

		ascent = -getGlyphBearing(0, 0);
		descent = getGlyphBearing(0, 1);
		lineGap = getGlyphBearing(0, 2) - getGlyphBearing(0, 1);
		lineHeight = ascent + descent;
		spaceWidth = getGlyphAdvance(charToGlyph(' '), 0);
	}

	/**
	 * Returns the unsigned page-index byte of record part of frame i.
	 */
	final int getKernY(int i, int part)
	{
		return glyphPageIdx[glyphIndexOffset[i] + part] & 0xFF;
	}

	/**
	 * i indexes the part records directly, not relative to a frame; the value is signed.
	 */
	final int getGlyphOffsetY(int i)
	{
		return glyphOffsetY[i];
	}

	final int getCoordC(int i)
	{
		// Each character has four values; this reads the third (index 4i + 2), and getCoordD the
		// fourth.
		return ((flags & FLAG_WIDE_OFFSETS) == 0) ? (colorData8[1 + (i << 2) + 1] & 0xff) : (colorData16[1 + (i << 2) + 1] & 0xffff);
	}

	final int getCoordD(int i)
	{
		return ((flags & FLAG_WIDE_OFFSETS) == 0) ? (colorData8[1 + (i << 2) + 2] & 0xff) : (colorData16[1 + (i << 2) + 2] & 0xffff);
	}

	/**
	 * Recolours palette page 0 only, skipping entries with RGB 0xFF00FF or alpha 0. Each kept
	 * entry takes color's RGB, and its new alpha is its old lowest (blue) byte, so 0xFF3366CC
	 * becomes 0xCC000000 | RGB. Images already built by cachePage keep their colours.
	 */
	final void tint(int unused, int color)
	{
		hasAlpha = true;

		int tintColor = (color & 0x00FFFFFF);

		for (int k = 0; k < palettes[0].length; k++)
		{
			if (((palettes[0][k] & 0x00FFFFFF) != 0x00FF00FF)
					&& (palettes[0][k] >> 24) != 0)
			{
				palettes[0][k] = (palettes[0][k] & 255) << 24 | tintColor;
			}
		}
	}

	final int getLineGap()
	{
		return lineGap;
	}

	final int getLineHeight()
	{
		return lineHeight;
	}

	final int getSourceFlags(int i, int part)
	{
		return glyphPageFlags[glyphIndexOffset[i] + part] & 0x0F;
	}

	final int getLineSpan()
	{
		return lineHeight;
	}

	final void setPage(int page)
	{
		// Out-of-range pages are ignored and the current page stays.
		if (page < pageCount && page >= 0)
			currentPage = page;
	}

	/**
	 * Drops the size, character, part, frame and pixel tables, the palette and remap slots and the
	 * page images; the outer palette and remap arrays, the character hash, entry arrays and shape
	 * kinds, colours and coordinates are kept.
	 */
	final void release()
	{
		glyphStartY = null;
		glyphStartX = null;

		glyphWidth = null;
		glyphHeight = null;

		charGlyphCount = null;
		charGlyphStart = null;

		colorData8 = null;
		colorData16 = null;

		unusedBytesA = null;
		unusedShortsA = null;

		alphaBytes = null;
		alphaShorts = null;

		advanceSums = null;
		unusedBytesB = null;

		glyphAlpha = null;
		glyphIndexOffset = null;
		unusedBytesC = null;

		if (paletteMaps != null)
		{
			for (int k = 0; k < paletteMaps.length; k++)
				paletteMaps[k] = null;
		}

		if (palettes != null)
		{
			for (int k = 0; k < palettes.length; k++)
				palettes[k] = null;
		}

		unusedBytesD = null;

		pixelData = null;
		dataOffsets = null;

		if (pageBitmaps != null)
		{
			for (int k = 0; k < pageBitmaps.length; k++)
				pageBitmaps[k] = null;
		}

		pageImages = null;

		cacheA = null;
		cacheB = null;
		cacheC = null;
		cacheD = null;
		cacheE = null;
	}

	/**
	 * Drops pixel blocks, offsets and palettes; afterwards getPixelData returns null, so only
	 * shapes with a cached page image are still drawn.
	 */
	final void releasePixels()
	{
		pixelData = null;
		pixelDataCache = null;

		palettes = null;
		dataOffsets = null;

		if (gcAfterDecode)
			System.gc();
	}

	/**
	 * Builds cached images for glyphs first to last of one palette page; last of -1 means up to the last
	 * glyph. Images are marked transparent if any pixel is not fully opaque.
	 */
	final void cachePage(int page, int first, int last, int unused)
	{
		// The page array is sized by pageCount and is created even when there are no glyphs.
		if (pageBitmaps == null)
			pageBitmaps = new BitmapImage[pageCount][];

		if (glyphCount == 0) return;
		if (last == -1) last = glyphCount - 1;

		if ((flags & FLAG_PAGE_SYSTEM) != 0)
		{
			if (pageBitmaps[page] == null)
				pageBitmaps[page] = new BitmapImage[glyphCount];

			int savePage = currentPage;
			// expandPixels reads palettes[currentPage], so the page is switched for decoding and
			// restored at the end.
			currentPage = page;

			if (gcAfterDecode)
				System.gc();

			for (int k = first; k <= last; k++)
			{
				if (glyphKind[k] == 0)
				{
					int w = getGlyphWidth(k);
					int h = getGlyphHeight(k);

					if (w > 0 && h > 0)
					{
						// px is the shared pixelBuffer, so it is handed to createImage before the
						// next glyph is decoded.
						int[] px = getPixelData(k);

						if (px != null)
						{
							boolean flag = false;
							int cnt = w * h;

							for (int i = 0; i < cnt; i++)
							{
								if ((px[i] & 0xFF000000) != 0xFF000000)
								{
									flag = true;
									break;
								}
							}

							pageBitmaps[page][k] = GameCanvas.createImage(px, w, h, flag);
						}
					}
				}
			}

			if (gcAfterDecode)
				System.gc();

			currentPage = savePage;
		}

		if (gcAfterDecode)
			System.gc();
	}

	/**
	 * Greedy wrap: widths accumulate per character, with one extra pixel while italic is on, and a
	 * line breaks at the last space once a word runs past maxWidth. Breaks go to lineBreaks as
	 * (end, width) pairs, then the result is rebuilt with '\n' inserted at each break. With
	 * advances of 5, space 4 and maxWidth 15, "ab cd" becomes "ab \ncd".
	 */
	final String wrapText(String value, int maxWidth)
	{
		if (lineBreaks == null)
			lineBreaks = new short[100];

		int len = value.length();
		int b = 0;

		boolean wasItalic = italic;
		boolean quoteBefore = italic;

		short w = 0;
		short lastBreak = (short) 0;

		boolean foundBreak = false;
		short ptr = 1;

		for (int k = 0; k < len; k++)
		{
			char ch = value.charAt(k);

			if (ch == ' ')
			{
				w = (short) (w + spaceWidth);
				lastBreak = (short) k;

				// The space itself overflows: the line ends after this run of spaces, and the
				// recorded width has the trailing spaces taken out.
				if (w > maxWidth)
				{
					int d = lastBreak;
					while (d >= 0 && value.charAt(d) == ' ')
					{
						d--;
						w -= spaceWidth;
					}

					int q = lastBreak;
					while (q < len && value.charAt(q) == ' ')
						q++;

					lastBreak = (short) (q - 1);

					lineBreaks[ptr++] = (short) (lastBreak + 1);
					lineBreaks[ptr++] = w;

					wasItalic = quoteBefore;
					w = 0;
					foundBreak = false;
					// Resetting k makes the loop restart right after the break; b, the width since
					// the last space, is used to subtract the overflowing word.
					k = lastBreak;
					b = 0;
				}
				else
				{
					b = 0;
					foundBreak = true;
					wasItalic = quoteBefore;
				}
			}
			else if (ch == '\\')
			{
				ch = value.charAt(++k);

				if (ch == '^')
				{
					if (!quoteBefore)
						quoteBefore = true;
					else
						quoteBefore = false;
				}
			}
			else if (ch > ' ')
			{
				int wg = (charGlyphCount == null) ? 0 : charGlyphCount.length;
				int gi = charToGlyph(ch);

				// Composite indices beyond the number of character records fall back to composite
				// 0.
				if (gi > wg)
					gi = 0;

				int adv = getGlyphAdvance(gi, 0);

				if (quoteBefore)
					adv++;

				b += adv;
				w = (short) (w + adv);

				if (w > maxWidth && foundBreak)
				{
					// The break goes after the last space; the width recorded excludes the
					// trailing spaces and the word being re-measured.
					int d = lastBreak;
					while (d >= 0 && value.charAt(d) == ' ')
					{
						d--;
						w -= spaceWidth;
					}

					lineBreaks[ptr++] = (short) (lastBreak + 1);
					lineBreaks[ptr++] = (short) (w - b);

					foundBreak = false;
					w = 0;
					k = lastBreak;
					// The italic state is rewound to its value at the last space, because the
					// characters after it are measured again.
					quoteBefore = wasItalic;
				}
			}
			else if (ch == '\n')
			{
				// The break is at the newline itself, so the next line starts at '\n' and the
				// rebuild adds no extra newline there.
				lineBreaks[ptr++] = (short) k;
				lineBreaks[ptr++] = w;

				w = 0;
				b = 0;
				foundBreak = false;
			}
			else if (ch == ESC_PAGE_CODE)
			{
				k++;
			}
			else if (ch == ESC_GLYPH_CODE)
			{
				int wg = (charGlyphCount == null) ? 0 : charGlyphCount.length;
				int gi = value.charAt(++k);

				if (gi > wg)
					gi = 0;

				int adv = getGlyphAdvance(gi, 0);

				if (quoteBefore)
					adv++;

				b += adv;
				w = (short) (w + adv);

				if (w > maxWidth && foundBreak)
				{
					int d = lastBreak;
					while (d >= 0 && value.charAt(d) == ' ')
					{
						d--;
						w -= spaceWidth;
					}

					lineBreaks[ptr++] = (short) (lastBreak + 1);
					lineBreaks[ptr++] = (short) (w - b);

					foundBreak = false;
					w = 0;
					k = lastBreak;
					quoteBefore = wasItalic;
				}
			}
		}

		if (w != 0)
		{
			lineBreaks[ptr++] = (short) len;
			lineBreaks[ptr++] = w;
		}

		// ptr starts at 1 and grows by 2 per line, so ptr / 2 is the line count.
		lineBreaks[0] = (short) (ptr / 2);
		String ps = "";
		int a = 0;

		for (int k = 0; k < lineBreaks[0]; k++, a = lineBreaks[(k << 1) - 1])
		{
			// a is the start of line k, the end recorded for line k - 1; a newline goes in only
			// where the text has none already.
			if (a != 0 && value.charAt(a) != '\n')
				ps += "\n";

			ps += value.substring(a, lineBreaks[(k << 1) + 1]);
		}

		return ps;
	}
}
