/*
 * Checks list paging on a places popup without a device. It starts a headless emulator and sets
 * the canvas statics, then builds a page-type-10 popup bound to a "latest" tab item. It passes a
 * full page of ten places to PlacesResponseHandler.onResult and checks that the popup's offsetX
 * has moved on by 10 while offsetY stays 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlaceListPagingTest {

    @BeforeClass
    public static void startDevice() {
        // The headless emulator, colour table, screen sizes and buffers are set up before any
        // popup or item is created.
        org.microemu.app.Headless.main(new String[0]);
        ColorTable.load();
        MainCanvas.screenWidth = 240;
        MainCanvas.screenHeight = 320;
        MainCanvas.headerHeight = 20;
        MainCanvas.primaryBuffer = NativeHandle.createDefault();
        MainCanvas.primaryCanvas = new NativeHandle(MainCanvas.primaryBuffer);
    }

    @Test
    public void fullPageOnTabRow100AdvancesTheOffsetItsNextPageRequestReads() {
        Popup popup = new Popup("#pagetype=10#", null, 2);
        LabelledTextItem tab = new LabelledTextItem(null, null, "latest", null, null, null);
        // Places the tab on row 100, the row the test name refers to.
        tab.setLayout(0, 100, 1);
        popup.bindItem(tab);
        Vector places = new Vector();
        // Ten places make a full page. Each one gets an account and a creator profile.
        for (int i = 0; i < 10; i++) {
            ResponseHolder place = new ResponseHolder();
            UserProfile2 account = new UserProfile2();
            account.setUserId(i);
            account.setUserName("place " + i);
            place.setAccount(account);
            UserProfile creator = new UserProfile();
            creator.setDisplayName("creator");
            place.setProfile(creator);
            places.addElement(place);
        }

        new PlacesResponseHandler(null, tab, 500, 1, false).onResult(places);

        // EventDispatcher's ">>" (5003) on tab row 100 asks for the next page at offsetX + 10
        assertEquals(10, popup.offsetX);
        // Only the offset moves forward. offsetY stays at 0.
        assertEquals(0, popup.offsetY);
    }
}
