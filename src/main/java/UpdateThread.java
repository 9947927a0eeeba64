/**
 * Loops forever, sleeping between polls and calling animate() on UiResources.currentGauge. It
 * polls every 100 ms while animation continues, and slows to 500 ms after more than ten idle polls
 * or when no gauge is set. All exceptions are ignored.
 */
public final class UpdateThread extends Thread {

   public final void run() {
      long interval = 100;
      int i = 0;
      while (true) {
         try {
            Thread.sleep(interval);
            GaugeHolder desktop;
            if ((desktop = UiResources.currentGauge) != null) {
               if (desktop.animate()) {
                  interval = 100;
                  i = 0;
               } else if (++i > 10) {
                  i = 0;
                  interval = 500;
               }
            } else {
               interval = 500;
            }
         } catch (InterruptedException e) {
         } catch (Exception e) {
         }
      }
   }

}
