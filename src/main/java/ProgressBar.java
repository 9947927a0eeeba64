/*
 * Draws a gauge-style progress bar, with an optional numeric value label, into an off-screen image
 * that paintContent copies to the screen. Determinate bars clamp their value to 0..maxValue and
 * redraw a buffer sized to the filled share. Indefinite bars hold one of Gauge's four states and
 * reuse a full-width buffer. Their animOffset advances either through
 * setValue(INCREMENTAL_UPDATING) or, while CONTINUOUS_RUNNING, through animate, after setValue or
 * layout has placed the bar in its GaugeHolder. layout must run before any drawing, since it sets
 * width, height and labelWidth, recomputes maxValue for indefinite bars and builds the buffer;
 * setValue only redraws once the item is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A javax.microedition.lcdui.Gauge look-alike drawn into an off-screen buffer; indefinite bars
 * (maxValue Gauge.INDEFINITE) animate through a GaugeHolder.
 */
public final class ProgressBar extends StyledItem {
   /**
    * Either the clamped determinate value or, for indefinite bars, the current Gauge state
    * constant.
    */
   private int value;
   private String valueText;
   /**
    * For indefinite bars this starts as Gauge.INDEFINITE and layout replaces it with the animation
    * range that animOffset wraps past.
    */
   private int maxValue;
   private boolean interactive;
   private int fillColor = 0x0000FF;
   private int style = 1;
   /**
    * Without an image, fill runs of segmentGap pixels alternate with emptyColor stripes of
    * segmentWidth pixels; the two together make one stripe period, 9 pixels with these defaults.
    */
   private int segmentGap = 6;
   private int segmentWidth = 3;
   private int emptyColor = 0xFFFFFF;
   /**
    * Optional tile that replaces the striped fill; layout also takes the bar height from it and,
    * for determinate bars without a minimum width, the width.
    */
   private Image image;
   private Image buffer;
   private boolean indefinite;
   /**
    * Animation position: a pixel offset while CONTINUOUS_RUNNING, a step count out of maxValue
    * while INCREMENTAL_UPDATING; the idle states reset it to 0.
    */
   private int animOffset;
   private Gauge gauge;
   private boolean showLabel = true;
   private boolean labelAtStart = true;
   private int labelColor;
   private Font labelFont;
   /**
    * Space reserved left of the bar for the value text; always 0 for indefinite bars, whose label
    * is hidden.
    */
   private int labelWidth;

   /**
    * Interactive bars need a non-negative maxValue, so they can never be indefinite. A value
    * outside 0..maxValue, or an indefinite state other than Gauge's four, throws
    * IllegalArgumentException.
    */
   public ProgressBar(String label, boolean interactive, int maxValue, int initialValue, Style itemStyle) {
      super(label, 0, 0, itemStyle);
      if(interactive) {
         if(maxValue < 0) {
            throw new IllegalArgumentException();
         }

         if(initialValue < 0 || initialValue > maxValue) {
            throw new IllegalArgumentException();
         }
      } else if(maxValue == Gauge.INDEFINITE) {
         this.indefinite = true;
         this.maxValue = 20;
         if(initialValue != Gauge.CONTINUOUS_IDLE && initialValue != Gauge.CONTINUOUS_RUNNING
               && initialValue != Gauge.INCREMENTAL_IDLE && initialValue != Gauge.INCREMENTAL_UPDATING) {
            throw new IllegalArgumentException();
         }
      } else {
         if(maxValue < 0) {
            throw new IllegalArgumentException();
         }

         if(initialValue < 0 || initialValue > maxValue) {
            throw new IllegalArgumentException();
         }
      }

      this.interactive = interactive;
      if(interactive) {
         this.focusMode = 3;
      }

      // Overwrites the 20 above with -1 for indefinite bars; layout recomputes maxValue before
      // anything is drawn.
      this.maxValue = maxValue;
      this.indefinite = maxValue == Gauge.INDEFINITE;
      // Goes through setValue so an indefinite bar created CONTINUOUS_RUNNING also tries to
      // register with its screen.
      this.setValue(initialValue);
   }

