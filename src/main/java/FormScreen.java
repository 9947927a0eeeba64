/**
 * A screen of items one below the other; the first one that can take focus gets it.
 */
public final class FormScreen extends GaugeHolder {

   public FormScreen(String title, Style style) {
      super(title, new ItemGroup(null, true, style, 0, 0), style);
   }

   public final void addItem(StyledItem item) {
      items.addItem(item);
   }

   public final void addItem(StyledItem item, Style style) {
      // The style is bound before the item joins the group.
      item.bind(style);
      items.addItem(item);
   }

   /**
    * Inserts the item before index; an index past the end throws IndexOutOfBoundsException.
    */
   public final void insertItem(int index, StyledItem item) {
      // This goes past addItem, so it sets the parent and asks for layout itself.
      items.children.add(index, item);
      item.parent = items;
      items.requestLayout();
   }

   public final StyledItem getItem(int index) {
      return items.getItem(index);
   }
}
