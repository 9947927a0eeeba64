import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Class shell for central forms creation. Many forms used in
 * Midlet use one of creation patterns, so these are encapsulated in static methods.
 */
public final class FormFactory {
    /**
     * Creates simple form with one information label and one Back command.
     * @param info form information
     * @param backCaption label of the back command
     * @param nextScreen next screen to display on back command
     * @return FormScreen created
     */
    public static final FormScreen createMessageForm(String info,
                                    String backCaption, Displayable nextScreen) {
        // Label form has empty title, there is information in body
        FormScreen form = new FormScreen("", UiResources.backStyle);

        form.addItem(new MessageItem("",info),UiResources.labelStyle);

        // Back command with no target screen will terminate Midlet
        Command back = new ActionCommand(backCaption, Command.BACK, 1,nextScreen,null);
        form.addCommand(back);

        form.setCommandListener(CommandRouter.getInstance());

        return form;
    }

    /**
     * Class which is not supposed for instantiation.
     */
    private FormFactory() {
    }


}
