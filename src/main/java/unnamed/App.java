package unnamed;

import java.util.Hashtable;

/**
 * The name the command code (EventDispatcher and the handlers written with it) gives MainCanvas.
 * It is never created: App.x reaches the same static state as MainCanvas.x, and the static
 * methods below are that code's names for MainCanvas's own.
 */
public final class App extends MainCanvas {

    /** At most this many photos wait for upload on the edit-place page. */
    public static final int maxUploads = 3;

    /**
     * Photos picked for the place being edited: upload slot "1" to "3" maps to the file's URL.
     * Saving the place uploads them; opening the edit page empties the table.
     */
    public static Hashtable pendingUploads = new Hashtable();

    /**
     * Private and never called, so the class only renames MainCanvas statics.
     */
    private App() {
    }

    public static void exit() {
        exitApp();
    }

    /** True when the platform has the location API (JSR-179). */
    public static boolean hasGps() {
        return isMapReady();
    }

    /** True when the platform has the file API (JSR-75). */
    public static boolean hasFileAccess() {
        return isOverlayVisible();
    }

    /**
     * The map is the current page, returned with the MapView type.
     */
    public static MapView map() {
        return getCurrentPage();
    }

    /**
     * True on the China server, whose users sign up and recover passwords through the IMEI and
     * whitelist pages instead of e-mail.
     */
    public static boolean isLoggedIn() {
        return isChinaServer();
    }

    /** The logged-out state is the one in which the map header draws the plain logo. */
    public static void setLoggedOut(boolean loggedOut) {
        setSoundOn(loggedOut);
    }

    /**
     * Recentres on the player, which refreshMap deliberately does not do.
     */
    public static void resetPosition() {
        getCurrentPage().recenterOnPlayer();
    }

    /**
     * Lets the map draw again, keeping its centre: showOnMap calls it right after focusing a place
     * or POI, which MapView.refresh would undo by recentring on the player.
     */
    public static void refreshMap() {
        getCurrentPage().setPaintEnabled(true);
    }
}
