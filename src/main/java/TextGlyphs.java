/*
 * Draws multi-line text from glyphs cut out of one shared image and can re-wrap it to a width. The
 * constructor maps each char code to a glyph offset and width and measures rows at hard breaks.
 * reflow turns space cells into -3 wrap points and recomputes rowWidths, maxRowWidth and
 * totalHeight. draw walks the cells and uses the stored row widths to align each row. reflow sets
 * the alignment and spacing that later draw calls use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextGlyphs
{
	private final Image image;
	/**
	 * Horizontal position of each cell's glyph inside the image, looked up from offsets by the
	 * cell's char code.
	 */
	private final short[] glyphOffsets;
	// per cell: glyph width, -2 for a line break, -3 for a wrap point
	private final byte[] cellWidths;
	public final int lineHeight;
	private int spacing;
	/**
	 * Char code whose cells reflow may turn into wrap points.
	 */
	private final int spaceIndex;
	public int totalHeight;
	public int maxRowWidth;
	private int rowCount;
	/**
	 * Pixel width of each row, filled by the constructor and by reflow, and read by draw to align
	 * rows; it has room for 20 rows.
	 */
	private short[] rowWidths;
	private final int[] charCodes;
	private final byte[] glyphWidths;
	/**
	 * Cell index of each -2 hard break, written only by the constructor.
	 */
	private final short[] breakIndices;
	/**
	 * Graphics anchor stored by reflow; any value other than RIGHT or HCENTER, including the
	 * initial 0, draws rows from x.
	 */
	private int alignment;
	
	public TextGlyphs(final Image image, final int[] charCodes, final short[] offsets, final byte[] glyphWidths, final int lineHeight, final int spaceIndex, final int spacing) {
		this.image = image;
		this.charCodes = charCodes;
		this.glyphWidths = glyphWidths;
		this.spaceIndex = spaceIndex;
		this.rowWidths = new short[20];
		this.breakIndices = new short[20];
		short rowWidth = 0;
		short widest = 0;
		short row = 0;
		this.spacing = spacing;
		this.glyphOffsets = new short[charCodes.length];
		this.cellWidths = new byte[charCodes.length];
		for (int i = 0; i < charCodes.length; ++i) {
			final int code;
			// A code of -1 leaves the cell at width 0, so draw skips it and it adds nothing to the
			// row.
			if ((code = charCodes[i]) != -1) {
				if (code == -2) {
					if (rowWidth > widest) {
						widest = rowWidth;
					}
					this.breakIndices[row] = (short)i;
					this.rowWidths[row] = rowWidth;
					rowWidth = 0;
					this.cellWidths[i] = -2;
					++row;
				}
				else {
					this.glyphOffsets[i] = offsets[code];
					final byte b = glyphWidths[code];
					this.cellWidths[i] = b;
					rowWidth += b;
				}
			}
		}
		// The last row has no break after it, so its width is stored here after the loop.
		this.rowWidths[row] = rowWidth;
		if (rowWidth > widest) {
			widest = rowWidth;
		}
		this.rowCount = row + 1;
		// Rows stack with spacing only between them: 3 rows of height 12 with spacing 2 give 40.
		this.totalHeight = this.rowCount * (lineHeight + spacing) - spacing;
		this.maxRowWidth = widest;
		this.lineHeight = lineHeight;
	}
	
	public final void draw(int x, int y, final Graphics graphics) {
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		final int clipRight = clipX + clipWidth;
		final int startX = x;
		// For RIGHT and HCENTER, x is the row's right edge or centre.
		final boolean alignRight = this.alignment == Graphics.RIGHT;
		final boolean alignCenter = this.alignment == Graphics.HCENTER;
		if (alignCenter) {
			x = startX - this.rowWidths[0] / 2;
		}
		else if (alignRight) {
			x = startX - this.rowWidths[0];
		}
		int row = 0;
		// Zero-width cells are skipped, and any negative cell (-2 or -3) starts the next row, so a
		// wrap-point space is never drawn.
		for (int i = 0; i < this.glyphOffsets.length; ++i) {
			final byte cellWidth;
			if ((cellWidth = this.cellWidths[i]) != 0) {
				if (cellWidth < 0) {
					++row;
					if (alignCenter) {
						x = startX - this.rowWidths[row] / 2;
					}
					else if (alignRight) {
						x = startX - this.rowWidths[row];
					}
					else {
						x = startX;
					}
					y += this.lineHeight + this.spacing;
				}
				else if (x < clipRight) {
					// The clip is narrowed to this cell and the whole image is drawn shifted left
					// by the glyph's offset, so only this glyph shows; the full clip is restored
					// afterwards.
					graphics.clipRect(x, y, cellWidth, this.lineHeight);
					final int imageX = x - this.glyphOffsets[i];
					graphics.drawImage(this.image, imageX, y, Graphics.TOP | Graphics.LEFT);
					x += cellWidth;
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			}
		}
	}
	
	/**
	 * maxWidth limits the first row and nextWidth limits each later row; spacing and alignment are
	 * kept for draw.
	 */
	public final void reflow(int maxWidth, final int nextWidth, final int spacing, final int alignment) {
		this.alignment = alignment;
		this.spacing = spacing;
		int row = 0;
		short rowWidth = 0;
		short widest = 0;
		int breakCell = -1;
		short widthAtBreak = 0;
		int rowStart = 0;
		for (int i = 0; i < this.cellWidths.length; ++i) {
			byte b;
			// A wrap point from an earlier reflow gets its glyph width back, so the wrapping is
			// worked out again from scratch.
			if ((b = this.cellWidths[i]) == -3) {
				b = (this.cellWidths[i] = this.glyphWidths[this.charCodes[i]]);
			}
			else if (b == -2) {
				this.rowWidths[row] = rowWidth;
				if (rowWidth > widest) {
					widest = rowWidth;
				}
				rowStart = i + 1;
				++row;
				rowWidth = 0;
				maxWidth = nextWidth;
				continue;
			}
			// Cells whose code equals spaceIndex are the break candidates; widthAtBreak is the
			// row width before such a cell.
			if (this.charCodes[i] == this.spaceIndex) {
				breakCell = i;
				widthAtBreak = rowWidth;
			}
			// wrap at the last break cell once the row gets too wide
			if ((rowWidth += b) > maxWidth && breakCell > rowStart) {
				// With maxWidth 30, glyphs 10 wide and a space 4 wide, "ab cd" reaches 34 at 'c'.
				// Row 0 gets 20, and 34 - (20 + 4) = 10 carries over. The check breakCell >
				// rowStart stops a break at a row's first cell and ignores break cells from
				// earlier rows.
				this.cellWidths[breakCell] = -3;
				rowStart = breakCell + 1;
				this.rowWidths[row] = widthAtBreak;
				if (widthAtBreak > widest) {
					widest = widthAtBreak;
				}
				// The width after the break cell, which is not drawn, carries into the new row.
				rowWidth -= widthAtBreak + this.glyphWidths[this.spaceIndex];
				++row;
				maxWidth = nextWidth;
			}
		}
		this.rowWidths[row] = rowWidth;
		if (rowWidth > widest) {
			widest = rowWidth;
		}
		this.rowCount = row + 1;
		this.maxRowWidth = widest;
		this.totalHeight = this.rowCount * (this.lineHeight + spacing) - spacing;
	}
}
