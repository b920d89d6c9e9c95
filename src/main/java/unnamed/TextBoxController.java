/*
 * Shows a system text box with OK and Cancel commands in place of the current screen, and returns
 * to the previous screen when either command is chosen. The constructor wires up and displays
 * everything, and commandAction passes the trimmed text to the listener on OK only.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextBoxController implements CommandListener {
    private Display display;
    private Displayable previous;
    private TextBox textBox;
    private ChoiceGroupItem listener;
    private Command cancelCommand;
    private Command okCommand;

    public TextBoxController(final Object displayObject, final Object previousObject, final Object textBoxObject,
            final ChoiceGroupItem listener) {
        previous = null;
        textBox = null;
        this.listener = null;
        cancelCommand = null;
        okCommand = null;
        display = (Display) displayObject;
        previous = (Displayable) previousObject;
        textBox = (TextBox) textBoxObject;
        this.listener = listener;
        cancelCommand = new Command(TextUtils.translate("|:menu_cancel"), 3, 1);
        okCommand = new Command(TextUtils.translate("|:menu_ok"), 4, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        display.setCurrent((Displayable) textBox);
    }

    /**
     * One-shot: after the first command, whichever it is, both commands are removed and the text
     * box is dropped.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == okCommand && listener != null) {
            listener.setText(textBox.getString().trim());
        }
        textBox.removeCommand(okCommand);
        okCommand = null;
        textBox.removeCommand(cancelCommand);
        cancelCommand = null;
        textBox = null;
        // Without a display or a previous screen, the text box stays shown.
        if (display != null && previous != null) {
            display.setCurrent(previous);
        }
    }
}
