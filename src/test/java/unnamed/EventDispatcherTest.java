package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Commands reach their pages through EventDispatcher.handleEvent: a menu item (first pass, its
 * command code in offsetX) and an on-screen button (second pass, the queued action item).
 */
public class EventDispatcherTest {

    private static MainCanvas canvas;

    @BeforeClass
    public static void startDevice() {
        // MicroEmulator's headless host sets up the device the lcdui classes draw on
        org.microemu.app.Headless.main(new String[0]);
        // The menus are read from the menu files once for every test here; getPageItems reads from
        // them.
        MenuLoader.loadMenus();
        canvas = new MainCanvas();
    }

    @Test
    public void mainBarHelpItemOpensTheHelpPage() {
        Vector items = MenuLoader.getPageItems("mainbar");
        PlainItem help = null;
        for (int i = 0; i < items.size(); i++) {
            // The help item is known by its command code, 1029 in offsetX.
            if (((PlainItem) items.elementAt(i)).getOffsetX() == 1029) {
                help = (PlainItem) items.elementAt(i);
            }
        }
        EventDispatcher.setPendingMessage(help);
        canvas.keyHandler.handleEvent();
        assertEquals(42, MainCanvas.currentScreen.sequence);
        assertEquals("#pagetype=42#", MainCanvas.currentScreen.title);
    }

    @Test
    public void registerButtonOpensTheEmailFormOffTheChinaServer() {
        ExpandableItem button = new ExpandableItem("register", null, "register", null, null, null, null);
        // offsetX 5079 is the register action, which the second pass of handleEvent takes from the
        // queued action item.
        button.setOffset(5079, 0);
        EventDispatcher.setActionItem(button);
        canvas.keyHandler.handleEvent();
        assertEquals(22, MainCanvas.currentScreen.sequence);
    }
}