   public final void setValue(int newValue) {
      // In indefinite mode the value is one of Gauge's states.
      if(this.indefinite) {
         GaugeHolder previousHolder;
         // Leaving the running state unregisters this bar, so animate stops advancing it.
         if(this.value == Gauge.CONTINUOUS_RUNNING && (previousHolder = this.getScreen()) != null) {
            previousHolder.bar = null;
         }

         if(newValue == Gauge.CONTINUOUS_IDLE) {
            this.animOffset = 0;
         } else if(newValue == Gauge.CONTINUOUS_RUNNING) {
            GaugeHolder holder;
            if((holder = this.getScreen()) != null) {
               holder.bar = this;
            }
         } else if(newValue == Gauge.INCREMENTAL_IDLE) {
            this.animOffset = 0;
         } else {
            if(newValue != Gauge.INCREMENTAL_UPDATING) {
               throw new IllegalArgumentException();
            }

            // Each update moves one step and restarts at 0 past maxValue; with maxValue 20, the
            // 21st step after an idle state empties the bar again.
            ++this.animOffset;
            if(this.animOffset > this.maxValue) {
               this.animOffset = 0;
            }
         }
      } else if(newValue < 0) {
         newValue = 0;
      } else if(newValue > this.maxValue) {
         newValue = this.maxValue;
      }

      this.value = newValue;
      this.valueText = String.valueOf(newValue);
      // Rendering needs the width and buffer set by layout, so it is skipped until the item is
      // shown.
      if(this.shown) {
         if(this.indefinite) {
            this.renderIndefinite();
         } else {
            this.renderSegments();
         }
      }

      // Keeps the linked Gauge, if any, at the same clamped value.
      if(this.gauge != null) {
         this.gauge.setValue(newValue);
      }

      if(this.shown) {
         this.refresh();
      }

   }

   /**
    * Builds a new buffer only as wide as the filled share of the bar area (width minus
    * labelWidth), so the unfilled part is never painted. Example: value 3 of 10 gives 30 percent;
    * with width 120 and labelWidth 20 the buffer is 30 pixels wide. A zero width is raised to 1
    * because Image.createImage needs a positive size.
    */
   private void renderSegments() {
      int percent = this.value * 100 / this.maxValue;
      int barWidth;
      if((barWidth = percent * (this.width - this.labelWidth) / 100) == 0) {
         barWidth = 1;
      }

      this.buffer = Image.createImage(barWidth, this.height);
      Graphics graphics = this.buffer.getGraphics();
      if(this.image != null) {
         int tileWidth = this.image.getWidth();

         for(int x = 0; x < barWidth; x += tileWidth) {
            graphics.drawImage(this.image, x, 0, Graphics.TOP | Graphics.LEFT);
         }
      } else if(this.style == 1) {
         graphics.setColor(this.fillColor);
         graphics.fillRect(0, 0, barWidth, this.height);
         graphics.setColor(this.emptyColor);
         // Stripes start one gap in, so with defaults fill covers 0..5, a stripe 6..8, fill 9..14,
         // a stripe 15..17.
         int x = this.segmentGap;

         while(x < barWidth) {
            graphics.fillRect(x, 0, this.segmentWidth, this.height);
            x += this.segmentWidth + this.segmentGap;
         }
      } else {
         graphics.setColor(this.fillColor);
         graphics.fillRect(0, 0, barWidth, this.height);
      }

   }

