import javax.microedition.lcdui.Displayable;

public final class WaitScreens {
   /**
    * A running indeterminate bar with a single command that dispatches action on target.
    */
   public static final FormScreen createWaitScreen(String commandLabel, Displayable target, String action) {
      FormScreen screen = new FormScreen("", UiResources.backStyle);
      screen.addItem(new ProgressBar("Please wait...", false, -1, 2, UiResources.greenStyle));
      screen.addCommand(new ActionCommand(commandLabel, 2, 1, target, action));
      screen.setCommandListener(CommandRouter.getInstance());
      return screen;
   }
}
