import javax.microedition.lcdui.Font;

/**
 * The look of an item: its spacing, layout, text colour, font, background, border and further
 * properties, each stored under a numeric key.
 */
public final class Style {
   /**
    * The value that switches a boolean property on.
    */
   public static final Boolean defaultValue = Boolean.TRUE;

   /**
    * Margin and padding above the item; ItemGroup keeps them free above an item scrolled into
    * view.
    */
   public final int margin;
   public final int padding;

   /**
    * Left, right, top and bottom margin, the same four paddings, then the vertical and the
    * horizontal gap.
    */
   public final short[] spacing;
   public final int layout;
   public final int textColor;
   public final Font font;
   public final Decor background;
   public final Border border;
   private final short[] keys;
   private final Object[] values;

   public Style(short marginLeft, short marginRight, short marginTop, short marginBottom,
         short paddingLeft, short paddingRight, short paddingTop, short paddingBottom,
         short vGap, short hGap, int layout, int textColor, Font font, Decor background,
         Border border, short[] keys, Object[] values) {
      // StyledItem reads this array by index: 0 to 3 are margins, 4 to 7 paddings, 8 the vertical
      // gap, 9 the horizontal gap. Keep the order.
      spacing = new short[] {marginLeft, marginRight, marginTop, marginBottom,
            paddingLeft, paddingRight, paddingTop, paddingBottom, vGap, hGap};
      // Only the top margin and top padding are kept as single values.
      margin = marginTop;
      padding = paddingTop;
      this.layout = layout;
      this.textColor = textColor;
      this.font = font;
      this.background = background;
      this.border = border;
      this.keys = keys;
      this.values = values;
   }

   /**
    * Returns the property stored under key, or null when the style has none.
    */
   public final Object getValue(int key) {
      // A null key array means the style has no properties. The first matching key wins. Values
      // must be at least as long as keys.
      if (keys != null) {
         for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
               return values[i];
            }
         }
      }
      return null;
   }

   public final Integer getProperty(int key) {
      // The cast fails when the value stored under key is of another type. The same holds for the
      // two getters below.
      return (Integer) getValue(key);
   }

   public final Boolean getBoolean(int key) {
      return (Boolean) getValue(key);
   }

   public final Style getSubStyle(int key) {
      return (Style) getValue(key);
   }
}
