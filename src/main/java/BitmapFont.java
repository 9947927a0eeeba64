/*
 * Draws text from one font sheet image by clipping to a single glyph at a time. Each character
 * becomes an index through charIndex; the index picks a row of twenty glyphs and a column, and
 * glyphOffsets gives that glyph's left edge and width. measureText and drawText share the instance
 * fields offsetX, glyphWidth, row and column as scratch state, so overlapping calls on one
 * instance would overwrite each other's progress. drawWrappedText builds on both to split wide
 * text into two lines, 12 pixels apart.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from /font.png. Covers digits, latin and cyrillic
 * letters and some punctuation.
 */
public final class BitmapFont {
    /**
     * Stays null if /font.png can't be read, because the constructor swallows the IOException.
     */
    private Image fontImage = null;
    /**
     * Scratch values for the current glyph; offsetX accumulates the pen position in pixels across
     * a string.
     */
    private int offsetX, glyphWidth, row, column;

    public BitmapFont() {
        try {
            fontImage = Image.createImage("/font.png");
        } catch (IOException e) {
        }
    }

    /**
     * Clips to a box glyphWidth wide and 12 high at the pen position, then draws the whole sheet
     * shifted so only that glyph falls inside the clip. The caller's clip is restored at the end.
     */
    public final void drawText(Graphics g, String msg, int x, int y, boolean center, int color) {
        g.setColor(color);

        int oldClipWidth = g.getClipWidth(), oldClipHeight = g.getClipHeight();
        int oldClipX = g.getClipX(), oldClipY = g.getClipY();

        if (center) {
            // measureText also writes offsetX, which is why offsetX is reset below only after this
            // call.
            x -= measureText(msg) / 2;
        }

        offsetX = 0;

        for (int i = 0; i < msg.length(); i++) {
            int index = charIndex(msg.charAt(i));
            // Example: 'A' gives index 10, so row 0 and column 10, and a width of 64 - 58 = 6
            // pixels; 'a' gives 36, so row 1 and column 16, and a width of 103 - 98 = 5.
            column = index % 20;
            row = index / 20;

            glyphWidth = glyphOffsets[row][column + 1] - glyphOffsets[row][column];

            g.setClip(x + offsetX, y + 1, glyphWidth, 12);

            // Subtracting the glyph's left offset and 11 pixels per row puts the wanted glyph at
            // the clip's corner; both the clip and the image start one pixel below y.
            g.drawImage(fontImage, x + offsetX - glyphOffsets[row][column], y + 1 - 11 * row,
                    Graphics.LEFT | Graphics.TOP);

            offsetX += glyphWidth;
        }

        // setClip replaces rather than intersects, so the saved rectangle is put back exactly.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Sums glyph widths in pixels, so an empty string gives 0. Example: "Hi" is 'H' (index 17,
     * width 106 - 100 = 6) plus 'i' (index 44, row 2 column 4, width 21 - 19 = 2), giving 8.
     */
    public final int measureText(String msg) {
        offsetX = 0;
        glyphWidth = 0;
        row = 0;

        for (int i = 0; i < msg.length(); i++) {
            int index = charIndex(msg.charAt(i));
            column = index % 20;
            row = index / 20;

            glyphWidth = glyphOffsets[row][column + 1] - glyphOffsets[row][column];
            offsetX += glyphWidth;
        }

        return offsetX;
    }

    public final void drawWrappedText(Graphics gr, String text, int destX, int destY, boolean centered, int color) {
        // Long text is split into two lines at the first space or hyphen
        // found after the first third of the text
        int textLength = measureText(text);
        // Stays 0 when the text is narrower than 80 pixels or when no space or hyphen turns up
        // before the final character; 0 then means one line. The break character stays at the end
        // of the first line.
        int cutIndex = 0;
        if (textLength >= 80) {
            for (int i = text.length() / 3; i < text.length() - 1; i++) {
                char c = text.charAt(i);
                if (c == ' ' || c == '-') {
                    // Example: "Hello world friend" has 18 characters, so the search starts at
                    // index 6 and stops at the space at index 11, giving "Hello world " and
                    // "friend" if the whole text measures 80 pixels or more.
                    cutIndex = i + 1;
                    break;
                }
            }
        }

        // ONLY if cutIndex is >0, that is it has been set
        if (textLength >= 80 && cutIndex > 0) {
            // Draw two lines here
            drawText(gr, text.substring(0, cutIndex), destX, destY, centered, color);
            // The second line is drawn one getLineHeight lower and is centered on its own width
            // when centered is set.
            drawText(gr, text.substring(cutIndex), destX, destY + getLineHeight(), centered, color);
        } else {
            drawText(gr, text, destX, destY, centered, color);
        }
    }

    /**
     * Digits map to 0-9, uppercase to 10-35, lowercase to 36-61 and the cyrillic range to 62-125.
     * Any character not listed, including the space, returns 140, so unknown characters draw the
     * same glyph as a space.
     */
    public final int charIndex(char ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'A' && ch <= 'Z') return 10 + ch - 'A';
        if (ch >= 'a' && ch <= 'z') return 36 + ch - 'a';
        // Codes 1040 to 1103, the cyrillic letters A to ya, map straight to 62 to 125.
        if (ch >= 1040 && ch <= 1103) return 62 + ch - 1040;

        switch (ch) {
            case ',':
                return 127;
            case '.':
                return 126;
            case '!':
                return 128;
            case '?':
                return 129;
            case '+':
                return 131;
            case '-':
                return 130;
            case 185:
                return 133;
            case '"':
                return 134;
            case '\'':
                // The apostrophe and the backquote share glyph 139.
                return 139;
            case '`':
                return 139;
            case '(':
                return 135;
            case ')':
                return 136;
            case '/':
                return 137;
            case '\\':
                return 138;
            case '$':
                return 143;
            case '%':
                return 141;
            case '@':
                return 132;
            case '&':
                return 142;
            case ':':
                return 144;
            case ' ':
                return 140;
        }

        return 140;
    }

    /**
     * Matches the 12-pixel clip height that drawText uses for each glyph.
     */
    public final int getLineHeight() {
        return 12;
    }

    /**
     * Each row holds the cumulative left edges of twenty glyphs plus the right edge of the last,
     * so entry column + 1 minus entry column is a glyph's width. The last row fills only indices
     * 140 to 144, which are space to colon.
     */
    public short[][] glyphOffsets = {
            {0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 108, 114},
            {0, 6, 12, 18, 24, 30, 36, 42, 48, 54, 60, 66, 72, 79, 86, 92, 98, 103, 108, 113, 118},
            {0, 5, 9, 14, 19, 21, 24, 29, 31, 39, 44, 49, 54, 59, 63, 68, 72, 77, 83, 90, 96},
            {0, 5, 10, 16, 22, 28, 34, 41, 47, 55, 61, 67, 73, 79, 85, 91, 97, 103, 109, 115, 121},
            {0, 6, 12, 20, 26, 33, 39, 47, 56, 63, 71, 77, 83, 91, 97, 102, 107, 112, 117, 123, 128},
            {0, 6, 11, 16, 21, 26, 31, 37, 42, 47, 52, 57, 62, 68, 73, 79, 84, 90, 95, 101, 108},
            {0, 6, 12, 17, 22, 28, 33, 38, 43, 46, 51, 56, 62, 69, 78, 82, 85, 88, 92, 96, 98},
            {0, 4, 10, 16, 22, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
}
