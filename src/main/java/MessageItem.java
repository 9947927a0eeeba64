import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An item that shows text: with the bitmap font of style key 38 when the style names one, else
 * with the style's system font, wrapped at spaces to the width it is given.
 */
public class MessageItem extends StyledItem {
   public String text;

   /**
    * The wrapped rows of the text in the system font, without the space or newline that ended
    * each; null while the bitmap font draws the text.
    */
   public String[] lines;
   public FontResource glyphs;
   public TextGlyphs textGlyphs;
   private TextGlyphs labelGlyphs;

   public MessageItem(String label, String text) {
      this(label, text, 0, null);
   }

   public MessageItem(String label, String text, Style style) {
      this(label, text, 0, style);
   }

   public MessageItem(String label, String text, int focusMode, Style style) {
      super(label, 0, focusMode, style);
      storeText(text);
   }

   public final void storeText(String text) {
      this.text = text;
      layoutValid = false;
   }

   public void bind(Style style) {
      // Style key 38 names a bitmap font path; without it, the system font draws the text.
      String path = (String) style.getValue(38);
      glyphs = (path != null) ? FontResource.getFont(path) : null;
      // Label glyphs exist only with a bitmap font; otherwise StyledItem draws the label.
      labelGlyphs = (glyphs != null && label != null) ? glyphs.createGlyphs(label) : null;
      super.bind(style);
   }

   public void layout(int w, int h) {
      // Both fields are cleared first, so null text paints nothing.
      lines = null;
      textGlyphs = null;
      if (text == null) {
         return;
      }
      if (glyphs != null) {
         textGlyphs = glyphs.createGlyphs(text);
      }
      // When no glyphs were made, the text falls back to the system font.
      if (textGlyphs != null) {
         textGlyphs.reflow(w, w, vGap,
               centered ? Graphics.HCENTER : rightAligned ? Graphics.RIGHT : Graphics.LEFT);
         width = textGlyphs.maxRowWidth;
         height = textGlyphs.totalHeight;
      } else {
         lines = wrap(text, w);
         width = 0;
         for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, font.stringWidth(lines[i]));
         }
         // Gaps fall only between rows: 3 rows of 12 pixels with a gap of 2 give 3*14-2 = 40.
         height = lines.length * (font.getHeight() + vGap) - vGap;
      }
      contentWidth = width;
      contentHeight = height;
   }

   /**
    * Breaks the text at newlines, and at the last space that keeps a row within width; a word
    * wider than width stays on one row.
    */
   private String[] wrap(String text, int width) {
      Vector rows = new Vector(4);
      int start = 0;
      int space = -1;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\n') {
            rows.addElement(text.substring(start, i));
            start = i + 1;
            space = -1;
            continue;
         }
         // The row is measured with this character included. It is broken only at a space after
         // the row's start, so a single long word stays whole.
         if (font.substringWidth(text, start, i + 1 - start) > width && space > start) {
            // The space itself is dropped, and the next row starts after it, already holding the
            // characters up to this one.
            rows.addElement(text.substring(start, space));
            start = space + 1;
            space = -1;
         }
         if (c == ' ') {
            space = i;
         }
      }
      // The last row is always added, so the result has at least one row, even for empty text.
      rows.addElement(text.substring(start));
      String[] result = new String[rows.size()];
      rows.copyInto(result);
      return result;
   }

   public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      // Centered and right-aligned text is anchored to the borders, and left-aligned text to x.
      int anchorX = centered ? leftBorder + (rightBorder - leftBorder) / 2 : rightAligned ? rightBorder : x;
      if (textGlyphs != null) {
         textGlyphs.draw(anchorX, y, g);
      } else if (lines != null) {
         g.setFont(font);
         g.setColor(foreground);
         int anchor = Graphics.TOP | (centered ? Graphics.HCENTER : rightAligned ? Graphics.RIGHT : Graphics.LEFT);
         for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], anchorX, y, anchor);
            // This uses the same row step that layout used for the height.
            y += font.getHeight() + vGap;
         }
      }
   }

   public int labelHeight() {
      return (labelGlyphs != null) ? labelGlyphs.lineHeight : super.labelHeight();
   }

   public void paintLabel(int x, int y, Graphics g) {
      if (labelGlyphs != null) {
         labelGlyphs.draw(x, y, g);
      } else {
         super.paintLabel(x, y, g);
      }
   }
}
