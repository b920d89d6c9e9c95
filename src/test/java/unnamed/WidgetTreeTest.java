/*
 * Starts the headless emulator device once and fills the static canvas fields that widgets read,
 * then checks two pieces of widget code. One test binds five items to a popup, lays them out and
 * paints into a 240 by 320 image, then checks the vertical stacking, the label height, that no
 * option is selected and the colour of one pixel. The other feeds menu items into a chain built
 * from a context item and checks where a later entry ends up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetTreeTest {

    @BeforeClass
    public static void startDevice() {
        // MicroEmulator's headless host sets up the device the lcdui classes draw on
        org.microemu.app.Headless.main(new String[0]);
        // Loaded before any painting so that the colour rows, read again in the pixel assertion,
        // are filled.
        ColorTable.load();
        MainCanvas.screenWidth = 240;
        MainCanvas.screenHeight = 320;
        MainCanvas.headerHeight = 20;
        MainCanvas.primaryBuffer = NativeHandle.createDefault();
        MainCanvas.primaryCanvas = new NativeHandle(MainCanvas.primaryBuffer);
    }

    @Test
    public void popupLaysOutAndPaintsItsWidgets() {
        Popup popup = new Popup(null, null, 2);
        LabelledTextItem text = new LabelledTextItem(null, null, "Hello", null, null, null);
        text.setLayout(0, 0, 1);
        ChoiceGroupItem field = new ChoiceGroupItem(null, null, "name", null, "Name", null, null, 64, 1);
        field.setLayout(0, 0, 2);
        SelectField rating = new SelectField("choicerate", null, "Rating", null, null, 262144);
        rating.setLayout(0, 0, 3);
        ContentPanel one = new ContentPanel("rate1", null, "1", null, null, null);
        one.setLayout(0, 3, 11);
        ContentPanel two = new ContentPanel("rate2", null, "2", null, null, null);
        two.setLayout(0, 3, 12);
        popup.bindItem(text);
        popup.bindItem(field);
        popup.bindItem(rating);
        popup.bindItem(one);
        popup.bindItem(two);

        // Layout is run before painting; the bounds asserted below are read after both steps.
        popup.panel.onUpdate();
        Image image = Image.createImage(240, 320);
        popup.paint(new GraphicsHandle(image.getGraphics()));

        // one line each, stacked downwards; the options went into the choice list
        assertEquals(MainCanvas.headerHeight, text.bounds.height);
        assertTrue(field.bounds.top >= text.bounds.top + text.bounds.height);
        assertTrue(rating.bounds.top >= field.bounds.top + field.bounds.height);
        assertTrue(one.bounds.top > rating.bounds.top && two.bounds.top > one.bounds.top);
        // -1 means no option has been selected.
        assertEquals(-1, rating.getSelectedIndex());
        // the popup frame is drawn in the panel colour
        int[] pixel = new int[1];
        // Samples the single pixel at x 120, y 200, in the lower middle of the 240 by 320 image.
        image.getRGB(pixel, 0, 1, 120, 200, 1, 1);
        // getRGB returns ARGB, so the mask drops the alpha byte before comparing with the stored
        // colour.
        assertEquals(ColorTable.colors[9][0], pixel[0] & 0xffffff);
    }

    private static PlainItem menuItem(int col, int weight) {
        // Only the column and weight vary between calls; the column also makes each name distinct,
        // such as item50.
        return new PlainItem(null, null, "item" + col, 0, 0, null, -1, 5, col, 8192, weight, 0, 0);
    }

    @Test
    public void laterTertiaryEntriesInTheContextColumnJoinTheirHead() {
        LabelledTextItem context = new LabelledTextItem(null, null, "menu", null, null, null);
        context.setLayout(-1, 0, 5);
        ChainBuilder chain = new ChainBuilder(context);
        assertTrue(chain.insertToken(menuItem(50, 9)));
        assertTrue(chain.insertToken(menuItem(51, 10)));
        // once the tertiary chain exists, a further entry moves under the head as the first did
        PlainItem second = menuItem(52, 11);
        assertTrue(chain.insertToken(second));
        // The later entry's row takes the value 50, the column given to the first entry.
        assertEquals(50, second.row);
    }
}
