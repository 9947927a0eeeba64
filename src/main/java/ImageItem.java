/*
 * Extends MessageItem with an optional icon placed beside, above or below the text, or centred on
 * it, according to alignment, which starts as Graphics.LEFT. layout reserves room for the icon and
 * then lets the superclass lay out the text in the remaining space. paintContent draws the icon
 * and shifts the coordinates it passes on to the superclass. With a null icon, both methods defer
 * straight to MessageItem.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends MessageItem {
   public Image icon;
   private int alignment = Graphics.LEFT;
   private int imageHeight;
   private int imageWidth;
   private int imageOffsetY;

   public ImageItem(String label, Image icon, Style style) {
      super(null, label, 1, style);
      if (icon != null)
         setImage(icon);
   }

   public void layout(int w_, int h_) {
      if (icon == null) {
         super.layout(w_, h_);
         return;
      }
      
      imageWidth = icon.getWidth();
      imageHeight = icon.getHeight();
      switch (alignment) {
         case Graphics.LEFT:
         case Graphics.RIGHT:
            // For side placement, the icon width plus hGap is taken from the available width
            // before the text is laid out. For example, with w_=200, a 32-pixel icon and hGap 4,
            // the text gets 164 and contentWidth becomes the text width plus 36.
            imageWidth += hGap;
            w_ = w_ - imageWidth;
            super.layout(w_, h_);
            // If the icon is taller than the text, the content takes the icon's height and the
            // text is centred vertically. For example, a 40-pixel icon with 20 pixels of text
            // gives imageOffsetY 10.
            if (imageHeight > contentHeight) {
               imageOffsetY = (imageHeight - contentHeight) / 2;
               contentHeight = imageHeight;
            } else {
               imageOffsetY = 0;
            }
            // a stretched right-aligned item takes the whole available width
            if (stretch && alignment == Graphics.RIGHT)
               contentWidth = w_;
            contentWidth += imageWidth;
            break;

         default:
            // For every other alignment, the icon is stacked with the text and separated by vGap,
            // and the content is as wide as the wider of the two.
            imageHeight += vGap;
            super.layout(w_, h_);
            contentHeight += imageHeight;
            if (imageWidth > contentWidth)
               contentWidth = imageWidth;
            break;
      }
   }

   public void paintContent(int x, int y, int lx, int rx, Graphics g) {
      if (icon != null) {
         switch (alignment) {
            case Graphics.LEFT:
               g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
               // imageWidth already includes hGap, so the text starts just past the gap.
               x += imageWidth;
               lx += imageWidth;
               y += imageOffsetY;
               break;

            case Graphics.RIGHT:
               // The icon's right edge sits at x+contentWidth, and the text's right bound shrinks
               // so the text does not run under the icon.
               g.drawImage(icon, x + contentWidth, y, Graphics.TOP | Graphics.RIGHT);
               rx -= imageWidth;
               y += imageOffsetY;
               break;
               
            case Graphics.TOP:
               g.drawImage(icon, lx + (rx - lx) / 2, y, Graphics.TOP | Graphics.HCENTER);
               y += imageHeight;
               break;
               
                  
            case Graphics.BOTTOM:
               g.drawImage(icon, lx + (rx - lx) / 2, y + contentHeight, Graphics.BOTTOM | Graphics.HCENTER);
               break;
               
            default:
               g.drawImage(icon, lx + (rx - lx) / 2, y + contentHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
         }
      }
      super.paintContent(x, y, lx, rx, g);
   }

   public void bind(Style style) {
      super.bind(style);
   }

   /**
    * Clearing layoutValid makes the next layout recompute the icon-dependent sizes.
    */
   public final void setImage(Image icon) {
      layoutValid = false;
      this.icon = icon;
   }
}
