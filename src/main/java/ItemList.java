/**
 * Growable list of items; size is the number of items held.
 */
public final class ItemList {
   public int size = 0;
   private Object[] items = new Object[8];

   public final void add(Object item) {
      add(size, item);
   }

   /**
    * Inserts the item before index; an index past the end throws IndexOutOfBoundsException.
    */
   public final void add(int index, Object item) {
      if (index < 0 || index > size) {
         throw new IndexOutOfBoundsException();
      }
      // The array doubles when full, going 8, 16, 32.
      if (size == items.length) {
         Object[] grown = new Object[size * 2];
         System.arraycopy(items, 0, grown, 0, size);
         items = grown;
      }
      // The tail shifts one slot right, and an index equal to size appends with nothing to move.
      System.arraycopy(items, index, items, index + 1, size - index);
      items[index] = item;
      size++;
   }

   public final Object get(int index) {
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException();
      }
      return items[index];
   }

   /**
    * Replaces the item at index and returns the one it held.
    */
   public final Object set(int index, Object item) {
      // get checks the index, so an index outside the list throws before anything changes.
      Object old = get(index);
      items[index] = item;
      return old;
   }

   public final Object[] toArray(Object[] target) {
      // target needs at least size slots, and the slots past size are left as they were.
      System.arraycopy(items, 0, target, 0, size);
      return target;
   }
}
