import javax.microedition.lcdui.Image;

/**
 * Stores sprite image, its alt, and offset to apply for graphics.
 */
public final class SpriteInfo {
    /**
     * altImage and the offsets are optional; an offset of 0 means the sprite is drawn with no
     * shift.
     */
    public Image image = null;
    public Image altImage = null;
    public int offsetX = 0;
    public int offsetY = 0;
}
