import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class WaitScreens {
   /**
    * A running indeterminate bar with a single command that goes to target and stops waiting for
    * response.
    */
   public static final FormScreen createWaitScreen(String commandLabel, Displayable target, String response) {
      FormScreen screen = new FormScreen("", UiResources.backStyle);
      screen.addItem(new ProgressBar("Please wait...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, UiResources.greenStyle));
      screen.addCommand(new ActionCommand(commandLabel, Command.BACK, 1, target, response));
      screen.setCommandListener(CommandRouter.getInstance());
      return screen;
   }
}
