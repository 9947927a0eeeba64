import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fill for given rectangle with image.
 */
public final class ImageFill extends Decor {

    /**
     * Creates image fill and defines all image layout properties.
     *
     * @param color         background color, -1 for none
     * @param image         image to fill
     * @param fillMode      -1 for a single image, 1 to tile the whole area, 2 to tile horizontally,
     *                      any other value to tile vertically
     * @param align         anchor of a single image
     */
    public ImageFill(int color, String image, int fillMode,
                     int align) {
        fillColor = color;
        repeatMode = fillMode;

        imagePath = image;

        alignment = align;
        // This is true only for exact HCENTER|VCENTER; other combinations go through the axis
        // checks below.
        centered = (align == Graphics.HCENTER + Graphics.VCENTER);
    }

    /**
     * On every paint call, apply image to background at given position.
     * The image is loaded on the first call.
     *
     * @param x      x position of filling
     * @param y      y position of filling
     * @param width  width of filled area
     * @param height height of filled area
     * @param g      graphics used to fill it
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (!loaded) {
            try {
                // The load is tried only once. If it fails, the image stays null and only the
                // color fill is drawn from then on.
                image = UiResources.loadImage(imagePath, this, false);
            } catch (IOException ioe) {
            }

            imagePath = null;
            loaded = true;
        }

        // If the color is specified then apply it and fill the region
        if (fillColor != -1) {
            g.setColor(fillColor);

            // The fill covers one pixel more than the given width and height on each axis.
            g.fillRect(x, y, width + 1, height + 1);
        }

        // If the image was also specified then draw it at the specified cell position adjusted
        // according to alignment.
        if (image != null) {
            if (repeatMode == -1) {
                if (centered) {
                    x = x + width / 2;
                    y = y + height / 2;

                    g.drawImage(image, x, y, Graphics.HCENTER + Graphics.VCENTER);
                } else {
                    // The anchor point is moved to match the alignment bits, so drawImage with the
                    // same anchor puts the image inside the rectangle.
                    if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                        x += width / 2;
                    } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                        x += width;
                    }

                    if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                        y += height / 2;
                    } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                        y += height;
                    }

                    g.drawImage(image, x, y, alignment);
                }
            } else {
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                int xPos = x;
                int yPos = y;
                int maxx = x + width;
                int maxy = y + height;

                if (repeatMode == 1) {
                    // Tiles start at the top left and may run past the right and bottom edges;
                    // clipping is left to the caller's Graphics.
                    while (yPos < maxy) {
                        while (xPos < maxx) {
                            g.drawImage(image, xPos, yPos, Graphics.LEFT + Graphics.TOP);

                            xPos += imageWidth;
                        }

                        yPos += imageHeight;
                        xPos = x;
                    }
                } else if (repeatMode == 2) {
                    // Mode 2 draws a single row, centered vertically in the area.
                    int rowY = y + height / 2;

                    while (xPos < maxx) {
                        g.drawImage(image, xPos, rowY, Graphics.LEFT + Graphics.VCENTER);

                        xPos += imageWidth;
                    }
                } else {
                    while (yPos < maxy) {
                        g.drawImage(image, xPos, yPos, Graphics.LEFT + Graphics.TOP);

                        yPos += imageHeight;
                    }
                }
            }
        }
    }

    /**
     * Color to fill the background with
     */
    private final int fillColor;

    /**
     * Specifies the way how picture is repeated to fill up background
     */
    private final int repeatMode;

    /**
     * Path of the image awaiting load. After it is loaded, path reference is nulled
     */
    private String imagePath = null;

    /**
     * Whether loading of the image has been attempted.
     */
    private boolean loaded = false;

    /**
     * Loaded picture which is to be displayed as background
     */
    private Image image = null;

    /**
     * Image alignment - if no repeat is defined
     */
    private final int alignment;

    /**
     * Cache flag to see if this is central alignment.
     */
    private final boolean centered;

}