   private void renderIndefinite() {
      // Reuses the buffer sized in layout, so this must not run before it.
      Graphics graphics = this.buffer.getGraphics();
      // Both idle states fall through to a plain emptyColor bar.
      if(this.value != Gauge.CONTINUOUS_IDLE && this.value != Gauge.INCREMENTAL_IDLE) {
         if(this.value == Gauge.CONTINUOUS_RUNNING) {
            if(this.image != null) {
               graphics.setColor(this.fillColor);
               graphics.fillRect(0, 0, this.width, this.height);
               graphics.drawImage(this.image, this.animOffset, 0, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setColor(this.fillColor);
               graphics.fillRect(0, 0, this.width, this.height);
               graphics.setColor(this.emptyColor);
               int step = this.segmentGap + this.segmentWidth;

               // Starting one period left of animOffset lets a stripe slide in from the left edge
               // as the offset grows, so the pattern scrolls without a bare strip at the start.
               for(int x = this.animOffset - step; x < this.width; x += step) {
                  graphics.fillRect(x, 0, this.segmentWidth, this.height);
               }
            }
         } else {
            // Scaled through an integer percent, truncating: animOffset 5 of maxValue 20 gives 25,
            // and with width 100 that fills 25 pixels.
            int filledWidth = this.animOffset * 100 / this.maxValue * this.width / 100;
            if(this.image != null) {
               graphics.setColor(this.fillColor);
               graphics.fillRect(0, 0, this.width, this.height);
               int tileWidth = this.image.getWidth();

               for(int x = 0; x < filledWidth; x += tileWidth) {
                  graphics.drawImage(this.image, x, 0, Graphics.TOP | Graphics.LEFT);
               }
            } else {
               graphics.setColor(this.emptyColor);
               graphics.fillRect(0, 0, this.width, this.height);
               graphics.setColor(this.fillColor);
               int step = this.segmentGap + this.segmentWidth;

               for(int x = 0; x < filledWidth; x += step) {
                  // Without an image the incremental bar paints fillColor blocks of segmentGap
                  // pixels once per period on an emptyColor background, the reverse of the running
                  // pattern.
                  graphics.fillRect(x, 0, this.segmentGap, this.height);
               }
            }
         }
      } else {
         graphics.setColor(this.emptyColor);
         graphics.fillRect(0, 0, this.width, this.height);
      }

   }

   public final void paintContent(int x, int y, int availableWidth, int right, Graphics graphics) {
      // The label is drawn either before the bar, shifting it right by labelWidth, or
      // right-aligned at the right edge.
      if(this.showLabel && this.labelAtStart) {
         graphics.setFont(this.labelFont);
         graphics.setColor(this.labelColor);
         graphics.drawString(this.valueText, x, y, Graphics.TOP | Graphics.LEFT);
         x += this.labelWidth;
      }

      // The buffer is drawn at its own size, which for determinate bars covers only the filled
      // part.
      graphics.drawImage(this.buffer, x, y, Graphics.TOP | Graphics.LEFT);
      if(this.showLabel && !this.labelAtStart) {
         graphics.setFont(this.labelFont);
         graphics.setColor(this.labelColor);
         graphics.drawString(this.valueText, right, y, Graphics.TOP | Graphics.RIGHT);
      }

   }

   /**
    * Height comes from the image, minimumHeight or 10 pixels, raised to the label font height;
    * width comes from the image or minimumWidth, each plus labelWidth, or else is all of
    * availableWidth.
    */
   public final void layout(int availableWidth, int availableHeight) {
      this.labelWidth = 0;
      int fontHeight = 0;
      if(this.indefinite) {
         this.showLabel = false;
      }

      if(this.showLabel) {
         if(this.labelFont == null) {
            this.labelFont = Font.getDefaultFont();
         }

         fontHeight = this.labelFont.getHeight();
         // The reserved width fits the text of maxValue, which has the most digits any clamped
         // value can have, plus hGap.
         this.labelWidth = this.labelFont.stringWidth(String.valueOf(this.maxValue)) + this.hGap;
      }

      if(this.image != null) {
         this.height = this.image.getHeight();
      } else if(this.minimumHeight > 0) {
         this.height = this.minimumHeight;
      } else {
         this.height = 10;
      }

      if(this.height < fontHeight) {
         this.height = fontHeight;
      }

      if(this.image != null && !this.indefinite && this.minimumWidth == 0) {
         this.width = this.image.getWidth() + this.labelWidth;
      } else if(this.minimumWidth > 0) {
         this.width = this.minimumWidth + this.labelWidth;
      } else {
         this.width = availableWidth;
      }

      if(this.indefinite) {
         // A bar created already running registers here, since getScreen may have had nothing to
         // return in the constructor.
         if(this.value == Gauge.CONTINUOUS_RUNNING) {
            GaugeHolder holder;
            if((holder = this.getScreen()) != null) {
               holder.bar = this;
            } else {
               System.out.println("unable to register gauge");
            }
         }

         // maxValue becomes the animation range: for incremental states with an image, the number
         // of whole tiles across (width 100, tile 10 gives 10 steps); for continuous states with
         // an image, the pixel width the image slides over; without an image, 20 steps.
         if(this.image != null) {
            if(this.value != Gauge.CONTINUOUS_IDLE && this.value != Gauge.CONTINUOUS_RUNNING) {
               this.maxValue = this.width / this.image.getWidth();
            } else {
               this.maxValue = this.width;
            }
         } else {
            this.maxValue = 20;
         }

         // labelWidth is 0 here, so the buffer spans the full width that renderIndefinite paints.
         this.buffer = Image.createImage(this.width - this.labelWidth, this.height);
         this.renderIndefinite();
      } else {
         // Determinate bars get their buffer from renderSegments, sized to the current value.
         this.renderSegments();
      }

   }

   /**
    * Keys 18 and 22 override the fill and empty colours only when the style has them, otherwise
    * the blue and white defaults stay. Label font and colour are taken only while maxValue is not
    * INDEFINITE, and the font keeps its previous value when the style has none.
    */
   public final void bind(Style newStyle) {
      super.bind(newStyle);
      Integer fill;
      if((fill = newStyle.getProperty(18)) != null) {
         this.fillColor = fill.intValue();
      }

      Integer empty;
      if((empty = newStyle.getProperty(22)) != null) {
         this.emptyColor = empty.intValue();
      }

      if(this.maxValue != Gauge.INDEFINITE) {
         if(newStyle.font != null) {
            this.labelFont = newStyle.font;
         }

         this.labelColor = newStyle.textColor;
      }

   }

   /**
    * Only interactive bars react: RIGHT and LEFT change the value by one, call notifyStateChanged
    * and return true; at either end, or for any other key, it returns false and leaves the key
    * unconsumed.
    */
   public final boolean handleKey(int keyCode, int gameAction) {
      if(!this.interactive) {
         return false;
      } else if(gameAction == Canvas.RIGHT) {
         if(this.value < this.maxValue) {
            this.setValue(++this.value);
            this.notifyStateChanged();
            return true;
         } else {
            return false;
         }
      } else if(gameAction == Canvas.LEFT) {
         if(this.value > 0) {
            this.setValue(--this.value);
            this.notifyStateChanged();
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Moves a shown, CONTINUOUS_RUNNING indefinite bar one pixel and redraws its buffer, returning
    * true only in that case; it does not call refresh itself. Without an image animOffset wraps
    * after one stripe period, so values run 0..9 with defaults; with an image it wraps past
    * maxValue, which layout set to the width.
    */
   public final boolean animate() {
      if(this.indefinite && this.value == Gauge.CONTINUOUS_RUNNING && this.shown) {
         ++this.animOffset;
         if(this.image == null) {
            if(this.animOffset > this.segmentGap + this.segmentWidth) {
               this.animOffset = 0;
            }
         } else if(this.animOffset > this.maxValue) {
            this.animOffset = 0;
         }

         this.renderIndefinite();
         return true;
      } else {
         return false;
      }
   }
}
