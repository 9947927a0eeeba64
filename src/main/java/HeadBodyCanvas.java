/*
 * Lets the user choose a head image and a body image and shows them assembled. The constructor
 * loads six head and seven body PNG resources and routes the Ok and Cancel commands to
 * CommandRouter. paint draws the body in the left half with the head offset by PoseTables for the
 * current body index, and draws the "head" and "body" labels in the right half with the selected
 * one in red. keyPressed changes the selected index within its range on UP or DOWN, switches
 * between head and body on LEFT or RIGHT, and repaints only the affected regions.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeadBodyCanvas extends Canvas {
   /**
    * Screen size is cached once at construction. halfWidth splits the screen: the figure and the
    * up/down arrows use the left half, and the labels use the right half.
    */
   private int height = 0;
   private int width = 0;
   private int halfWidth = 0;
   /**
    * Both label values stay 0 until the first paint measures the font. keyPressed uses them to
    * size its repaint rectangle, so a toggle before the first paint repaints only a thin strip.
    */
   private int labelWidth = 0;
   private int labelHeight = 0;

   /**
    * The starting choice is copied from the LocalPlayer singleton. paint indexes the image vectors
    * directly, so headIndex must stay in 0..5 and bodyIndex in 0..6.
    */
   public int headIndex = LocalPlayer.getInstance().headIndex;
   public int bodyIndex = LocalPlayer.getInstance().bodyIndex;
   /**
    * When true, UP and DOWN edit headIndex; when false, they edit bodyIndex.
    */
   private boolean headSelected = true;
   private boolean loadFailed = false;
   /**
    * The capacities match the number of images loaded for each part.
    */
   private Vector headImages = new Vector(6);
   private Vector bodyImages = new Vector(7);

   public HeadBodyCanvas() {
      height = this.getHeight();
      width = this.getWidth();
      halfWidth = width / 2;
      this.addCommand(new Command("Ok", Command.OK, 1));
      this.addCommand(new Command("Cancel", Command.CANCEL, 1));
      this.setCommandListener(CommandRouter.getInstance());
      
    // Resource names are built by appending the loop counter, giving /head0.png to /head5.png and
    // then /body0.png to /body6.png.
    String absPath = "/head";
    String strImgPath;
    try
    {
      for(int k = 0; k < 6; k++) {
         strImgPath = absPath + String.valueOf(k) + ".png";
         headImages.addElement(Image.createImage(strImgPath));
      }
      absPath = "/body";
      for(int k = 0; k < 7; k++)
      {
        strImgPath = absPath + String.valueOf(k) + ".png";
        bodyImages.addElement(Image.createImage(strImgPath));
      }
      return;
    }
    catch(IOException e)
    {
      // The first image that fails stops all further loading, so the vectors may be only partly
      // filled. From then on, paint shows only the error text.
      loadFailed = true;      
    }
   }

   public final void paint(Graphics g) {
      if (loadFailed) {
         g.setColor(0xffffff);
         g.drawString("Failed to load image!", 0, 0, Graphics.TOP | Graphics.LEFT);
         return;
      }

      // The whole canvas is cleared to green on every paint, which also covers the partial regions
      // requested by keyPressed.
      g.setColor(0x006805);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      // The top arrow appears only while the selected index can still decrease, and the bottom
      // arrow only while it can increase (head below 5, body below 6). These are the same limits
      // keyPressed enforces.
      if (headSelected && headIndex != 0
            || !headSelected && bodyIndex != 0) {
         // The base runs along y=10 from x=5 to halfWidth-5, and the tip is 5 pixels higher. For a
         // 240-pixel-wide screen, halfWidth is 120, the base spans 5..115 and the tip is at
         // (60,5).
         drawUpDownArrow(g, true, 5, 10, 5, halfWidth - 10);
      }

      if (headSelected && headIndex != 5
            || !headSelected && bodyIndex != 6) {
         drawUpDownArrow(g, false, 5, height - 10, 5, halfWidth - 10);
      }

      // This is the centre of the left half. For example, a width of 240 gives centerX 60 and
      // labelCenter 180.
      int centerX = (halfWidth / 2);
      int centerY = (height / 2);
      g.drawImage((Image) bodyImages.elementAt(bodyIndex), centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

      // The head is drawn after the body so that it lies on top. It is shifted by the body's table
      // entry; for example, bodyIndex 6 moves it by (1,10).
      g.drawImage((Image) headImages.elementAt(headIndex), centerX + PoseTables.headOffsetX[bodyIndex],
            centerY + PoseTables.headOffsetY[bodyIndex], Graphics.HCENTER | Graphics.VCENTER);

      int labelCenter = centerX + halfWidth;
      Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      g.setFont(f);
      if (labelHeight == 0)
         labelHeight = f.getHeight();
      if (headSelected) {
         g.setColor(0xff0000);
         // "head" ends 2 pixels above the centre line and "body" starts 2 pixels below it. The
         // selected label is drawn in red and the other in grey.
         g.drawString("head", labelCenter, centerY - 2, Graphics.BOTTOM | Graphics.HCENTER);
         g.setColor(100, 100, 100);
         g.drawString("body", labelCenter, centerY + 2, Graphics.TOP | Graphics.HCENTER);
      } else {
         g.setColor(100, 100, 100);
         g.drawString("head", labelCenter, centerY - 2, Graphics.BOTTOM | Graphics.HCENTER);
         g.setColor(0xff0000);
         g.drawString("body", labelCenter, centerY + 2, Graphics.TOP | Graphics.HCENTER);
      }
      if (labelWidth == 0)
         labelWidth = Math.max(f.stringWidth("head"), f.stringWidth("body"));

      // The two side arrows flank the label block with a 2-pixel gap. Each is 5 pixels deep and
      // 2*labelHeight+4 tall, starting at centerY-labelHeight+2.
      drawSideArrow(g, true, labelCenter - labelWidth / 2 - 2, centerY - labelHeight + 2, 2 * 
            labelHeight + 4, 5);
      drawSideArrow(g, false, labelCenter + labelWidth / 2 + 2, centerY - labelHeight + 2, 2 * 
            labelHeight + 4, 5);
   }

   public final void keyPressed(int keyCode) {
      switch (this.getGameAction(keyCode)) {
      case Canvas.UP:
         if (headSelected) {
            if (headIndex > 0) {
               headIndex--;
               // Only the left half needs redrawing, since that is where the figure and the
               // up/down arrows are.
               this.repaint(0, 0, halfWidth, height);
            }
         } else {
            if (bodyIndex > 0) {
               bodyIndex--;
               this.repaint(0, 0, halfWidth, height);
            }
         }
         this.repaint();
         break;

      case Canvas.DOWN:
         if (headSelected) {
            if (headIndex < 5) {
               headIndex++;
               this.repaint(0, 0, halfWidth, height);
            }
         } else {
            if (bodyIndex < 6) {
               bodyIndex++;
               this.repaint(0, 0, halfWidth, height);
            }
         }
         break;

      case Canvas.LEFT:
      case Canvas.RIGHT:
         headSelected = !headSelected;
         // This rectangle covers both labels and side arrows, centred at halfWidth+halfWidth/2 to
         // match labelCenter in paint. The two 15-pixel strips redraw the up/down arrows, whose
         // visibility depends on which index is now selected.
         this.repaint(halfWidth + (halfWidth / 2) - labelWidth / 2 - 2, height / 2 - labelHeight - 4, labelWidth + 4, 
               labelHeight * 2 + 8);
         this.repaint(0, 0, halfWidth, 15);
         this.repaint(0, height - 15, halfWidth, 15);
         break;
      }
   }

   /**
    * Fills a red triangle whose base runs from (x,y) to (x+width,y), with its apex at the middle,
    * height pixels above when top and below otherwise. The caller's colour is restored afterwards.
    * The parameters shadow the fields of the same name.
    */
   private void drawUpDownArrow(Graphics g, boolean top, int x, int y, int height, int width) {
      int savedColor = g.getColor();
      g.setColor(0xff0000);
      int tipY = top ? y - height : y + height;
      g.fillTriangle(x, y, x + width / 2, tipY, x + width, y);
      g.setColor(savedColor);
   }

   /**
    * Fills a red triangle with a vertical base at x from y to y+height, and its apex width pixels
    * to the left or right at half the height. The caller's colour is restored afterwards.
    */
   private void drawSideArrow(Graphics g, boolean left, int x, int y, int height, int width) {
      int savedColor = g.getColor();
      g.setColor(0xff0000);
      int tipX = left ? x - width : x + width;
      g.fillTriangle(x, y, tipX, y + height / 2, x, y + height);
      g.setColor(savedColor);
   }
}
