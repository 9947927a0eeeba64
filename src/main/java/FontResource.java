/*
 * Loads a glyph strip font from a resource on first use and turns strings into arrays of glyph
 * indices for TextGlyphs. getFont keeps one instance per resource path in a static cache.
 * createGlyphs parses the resource only while the image is still unloaded, so the parsed charset,
 * widths and offsets serve all later calls.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class FontResource {
    private static Hashtable cache = new Hashtable();
    private String resourcePath;
    private Image image;
    private boolean caseSensitive;
    private String charset;
    private short[] glyphOffsets;
    private byte[] glyphWidths;
    private int imageHeight;
    private int spaceIndex;
    private FontResource(String resPath) {
        resourcePath = resPath;
    }
    /**
     * Reads a case flag, a UTF charset, one signed width byte per charset character and then the
     * image data, in that order from one stream. Returns null if the resource is missing or
     * unreadable; image then stays null, so the next call tries again.
     */
    public final TextGlyphs createGlyphs(String string) {
        if (image==null) {
            /* Load and parse the glyphs file. */
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(resourcePath);
                if (is==null) return null;
                DataInputStream dis = new DataInputStream(is);
                caseSensitive = dis.readBoolean();
                charset = dis.readUTF();
                spaceIndex = charset.indexOf(' ');
                int numChars = charset.length();
                glyphWidths = new byte[numChars];
                glyphOffsets = new short[numChars];
                short width = 0;
                for (int i=0; i<numChars; i++) {
                    int w = dis.readByte();
                    glyphWidths[i] = (byte) w;
                    // Offsets are running sums of the widths: widths 3, 5 and 4 give offsets 0, 3
                    // and 8.
                    glyphOffsets[i] = width;
                    width += w;
                }
                image = Image.createImage(is);
                imageHeight = image.getHeight();
                // The path is dropped after a successful load, since it is read only while image
                // is null.
                resourcePath = null;
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException ignore) {
                }
            }
        }
        // A font that isn't case sensitive has its input lowercased before the charset lookup.
        if (!caseSensitive) string = string.toLowerCase();
        int numChars = string.length();
        int[] indices = new int[numChars];
        for (int i=numChars-1; i>=0; i--) {
            char c = string.charAt(i);
            // A newline becomes -2, and a character missing from the charset becomes -1 through
            // indexOf.
            if (c=='\n') indices[i] = -2;
            else indices[i] = charset.indexOf(c);
        }
        return new TextGlyphs(image, indices, glyphOffsets, glyphWidths, imageHeight, spaceIndex, 1);
    }
    /**
     * Builds no image; loading waits until the first createGlyphs call.
     */
    public static final FontResource getFont(String resPath) {
        FontResource font = (FontResource) cache.get(resPath);
        if (font==null) {
            font = new FontResource(resPath);
            cache.put(resPath, font);
        }
        return font;
    }
}
