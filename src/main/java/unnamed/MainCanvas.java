/*
 * Runs the application's full-screen canvas. A tick thread wakes every 100 ms and, holding the
 * shared lock, does one of three things: advances the loading progress, holds it while a login is
 * pending, or dispatches input through the EventDispatcher and updates the map view, the carousel
 * menu bar and the current popup. It then asks for a repaint. paint draws either the loading
 * screen with its progress bar, or the map view with the menu bar, popup, toast, pending dialog,
 * alert and spinner layered over it in that order. Screen size, buffers, the map view and the
 * current popup live in static fields that other classes read and set. User options round-trip
 * between fields and a '#key=value#' settings string that encodeOptions builds, parseOptions reads
 * back and saveOptions stores.
 */
package unnamed;

import com.zalrano.midlet.Main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements Runnable {
    /**
     * Created once when the class loads and handed out by getEngine.
     */
    private static PolygonRenderer engine = ComponentFactory.create();
    /**
     * Decides how sizeChanged turns the screen's aspect into the portrait flag: while set, a
     * screen wider than it is tall counts as landscape.
     */
    private static boolean preferPortrait = true;

    public static boolean soundOn = true;

    /**
     * Set from getWidth/getHeight in the constructor and kept current by sizeChanged; screenRect,
     * the map view extent and button sizes all derive from them.
     */
    public static int screenWidth = 0, screenHeight = 0;

    private static Loader loader = null;

    /**
     * Created by NativeHandle.createDefault in the constructor and wrapped by primaryCanvas and
     * secondaryCanvas; primaryBuffer is also passed to the painters along with the alert and
     * caption text.
     */
    public static Object primaryBuffer = null, secondaryBuffer = null;
    private static Object overlayImage = null;

    /**
     * lineHeight is secondaryCanvas.getCount(), taken in the constructor, and headerHeight is that
     * plus 6.
     */
    public static int headerHeight = 0;
    public static int lineHeight = 0;
    /**
     * The largest image side a page shows scaled in its own bounds (ImageItem); larger images are
     * aligned against the canvas. It follows the screen width.
     */
    public static int maxImageSize = 0;
    public static NativeHandle primaryCanvas = null, secondaryCanvas = null;
    /**
     * Root widget created by initMapScreen. While it is null, paint draws only the background, and
     * the map menu methods and applyItemsToPage calls do nothing.
     */
    public static TreeWidget mapView = null;
    /**
     * Popup shown over the map. The tick clears it once it reports closed, and sequence 56 marks
     * the licence page.
     */
    public static Popup currentScreen;
    /**
     * Painted for one frame by paint and then dropped; transitioning stays true until a frame
     * passes with no dialog pending.
     */
    private static PopupMenu pendingDialog = null;

    public static AppContext connection = null;
    public Carousel menuBar = null;
    public Panel pendingPanel = null;
    public static MapView currentPage = null;
    /**
     * toast is painted once and cleared by paint, while alertPopup is painted on every frame until
     * the next key or pointer press clears it.
     */
    private static TooltipBox toast = null, alertPopup = null;
    /**
     * Full-screen rectangle, rebuilt on resize and again when paint consumes layoutDirty.
     */
    private static Rect screenRect = null;

    public Display display;
    public EventDispatcher keyHandler;
    public PageNavigator commandRouter;
    /** The command code's name for commandRouter: the same navigator. */
    public PageNavigator navigator;
    private MainCanvas mainCanvas;
    /**
     * Returned by allocateLayer while no map view exists; it wraps back to 11 once it reaches 255.
     */
    private int nextLayerId = 10;

    public static int padding = 5;
    /**
     * While true, paint draws nothing past the loading screen; blockPaint sets it and
     * applyPendingPanel clears it.
     */
    private boolean paintBlocked = false;
    /**
     * Set by hideNotify. While it is set, the tick skips widget updates and repaint requests and
     * paint draws nothing past the loading screen.
     */
    private boolean hidden = false;
    /**
     * Set by setPendingDialog; while it is true, the tick does not update the menu bar.
     */
    public static boolean transitioning = false;
    public static boolean dirtyFlag = false;
    public static boolean pendingSave = false;
    private boolean layerOverflow = false;
    /**
     * Starts true, so the first tick past loading sends one synthetic release of the key mapped to
     * Canvas game action 8 (FIRE), then clears itself.
     */
    private boolean pendingKeyRelease = true;
    /**
     * resized is set by sizeChanged, handled and cleared by the tick; layoutDirty is set on resize
     * or by startMapScreen and consumed by paint.
     */
    private static boolean resized = false, layoutDirty = false;
    public static boolean portrait = true;
    public static String platformName = System.getProperty("microedition.platform");
    public static String deviceInfo = null;
    /**
     * loadProgress is a percentage from 0 to 100 that the tick raises by loadStep each 100 ms.
     * loadConfig adds 3 first, so with loadStep 7 (set by initMapScreen) it reaches 100 after 14
     * ticks: 3 + 14 × 7 = 101.
     */
    public int loadProgress = 0, loadStep = 1;
    public long elapsedTime = 0L;
    public String username = null;
    public String password = null;
    public String sessionKey = null;

    /**
     * While a login is required and not done, the tick resets loadProgress to 0 each time it
     * reaches 100, so the loading bar keeps cycling and paint never draws the map.
     */
    public boolean loginDone = false;
    public boolean loginRequired = false;

    public static Credentials configStore;
    public static UserProfile gameState;
    public PlaceInfo currentRoute;
    public static String cachedLang = null;
    public static String cachedRegion = null;

    /**
     * Holds the options in the '#0=a#1=b#…#8=i#' form built by encodeOptions; null means there is
     * nothing to parse or store.
     */
    public String settingsString = null;
    /**
     * Defaults that resetOptions restores. optionValue2 to optionValue4 only take 10, 20 or 30
     * through parseOptions.
     */
    public boolean gpsEnabled = true;
    public boolean autoRefresh = false;
    public int optionValue2 = 10;
    public int optionValue3 = 10;
    public int optionValue4 = 10;
    public boolean optionFlag5 = false;
    public boolean optionFlag6 = true;
    public static boolean optionFlag7 = true;
    public boolean showDetails = false;

    public static LocationTracker lastFix;
    public static boolean mapReady = false;
    public static FileBrowser fileBrowser;
    public static boolean overlayVisible = false;

    public boolean localeMismatch = false;

    public static boolean networkOnly = false;

    /**
     * Read from /lang_support.txt by loadConfig, along with the other build and server parameters
     * below.
     */
    public static String xmlrpcUrl = null;
    public static String displayServerUrl = null;
    public static String mapUrl = null;
    public static String version = null;
    public static String localeCode = null;

    public static String preferredLocale = null;
    public static String serverRegion = null;
    public static String signature = null;
    public static String buildDate = null;
    public static String deviceType = null;
    public static String customerId = null;
    public static String variant = null;
    /**
     * Start as empty strings so they are set even when the platform property is absent.
     */
    public static String matchedPlatform = "";
    public static String platformVersion = "";
    public static boolean releaseBuild = false;

    public String englishLabel = null;
    public String localLabel = null;
    public boolean useLocalLang = true;

    /**
     * Searched in this order and the first match wins, so "motorola" is tried before the shorter
     * "moto".
     */
    private String[] platformKeywords = {
        "nokia", "sonyericsson", "motorola", "moto", "samsung", "lg", "huawei"
    };

    /**
     * Heights of icons 48, 49 and 50, measured on the first loading frame; 0 means they have not
     * been measured yet.
     */
    private int labelWidth0 = 0, labelWidth1 = 0, labelWidth2 = 0;

    static {
        new Vector(10);
    }

    public static Hashtable cache = new Hashtable();
    public static int cacheHits = 0, cacheMisses = 0;
    /**
     * Zero-length array used only as a monitor. The tick and ResultHandler.onResult both
     * synchronize on it, so a service result is never applied in the middle of a tick.
     */
    public static final byte[] lock = new byte[0];
    public static boolean menuRequested = true;

    /**
     * Set by loadConfig when the server parameter is cn or CN; nothing shown here resets it.
     */
    private static boolean chinaServer = false;
    /**
     * Set by ResultHandler; while it is on, paint draws the spinner and advances spinnerFrame once
     * per painted frame.
     */
    private static boolean showSpinner = false;
    private int spinnerFrame = 0;

    static {
        new Rect();
    }

    /**
     * Lines of the licence text chosen by locale in initMapScreen.
     */
    public Vector licenseLines = null;
    public Object licenseData = null;
    public byte[] licenseBytes = null;

    public static PolygonRenderer getEngine() {
        return engine;
    }

    public final int getOptionValue4() {
        return optionValue4;
    }

    /**
     * Returns gpsEnabled, which key 0 of the settings string controls.
     */
    public final boolean isOptionFlag0() {
        return gpsEnabled;
    }

    public static boolean isOptionFlag7() {
        return optionFlag7;
    }

    public final boolean isOptionFlag8() {
        return showDetails;
    }

    public static boolean isNetworkOnly() {
        return networkOnly;
    }

    public static boolean isChinaServer() {
        return chinaServer;
    }

    public MainCanvas() {
        // Full-screen mode is set before the size is read, so getWidth/getHeight report the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        maxImageSize = screenWidth;
        screenRect = new Rect(0, 0, screenWidth, screenHeight);
        if (platformName != null) {
            platformName.indexOf("SonyEricsson");
        }
        primaryBuffer = NativeHandle.createDefault();
        secondaryBuffer = NativeHandle.createDefault();
        primaryCanvas = new NativeHandle(primaryBuffer);
        secondaryCanvas = new NativeHandle(secondaryBuffer);
        lineHeight = secondaryCanvas.getCount();
        headerHeight = lineHeight + 6;
        overlayImage = NativeHandle.create(32, 0, 0);
        // Buttons take 8% of the screen height but at least the line height plus 8: a
        // 320-pixel-high screen gives 25, and if getCount() were 20 the minimum of 28 would win.
        TreeWidget.defaultWidth = (screenHeight * 8) / 100;

        if (TreeWidget.defaultWidth < secondaryCanvas.getCount() + 8) {
            TreeWidget.defaultWidth = secondaryCanvas.getCount() + 8;
        }

        TreeWidget.defaultSize = TreeWidget.buttonHeight = TreeWidget.defaultWidth;
        keyHandler = new EventDispatcher(this);
        commandRouter = new PageNavigator(this);
        navigator = commandRouter;
        // Runs last; it reads instance fields such as platformKeywords, which are initialized
        // before the constructor body runs.
        loadConfig();
    }

    /**
     * Keeps the display, sets mainCanvas (initMapScreen reads the credentials through it) before
     * either thread starts, then starts the tick thread and a StartupThread.
     */
    public final void start(Display display) {
        this.display = display;
        mainCanvas = this;
        Thread thread = new Thread(this);
        thread.start();
        new StartupThread(this).start();
    }

    /**
     * Main's name for start: called once, on the MIDlet's first start.
     */
    public final void setDisplay(Display display) {
        start(display);
    }

    protected final void sizeChanged(int width, int height) {
        if (platformName != null && platformName.toLowerCase().indexOf("nokia") != -1) {
            // On Nokia devices the height is only taken over together with a width change
            if (screenWidth != width) {
                screenWidth = width;
                resized = true;

                if (screenHeight != height) {
                    screenHeight = height;
                    resized = true;
                }
            }
        } else {
            if (screenWidth != width) {
                screenWidth = width;
                resized = true;
            }

            if (screenHeight != height) {
                screenHeight = height;
                resized = true;
            }
        }

        // Rebuilds the screen rectangle and marks the layout dirty. The carousel is only recreated
        // if one exists, so a hidden menu bar stays hidden.
        if (resized) {
            maxImageSize = screenWidth;
            screenRect = new Rect(0, 0, screenWidth, screenHeight);
            layoutDirty = true;

            if (menuBar != null) {
                menuBar = null;
                menuBar = new Carousel(this);
            }
        }

        // With preferPortrait on, 240×320 gives portrait = true and 320×240 gives false; with it
        // off, the result is reversed.
        if (preferPortrait) {
            if (screenWidth > screenHeight) {
                portrait = false;
            } else {
                portrait = true;
            }
        } else if (screenWidth < screenHeight) {
            portrait = false;
        } else {
            portrait = true;
        }

        // Same button sizing as in the constructor, recomputed from the new height; the rest of
        // the resize is handled by the next tick, which clears resized.
        TreeWidget.defaultWidth = (screenHeight * 8) / 100;

        if (TreeWidget.defaultWidth < secondaryCanvas.getCount() + 8) {
            TreeWidget.defaultWidth = secondaryCanvas.getCount() + 8;
        }

        TreeWidget.defaultSize = TreeWidget.buttonHeight = TreeWidget.defaultWidth;
    }

    /**
     * Input state is reset on show and hide, so keys held while the canvas was hidden do not carry
     * over.
     */
    public final void showNotify() {
        repaint();
        hidden = false;
        InputState.reset();
    }

    public final void hideNotify() {
        hidden = true;
        InputState.reset();
    }

    /**
     * Each pass is one tick. An exception is printed and the loop goes on, so one failing tick
     * does not stop the thread.
     */
    public final void run() {
        while (true) {
            try {
                synchronized (lock) {
                    InputState.beginFrame();

                    if (loadProgress < 100) {
                        loadProgress += loadStep;

                        // Once loading completes, the icons that the loading screen draws (48 to
                        // 51) are removed from the icon cache.
                        if (loadProgress >= 100) {
                            IconCache.removeCached("51");
                            IconCache.removeCached("50");
                            IconCache.removeCached("49");
                            IconCache.removeCached("48");
                        }
                    } else if (loginRequired && !loginDone) {
                        if (loadProgress >= 100) {
                            loadProgress = 0;
                        }
                    } else {
                        // Only a drag that had already finished when the tick began is cleared at
                        // its end, so a drag that finishes during this tick is still seen by the
                        // next handleEvent.
                        boolean oldDragDone = false;

                        if (InputState.dragDone) {
                            oldDragDone = true;
                        }

                        keyHandler.handleEvent();

                        // Typing the key sequence 12345 opens page type 200. The log is then
                        // replaced, so the sequence has to be entered again to trigger it a second
                        // time. It is ignored on the licence page, which the back door would
                        // otherwise leave for the page under it.
                        if (InputState.keyLog.toString().endsWith("12345")
                                && (currentScreen == null || currentScreen.sequence != 56)) {
                            commandRouter.showPage(0, "#pagetype=200#", true);
                            InputState.keyLog = null;
                            InputState.keyLog = new StringBuffer();
                        }

                        if (!hidden) {
                            // Reset on every tick; a warning raised during this tick's updates
                            // stops key masks 16 and 512 from closing the popup below.
                            TreeWidget.hasWarned = false;

                            if (currentScreen == null) {
                                if (menuBar != null && !transitioning) {
                                    menuBar.onUpdate();
                                }

                                if (mapView != null) {
                                    mapView.onUpdate();
                                }
                            } else if (currentScreen.isClosed()) {
                                // Drops the closed popup and its right-key bounds, then resets
                                // input so the key that closed it does not also act on the map,
                                // and shows the map again.
                                Popup closed = currentScreen;
                                System.gc();
                                currentScreen = null;
                                MenuPanel.rightKeyBounds = null;
                                InputState.reset();

                                if (mapView != null) {
                                    mapView.setVisible(true);
                                }
                            } else {
                                Popup popup = currentScreen;

                                // A popup marked dismissed (done on resize) lays itself out again
                                // once before its panel is updated.
                                if (popup.panel != null && popup.dismissed) {
                                    popup.layout();
                                    popup.dismissed = false;
                                }

                                if (popup.panel != null) {
                                    popup.panel.onUpdate();
                                }

                                // Key masks 16 or 512 close the popup. This happens only if no
                                // warning was raised this tick and the popup's panel is missing or
                                // not blocked. The licence page (type 56) is never closed this
                                // way: only its accept command (1033) or decline (exit) ends it.
                                if (!TreeWidget.hasWarned && popup.sequence != 56
                                        && (popup.panel == null
                                                || (popup.panel != null && !popup.panel.isBlocked()))
                                        && (InputState.isKeyPressed(16)
                                                || InputState.isKeyPressed(512))) {
                                    popup.close();
                                }

                                // The map stays invisible for as long as a popup is open.
                                if (mapView != null) {
                                    mapView.setVisible(false);
                                }
                            }

                            if (resized) {
                                if (mapView != null) {
                                    mapView.firstRun = true;
                                    mapView.setExtent(0, 0, screenWidth, screenHeight);
                                    mapView.setViewport(0, 0, screenWidth, screenHeight);
                                    mapView.onUpdate();
                                }

                                // A pending panel is laid out again for the new size, and the
                                // navigator goes back one page; if it cannot, the popup is closed.
                                if (pendingPanel != null) {
                                    applyPendingPanel();

                                    if (!commandRouter.goBack()) {
                                        currentScreen.close();
                                    }
                                }

                                if (currentScreen != null) {
                                    currentScreen.dismissed = true;
                                }

                                if (menuBar != null) {
                                    menuBar.onClick();
                                }

                                // Cleared only after all resize handling, so paint, which skips
                                // drawing while resized is set, never draws a half-adjusted
                                // layout.
                                resized = false;
                            }

                            // The pending panel is updated every tick. Once no popup is showing,
                            // it is disposed and the navigator's history is cleared.
                            if (pendingPanel != null) {
                                pendingPanel.update();

                                if (currentScreen == null) {
                                    pendingPanel.dispose();
                                    pendingPanel = null;
                                    commandRouter.clear();
                                }
                            }
                        }

                        if (oldDragDone) {
                            InputState.dragDone = false;
                        }

                        if (pendingKeyRelease) {
                            keyReleased(getKeyCode(8));
                            pendingKeyRelease = false;
                        }
                    }

                    // Runs in every phase, loading included, so InputState closes each frame it
                    // began.
                    InputState.endFrame();

                    if (!hidden) {
                        repaint();
                    }
                }

                // Sleeps outside the lock so other threads, such as result handlers, can take it
                // between ticks.
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadConfig() {
        connection = AppContext.getInstance();
        loadProgress += 3;
        String val = connection.getCache().getLocaleSetting();

        // localeMismatch is true when the stored setting is missing, empty or "1". In that case
        // the file's own language code is loaded and preferred; otherwise en-us is used.
        if (val == null || val.equals("") || val.equals("1")) {
            localeMismatch = true;
        } else {
            localeMismatch = false;
        }

        networkOnly = connection.getCache().isNetworkOnly();
        String langSupport = ResourceLoader.readText("/lang_support.txt");
        englishLabel = TextUtils.findParam(langSupport, "en");
        localLabel = TextUtils.findParam(langSupport, "local");

        // The local-language label is turned off when the file's own code is already en-us.
        if (TextUtils.findParam(langSupport, "code").equals("en-us")) {
            useLocalLang = false;
        }

        if (!localeMismatch) {
            TextUtils.loadLanguage("en-us");
        } else {
            TextUtils.loadLanguage(TextUtils.findParam(langSupport, "code"));
        }

        xmlrpcUrl = TextUtils.findParam(langSupport, "xmlrpc_url");
        displayServerUrl = TextUtils.findParam(langSupport, "display_server_url");
        mapUrl = TextUtils.findParam(langSupport, "map_url");
        version = TextUtils.findParam(langSupport, "version");
        localeCode = TextUtils.findParam(langSupport, "code");
        serverRegion = TextUtils.findParam(langSupport, "server");

        if (serverRegion.equals("cn") || serverRegion.equals("CN")) {
            chinaServer = true;
        }

        signature = TextUtils.findParam(langSupport, "sign");
        buildDate = TextUtils.findParam(langSupport, "build_date");

        if (localeMismatch) {
            preferredLocale = localeCode;
        } else {
            preferredLocale = "en-us";
        }

        deviceType = TextUtils.findParam(langSupport, "devicetype");
        customerId = TextUtils.findParam(langSupport, "customer_id");

        // Optional parameters default to an empty string when absent; release only counts when it
        // is exactly "true".
        if (customerId == null) {
            customerId = "";
        }

        variant = TextUtils.findParam(langSupport, "variant");

        if (variant == null) {
            variant = "";
        }

        String release = TextUtils.findParam(langSupport, "release");

        if (release != null && release.equals("true")) {
            releaseBuild = true;
        }

        // The platform property is matched in lower case against the keywords. For "nokia6300/…",
        // "nokia" matches, the first slash is at 9, and platformVersion becomes "6300", the text
        // between the keyword's length and the slash.
        if (platformName != null) {
            int numKeywords = platformKeywords.length;
            String platformLowercase = platformName.toLowerCase();

            for (int i = 0; i < numKeywords; ++i) {
                int pos = platformLowercase.indexOf(platformKeywords[i]);

                if (pos != -1) {
                    matchedPlatform = platformKeywords[i];
                    int firstSlash = platformLowercase.indexOf("/");

                    if (firstSlash != -1) {
                        if (platformKeywords[i].length() < firstSlash) {
                            platformVersion =
                                    platformLowercase.substring(
                                            platformKeywords[i].length(), firstSlash);
                        }
                    }

                    break;
                }
            }

            matchedPlatform = platformLowercase;
        }

        deviceInfo = ResultHandler5.getImei();
    }

    public static boolean isMapReady() {
        return mapReady;
    }

    public static boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * With a map view, goToLayer is returned unchanged while a popup with a positive state is
     * open, and is mapped through mapView.mapIndex otherwise. Without a map view, nextLayerId is
     * returned; at 255 or above it first resets to 11 and sets layerOverflow.
     */
    public final int allocateLayer(boolean onTop, int goToLayer, int overrideLayer) {
        if (mapView != null) {
            if (currentScreen != null && currentScreen.getState() > 0) {
                return goToLayer;
            }

            int i;

            return i = mapView.mapIndex(goToLayer);
        } else {
            if (nextLayerId >= 255) {
                layerOverflow = true;
                nextLayerId = 11;

                if (mapView != null) {
                    while (mapView.containsId(nextLayerId)) {
                        ++nextLayerId;
                    }
                }
            }

            return nextLayerId;
        }
    }

    /**
     * Any key dismisses the alert. The key is only recorded in InputState and acted on by the next
     * tick; this method synchronizes on the canvas, not on lock.
     */
    protected final synchronized void keyPressed(int keyCode) {
        if (alertPopup != null) {
            alertPopup = null;
        }

        InputState.pressKey(keyCode, this);
    }

    protected final synchronized void keyReleased(int keyCode) {
        InputState.releaseKey(keyCode, this);
    }

    /**
     * A touch dismisses the alert the same way a key does, then starts drag tracking.
     */
    protected final void pointerPressed(int x, int y) {
        if (alertPopup != null) {
            alertPopup = null;
        }

        InputState.startDrag(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        InputState.endDrag(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        InputState.moveTo(x, y);
    }

    /**
     * Pauses menu bar updates until paint has drawn the dialog and a later frame finds no dialog
     * pending.
     */
    public static void setPendingDialog(PopupMenu popupMenu) {
        pendingDialog = popupMenu;
        transitioning = true;
    }

    /**
     * The toast is drawn on the next painted frame only.
     */
    public static void setToast(TooltipBox alertPopup) {
        toast = alertPopup;
    }

    /**
     * resId goes through TextUtils.translate. If that returns null, no new alert is made and any
     * earlier alert stays.
     */
    public static void showAlert(String resId, Object icon, int type) {
        String localized;

        if ((localized = TextUtils.translate(resId)) != null) {
            alertPopup = new TooltipBox(localized, primaryBuffer, 16, icon, true);
        }
    }

    /**
     * Replaces the current popup with a new one of the given display time and sequence. Each
     * widget in items gets the popup's displayTime as its layer and the popup as its screen, and
     * is attached only if the popup has a panel; layoutDirty makes paint rebuild screenRect.
     */
    public static void startMapScreen(
            String responseUrl, Bitmap iconObject, Vector items, int displayTime, int sequence) {
        currentScreen = null;
        MenuPanel.rightKeyBounds = null;
        layoutDirty = true;
        currentScreen = new Popup(null, null, displayTime);
        currentScreen.sequence = sequence;

        if (items != null) {
            Popup popup = currentScreen;
            Vector vec = items;

            if (popup.panel != null && vec != null) {
                for (int i = 0; i < vec.size(); ++i) {
                    Widget widget;
                    (widget = (Widget) vec.elementAt(i)).layer = popup.displayTime;
                    widget.screen = popup;
                    popup.panel.attach(widget);
                }
            }
        }
    }

    /**
     * MIDP's notifyDestroyed ends the MIDlet at once without calling destroyApp.
     */
    public static void exitApp() {
        Main.instance.notifyDestroyed();
    }

    public final void setGameState(UserProfile gameState) {
        MainCanvas.gameState = gameState;
    }

    public static void showMapMenuBack() {
        if (mapView != null) {
            PageNavigator.applyItemsToPage(200, "mapmenuback", 0);
        }
    }

    public static void showMapMenu() {
        if (mapView != null) {
            PageNavigator.applyItemsToPage(200, "mapmenu", 0);
        }
    }

    /**
     * A fresh carousel is built on each call, and page 200 gets the main bar items only once the
     * map view exists.
     */
    public final void showMainBar() {
        menuBar = new Carousel(this);
        menuRequested = true;

        if (mapView != null) {
            PageNavigator.applyItemsToPage(200, "mainbar", 0);
        }
    }

    public final void hideMenuBar() {
        menuBar = null;

        if (mapView != null) {
            PageNavigator.applyItemsToPage(200, "mapmenu", 0);
        }
    }

    public final void setPendingPanel(Panel panel) {
        pendingPanel = panel;
    }

    public static MapView getCurrentPage() {
        return currentPage;
    }

    public final void setCurrentPage(MapView currentPage) {
        MainCanvas.currentPage = currentPage;
    }

    /**
     * Follows gameState to its current location's tracker, so gameState must have been set through
     * setGameState first.
     */
    public static double getLatitude() {
        return gameState.getCurrentLocation().getTracker().getLatitude();
    }

    public static double getLongitude() {
        return gameState.getCurrentLocation().getTracker().getLongitude();
    }

    public final void blockPaint(boolean paintBlocked) {
        this.paintBlocked = paintBlocked;
    }

    /**
     * Does nothing without a pending panel; in that case paintBlocked keeps its value.
     */
    public final void applyPendingPanel() {
        if (pendingPanel != null) {
            pendingPanel.relayout();
            paintBlocked = false;
        }
    }

    // The command code's names (EventDispatcher) for the methods above and below.
    public final void saveState() {
        applyPendingPanel();
    }

    public final void saveSettings() {
        saveOptions();
    }

    public final void applySettings() {
        parseOptions();
    }

    public final boolean locationEnabled() {
        return isOptionFlag0();
    }

    public final int createPage(boolean onTop, int goToLayer, int overrideLayer) {
        return allocateLayer(onTop, goToLayer, overrideLayer);
    }

    /** Home is the bare map with its map menu. */
    public final void showHome() {
        hideMenuBar();
    }

    /** The menu is the main bar (the carousel) over the map. */
    public final void showMenu() {
        showMainBar();
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static boolean isShowSpinner() {
        return showSpinner;
    }

    public static void setShowSpinner(boolean show) {
        showSpinner = show;
    }

    /**
     * Restores the same defaults as the field initializers; optionFlag7 is static, so this also
     * resets it for every reader.
     */
    public final void resetOptions() {
        settingsString = null;
        gpsEnabled = true;
        autoRefresh = false;
        optionValue2 = 10;
        optionValue3 = 10;
        optionValue4 = 10;
        optionFlag5 = false;
        optionFlag6 = true;
        optionFlag7 = true;
        showDetails = false;
    }

    /**
     * Value "0" means on (or 10) and "1" means off (or 20), with "2" meaning 30 for keys 2 to 4;
     * any other value leaves the field unchanged. "#0=1#1=1#2=2#3=0#4=1#5=1#6=0#7=0#8=1#" gives
     * gpsEnabled false, optionValue2 30, optionValue3 10, optionValue4 20 and optionFlag6 true.
     */
    public final void parseOptions() {
        if (settingsString == null) {
            return;
        }

        String val0 = TextUtils.findParam(settingsString, "0");

        if (val0.equals("0")) {
            gpsEnabled = true;
        } else if (val0.equals("1")) {
            gpsEnabled = false;
        }

        String val1 = TextUtils.findParam(settingsString, "1");

        if (val1.equals("0")) {
            autoRefresh = true;
        } else if (val1.equals("1")) {
            autoRefresh = false;
        }

        String val2 = TextUtils.findParam(settingsString, "2");

        if (val2.equals("0")) {
            optionValue2 = 10;
        } else if (val2.equals("1")) {
            optionValue2 = 20;
        } else if (val2.equals("2")) {
            optionValue2 = 30;
        }

        String val3 = TextUtils.findParam(settingsString, "3");

        if (val3.equals("0")) {
            optionValue3 = 10;
        } else if (val3.equals("1")) {
            optionValue3 = 20;
        } else if (val3.equals("2")) {
            optionValue3 = 30;
        }

        String val4 = TextUtils.findParam(settingsString, "4");

        if (val4.equals("0")) {
            optionValue4 = 10;
        } else if (val4.equals("1")) {
            optionValue4 = 20;
        } else if (val4.equals("2")) {
            optionValue4 = 30;
        }

        String val5 = TextUtils.findParam(settingsString, "5");

        if (val5.equals("0")) {
            optionFlag5 = true;
        } else if (val5.equals("1")) {
            optionFlag5 = false;
        }

        String val6 = TextUtils.findParam(settingsString, "6");

        if (val6.equals("0")) {
            optionFlag6 = true;
        } else if (val6.equals("1")) {
            optionFlag6 = false;
        }

        String val7 = TextUtils.findParam(settingsString, "7");

        if (val7.equals("0")) {
            optionFlag7 = true;
        } else if (val7.equals("1")) {
            optionFlag7 = false;
        }

        String val8 = TextUtils.findParam(settingsString, "8");

        if (val8.equals("0")) {
            showDetails = true;
        } else if (val8.equals("1")) {
            showDetails = false;
        }
    }

    /**
     * Stores the string as it stands, so changes to the fields reach storage only after
     * encodeOptions has rebuilt it.
     */
    public final void saveOptions() {
        if (settingsString != null) {
            connection.getCache().storeSettings(settingsString);
        }
    }

    /**
     * Only the first entry carries a leading '#', and every entry ends in '#'. Any value other
     * than 10 or 20 is written as 2. The defaults encode as
     * "#0=0#1=1#2=0#3=0#4=0#5=1#6=0#7=0#8=1#".
     */
    public final void encodeOptions() {
        StringBuffer buf = new StringBuffer();

        if (gpsEnabled) {
            buf.append("#0=0#");
        } else {
            buf.append("#0=1#");
        }

        if (autoRefresh) {
            buf.append("1=0#");
        } else {
            buf.append("1=1#");
        }

        if (optionValue2 == 10) {
            buf.append("2=0#");
        } else if (optionValue2 == 20) {
            buf.append("2=1#");
        } else {
            buf.append("2=2#");
        }

        if (optionValue3 == 10) {
            buf.append("3=0#");
        } else if (optionValue3 == 20) {
            buf.append("3=1#");
        } else {
            buf.append("3=2#");
        }

        if (optionValue4 == 10) {
            buf.append("4=0#");
        } else if (optionValue4 == 20) {
            buf.append("4=1#");
        } else {
            buf.append("4=2#");
        }

        if (optionFlag5) {
            buf.append("5=0#");
        } else {
            buf.append("5=1#");
        }

        if (optionFlag6) {
            buf.append("6=0#");
        } else {
            buf.append("6=1#");
        }

        if (optionFlag7) {
            buf.append("7=0#");
        } else {
            buf.append("7=1#");
        }

        if (showDetails) {
            buf.append("8=0#");
        } else {
            buf.append("8=1#");
        }

        settingsString = buf.toString();
    }

    protected final void paint(Graphics graphics) {
        GraphicsContext gc = new GraphicsContext(graphics);

        if (loadProgress < 100) {
            // The icon heights are measured once, on the first loading frame.
            if (labelWidth0 == 0) {
                labelWidth0 =
                        new Bitmap(IconCache.getIconById(48)).getHeight();
                labelWidth1 =
                        new Bitmap(IconCache.getIconById(49)).getHeight();
                labelWidth2 =
                        new Bitmap(IconCache.getIconById(50)).getHeight();
            }

            // Content height is the three icon heights plus 81. With heights 40, 60 and 20 that is
            // 201, and a 320-pixel screen centres it at top = (320 − 201) / 2 = 59; a taller block
            // is clamped to top 0.
            int contentHeight = labelWidth0 + labelWidth1 + labelWidth2 + 81;

            int top;

            if ((top = (screenHeight - contentHeight) / 2) < 0) {
                top = 0;
            }

            WidgetPainter.drawPanel(gc, screenRect, true, 12698049, false, 0, true, false,
                    0, screenRect);
            // The area is centred vertically. Icons are stacked from its top in the order 49, 50,
            // 48, each step moving the top down by the drawn icon's height plus 10.
            Rect area = new Rect(0, top, screenRect.width, screenRect.height - (top << 1));
            WidgetPainter.drawImageAligned(
                    gc, IconCache.getIconById(49), area, 12, true, false, 0, area);
            area.top += labelWidth1 + 10;
            area.height -= labelWidth1 + 10;
            WidgetPainter.drawImageAligned(
                    gc,
                    IconCache.getIconById(50),
                    area,
                    12,
                    true,
                    false,
                    0,
                    area);
            area.top += labelWidth2 + 10;
            area.height -= labelWidth2 + 10;
            WidgetPainter.drawImageAligned(
                    gc,
                    IconCache.getIconById(48),
                    area,
                    12,
                    true,
                    false,
                    0,
                    area);
            WidgetPainter.drawTextAligned(
                    gc,
                    area,
                    TextUtils.translate("|:load_load"),
                    8092539,
                    overlayImage,
                    20,
                    false,
                    0,
                    false,
                    0,
                    false,
                    area);

            // Progress bar below the loading text
            Rect bar = new Rect(
                    area.left + area.width / 6,
                    area.top + labelWidth0 + 7,
                    (area.width << 1) / 3,
                    12);
            WidgetPainter.drawPanel(
                    gc, bar, false, 0, true, 6513507, true, false, 0, bar);
            gc.drawRect(bar.left + 1, bar.top, bar.width - 2, bar.height);
            Bitmap tile = new Bitmap(IconCache.getIconById(51));
            // One tile more than fits is drawn, so the remainder of the bar width is also covered.
            int tileCount = bar.width / tile.getWidth() + 1;

            for (int i = 0; i < tileCount; ++i) {
                gc.drawImage(
                        IconCache.getIconById(51),
                        bar.left + 1 + tile.getWidth() * i,
                        bar.top + 1);
            }

            // On a 160-wide bar at 50%, filled = 158 × 50 / 100 = 79, so drawLine starts at
            // bar.left + 80 with the remaining 79 as its width.
            int filled = (bar.width - 2) * loadProgress / 100;
            gc.setLayer(10855845);
            gc.drawLine(
                    bar.left + 1 + filled,
                    bar.top + 1,
                    bar.width - 2 - filled,
                    bar.height - 2);
        }

        // The normal screen is drawn only when visible, not mid-resize and not blocked; the
        // loading screen above does not check these.
        if (!hidden && !resized && !paintBlocked) {
            if ((!loginRequired || loginDone) && loadProgress >= 100) {
                WidgetPainter.drawPanel(gc, screenRect, true, 12632256, false, 0, true,
                        false, 0, screenRect);

                if (mapView != null) {
                    mapView.layout(gc, 0, 0);

                    // The menu bar is only drawn when no popup is open.
                    if (menuBar != null && currentScreen == null) {
                        if (!menuRequested) {
                            menuRequested = true;
                        }

                        menuBar.layout(gc, 0, 0);
                    }

                    if (currentScreen != null) {
                        currentScreen.paint(gc);
                    }

                    if (toast != null) {
                        toast.paint(gc);
                        toast = null;
                    }

                    // The dialog is drawn once. If the layout changed this frame, it is marked to
                    // close on its next use.
                    if (pendingDialog != null) {
                        pendingDialog.paint(gc);

                        if (layoutDirty) {
                            pendingDialog.closeOnNext = true;
                        }

                        pendingDialog = null;
                    } else {
                        transitioning = false;
                    }

                    // Consumed after the dialog check, so a dialog drawn in the same frame as a
                    // layout change still sees it.
                    if (layoutDirty) {
                        layoutDirty = false;
                        screenRect = new Rect(0, 0, screenWidth, screenHeight);
                    }

                    // Drawn last, over everything else, on every frame until a key or pointer
                    // press clears it.
                    if (alertPopup != null) {
                        alertPopup.paint(gc);
                    }
                }

                // Popups with sequence 6 or 69 get the capture caption in a strip one button high
                // at the bottom of the screen.
                if (currentScreen != null
                        && (currentScreen.sequence == 6 || currentScreen.sequence == 69)) {
                    WidgetPainter.drawTextAligned(
                            gc,
                            new Rect(
                                    0,
                                    screenHeight - TreeWidget.buttonHeight,
                                    screenWidth,
                                    TreeWidget.buttonHeight),
                            TextUtils.translate("|:common_capture"),
                            ColorTable.colors[1][3],
                            primaryBuffer,
                            36,
                            false,
                            0,
                            false,
                            0,
                            true,
                            screenRect);
                }

                // Icon 12 is drawn shifted left by 32 pixels per frame, cycling through 8
                // positions: frame 3 shifts it by 96.
                if (showSpinner) {
                    gc.drawRect(
                            screenRect.left + screenRect.width / 2 - 16,
                            screenRect.top + ((screenRect.height + TreeWidget.defaultWidth) - TreeWidget.buttonHeight) / 2 - 16,
                            32,
                            32);
                    gc.drawImage(
                            IconCache.getIconById(12),
                            screenRect.left + screenRect.width / 2 - 16 - ((spinnerFrame % 8) << 5),
                            screenRect.top + ((screenRect.height + TreeWidget.defaultWidth) - TreeWidget.buttonHeight) / 2 - 16);
                    spinnerFrame++;
                }
            }
        }
    }

    /**
     * Creates the root widget over the whole screen and then either starts the login or shows the
     * first page. Any exception in that second part is dropped, leaving the map view as created.
     */
    static void initMapScreen(MainCanvas canvas) {
        (mapView = new TreeWidget(null, null, null, null))
                .setScreen(canvas);
        mapView.setExtent(0, 0, screenWidth, screenHeight);
        mapView.setViewport(0, 0, screenWidth, screenHeight);
        mapView.setSelected2(true);
        mapView.setEnabled(1, true);
        mapView.setDirty(true);
        mapView.setOrigin(-1, -1, -1);

        try {
            // With a login required, the credentials are sent through the dispatcher and its
            // request id is kept in PageNavigator.pendingRequestId; no page is shown here.
            if (canvas.loginRequired) {
                PageNavigator.pendingRequestId =
                        connection
                                .getDispatcher()
                                .login(
                                        canvas.mainCanvas.username,
                                        canvas.mainCanvas.password,
                                        new LoginResultHandler(
                                                canvas.mainCanvas,
                                                "#username="
                                                        + canvas.mainCanvas.username
                                                        + "#password="
                                                        + canvas.mainCanvas.password
                                                        + "#",
                                                canvas.loginRequired));

                return;
            } else {
                if (mapView == null) {
                    return;
                }

                // Without a login, loading runs at 7% per tick and page type 8 opens on the layer
                // allocated for 201. Unless the licence is already accepted, the licence page
                // (type 56) is then shown over it, with the Chinese text for locale codes starting
                // with "zh-ch".
                canvas.loadStep = 7;
                canvas.commandRouter.showPage(
                        canvas.mainCanvas.allocateLayer(false, 201, -1), "#pagetype=8#", true);

                if (connection.getCache().isLicenseAccepted()) {
                    return;
                }

                if (localeCode.startsWith("zh-ch")) {
                    canvas.licenseLines = ResourceLoader.readLines("/license_cn");
                } else {
                    canvas.licenseLines = ResourceLoader.readLines("/license_en");
                }

                canvas.commandRouter.showPage(0, "#pagetype=56#", false);
            }
        } catch (Exception e) {
        }
    }
}
