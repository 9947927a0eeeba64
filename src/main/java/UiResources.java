/*
 * Keeps process-wide UI resources as static state: an optional image cache, a set of predefined
 * Style objects, a registry from style names to styles, shared references to the display, the
 * current gauge holder and the update thread, and OK and Cancel commands. The constant fields are
 * built once during class initialisation, in declaration order, so later styles can use earlier
 * ones.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiResources {
   /**
    * Created by the first loadImage call that asks for caching; null until then.
    */
   public static Hashtable imageCache;
   public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static final Decor noDecor = null;
   public static final Border noBorder = null;
   /**
    * Declared after defaultFont because static initialisers run in textual order; placed earlier,
    * defaultStyle would get a null font.
    */
   public static final Style defaultStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, defaultFont, noDecor, noBorder, null, null);
   public static final Style censorStyle;
   public static final Style greenStyle;
   public static final Style backStyle;
   public static final Style labelStyle;
   public static final Style dataStyle;
   public static final Style redStyle;
   public static final Style plainStyle;
   public static final Style boxStyle;
   public static final Style textStyle;
   public static final Style backgroundStyle;
   /**
    * Maps style names to styles; only the name "0" is filled here, pointing at textStyle.
    */
   public static final Hashtable styleRegistry;
   /**
    * These three shared references are not set by this class.
    */
   public static GaugeHolder currentGauge;
   public static Display display;
   public static UpdateThread updateThread;
   public static final Command okCommand;
   public static final Command cancelCommand;

   /**
    * Checks the cache first, so a path cached earlier returns that same Image even when cache is
    * false. Otherwise the image is loaded with Image.createImage, which throws IOException if the
    * resource can't be read, and is stored only when cache is true. The second parameter is
    * ignored.
    */
   public static final Image loadImage(String path, Object unused, boolean cache) throws IOException {
      Image cached;
      if(imageCache != null && (cached = (Image)imageCache.get(path)) != null) {
         return cached;
      } else {
         Image loaded = Image.createImage(path);
         if(cache) {
            if(imageCache == null) {
               imageCache = new Hashtable();
            }

            imageCache.put(path, loaded);
         }

         return loaded;
      }
   }

   static {
      // censorStyle uses the large system font instead of defaultFont and adds a Border.
      censorStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)10, (short)1, (short)1, (short)1, (short)1, 2, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), null, new Border(0, 1), new short[]{(short)38}, new Object[]{"/censcbk.bmf"});
      // Keys 18 and 22 are the fill and empty colours ProgressBar reads in bind, giving a
      // green bar.
      greenStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, defaultFont, null, null, new short[]{(short)18, (short)22}, new Object[]{new Integer(0xFF00), new Integer(0x6805)});
      backStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)2, (short)2, (short)2, (short)1, (short)2, (short)2, 0, 0, defaultFont, new ImageFill(0x6805, "/back1.png", -1, Graphics.HCENTER | Graphics.VCENTER), new Border(0, 1), null, null);
      labelStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), null, null, new short[]{(short)30, (short)38}, new Object[]{new Integer(0), "/censcbk.bmf"});
      dataStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, Font.getDefaultFont(), new Tint(0x6805), null, new short[]{(short)29, (short)38}, new Object[]{Style.defaultValue, "/censcbk.bmf"});
      redStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0xFF0000, Font.getDefaultFont(), null, null, null, null);
      plainStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, Font.getDefaultFont(), null, null, new short[]{(short)38}, new Object[]{"/censcbk.bmf"});
      boxStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, Font.getDefaultFont(), new Outline(0xFF00, 6, 6), null, new short[]{(short)38}, new Object[]{"/censcbk.bmf"});
      // textStyle must be assigned before backgroundStyle, which stores it under key 1, and before
      // the registry entry; otherwise both would hold null.
      textStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)1, (short)1, (short)1, (short)1, (short)1, (short)1, 0, 0, Font.getDefaultFont(), new Tint(0x6805), null, new short[]{(short)38}, new Object[]{"/censcbk.bmf"});
      backgroundStyle = new Style((short)0, (short)0, (short)0, (short)0, (short)2, (short)2, (short)2, (short)1, (short)2, (short)2, 0, 0, defaultFont, new ImageFill(0x6805, "/back1.png", -1, Graphics.HCENTER | Graphics.VCENTER), new Border(0, 1), new short[]{(short)1}, new Object[]{textStyle});
      // 11 is only the initial capacity; the table grows if more names are added.
      styleRegistry = new Hashtable(11);
      styleRegistry.put("0", textStyle);
      // In MIDP a lower priority number ranks higher, so OK (2) is offered ahead of Cancel (3)
      // when both are on one screen.
      okCommand = new Command("OK", Command.OK, 2);
      cancelCommand = new Command("Cancel", Command.CANCEL, 3);
   }
}
