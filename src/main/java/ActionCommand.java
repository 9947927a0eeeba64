import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A command that leads to a screen; CommandRouter shows target, or quits when it is null.
 */
public final class ActionCommand extends Command {
   /**
    * A null target makes CommandRouter quit the application instead of showing a screen.
    */
   public final Displayable target;

   /**
    * The response that the user stops waiting for with this command, or null.
    */
   public final String busyType;

   public ActionCommand(String label, int commandType, int priority, Displayable target,
         String busyType) {
      super(label, commandType, priority);
      this.target = target;
      this.busyType = busyType;
   }
}
