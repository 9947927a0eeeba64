/**
 * Holds static coordinate tables in X/Y pairs: four pairs of eight entries each, and head and neck
 * offsets with seven entries each, one per body image. HeadBodyCanvas adds headOffsetX and
 * headOffsetY at a body index to the body's centre to place the head. All tables are public
 * arrays, so their contents can be changed at runtime.
 */
public final class PoseTables {

   public static final int[] circleX = { 185,  220,  185,  120,   55,   20,   55,  120 };
   public static final int[] circleY = {  46,   88,  130,  156,  130,   88,   46,   20 };

   public static final int[] pathX =   {  28,   45,   28,    0,  -28,  -45,  -28,    0 };
   public static final int[] pathY =   { -21,   -8,   13,   13,   13,   -8,  -21,  -21 };

   public static final int[] limbX =   {  12,   -6,   10,    0,   -6,    4,   -8,    0 };
   public static final int[] limbY =   { -13,   10,   20,   16,   20,    8,  -10,    8 };

   public static final int[] jointX =  {  -7,  -13,   -7,    0,    7,   13,    7,    0 };
   public static final int[] jointY =  {  12,    0,  -12,  -15,  -12,    0,   12,   15 };

   // head image offsets relative to the body, indexed by body image
   public static final int[] headOffsetX = { 0,  0,  1,  0,  1,  1,  1 };
   public static final int[] neckOffsetX = { -3, -4, -3, -4, -2, -2, -7 };
   public static final int[] headOffsetY = { 6,  6,  8,  7,  4,  5, 10 };
   public static final int[] neckOffsetY = { 3,  4,  7,  7,  2,  4, 11 };
}
