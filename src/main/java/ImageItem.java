import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends MessageItem {
   public Image icon;
   private int alignment = 4 /* Graphics.LEFT */;
   private int imageHeight;
   private int imageWidth;
   private int imageOffsetY;

   public ImageItem(String label, Image icon, Style style) {
      super(null, label, 1, style);
      if (icon != null)
         setImage(icon);
   }

   /**
    * Left or right alignment reserves the icon width plus hGap beside the text and centres the
    * text vertically when the icon is taller. Any other alignment stacks the icon and the text.
    */
   public void layout(int w_, int h_) {
      if (icon == null) {
         super.layout(w_, h_);
         return;
      }
      
      imageWidth = icon.getWidth();
      imageHeight = icon.getHeight();
      switch (alignment) {
         case 4 /* Graphics.LEFT */:
         case 8 /* Graphics.RIGHT */:
            imageWidth += hGap;
            w_ = w_ - imageWidth;
            super.layout(w_, h_);
            if (imageHeight > contentHeight) {
               // Example: a 20-pixel icon next to 12-pixel text gives imageOffsetY 4 and
               // contentHeight 20.
               imageOffsetY = (imageHeight - contentHeight) / 2;
               contentHeight = imageHeight;
            } else {
               imageOffsetY = 0;
            }
            // a stretched right-aligned item takes the whole available width
            if (stretch && alignment == 8 /* Graphics.RIGHT */)
               contentWidth = w_;
            contentWidth += imageWidth;
            break;

         default:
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
            case 4 /* Graphics.LEFT */:
               // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER
               // and 3 is VCENTER|HCENTER.
               g.drawImage(icon, x, y, 20);
               x += imageWidth;
               lx += imageWidth;
               y += imageOffsetY;
               break;

            case 8 /* Graphics.RIGHT */:
               g.drawImage(icon, x + contentWidth, y, 24);
               rx -= imageWidth;
               y += imageOffsetY;
               break;
               
            case 16 /* Graphics.TOP */:
               int dx = lx + (rx - lx) / 2;
               g.drawImage(icon, dx, y, 17);
               y += imageHeight;
               break;
               
                  
            case 32 /* Graphics.BOTTOM */:
               int dx32 = lx + (rx - lx) / 2;
               int dy32 = y + contentHeight;
               g.drawImage(icon, dx32, dy32, 33);
               break;
               
            default:
               int dx1 = lx + (rx - lx) / 2;
               int dy2 = y + contentHeight / 2;
               g.drawImage(icon, dx1, dy2, 3);
         }
      }
      super.paintContent(x, y, lx, rx, g);
   }

   public void bind(Style style) {
      super.bind(style);
   }

   /**
    * Only marks the layout invalid; the new image size takes effect at the next layout.
    */
   public final void setImage(Image icon) {
      layoutValid = false;
      this.icon = icon;
   }
}
