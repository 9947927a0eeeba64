import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One option of a SelectionList; a checked option of an exclusive or multiple list shows a mark
 * at its right edge.
 */
public final class OptionItem extends ImageItem {
   private final int choiceType;
   private boolean checked = false;

   public OptionItem(String text, Image icon, int choiceType, Style style) {
      super(text, icon, style);
      this.choiceType = choiceType;
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
   }

   public final void toggle() {
      checked = !checked;
   }

   public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      super.paintContent(x, y, leftBorder, rightBorder, g);
      // Implicit lists never show the mark.
      if (checked && choiceType != Choice.IMPLICIT) {
         g.setColor(foreground);
         // This is a 6-pixel square centred on the row: a contentHeight of 20 puts it at y+7.
         g.fillRect(rightBorder - 6, y + (contentHeight - 6) / 2, 6, 6);
      }
   }
}
