package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import backend.BackendServer;

/**
 * Runs a job as users do: the backend replacement on this machine, the MIDlet in MicroEmulator's
 * headless host (classes on the system class loader, record stores in memory, so each test class
 * starts as a first start), and the user's commands fed the way the keys feed them: a menu item
 * of the page's menu, or an on-screen widget of the current page, picked up by the MIDlet's own
 * update loop through EventDispatcher.
 */
public final class JobHarness {
    /**
     * The backend of the running test, replaced by each start().
     */
    public static BackendServer server;

    private JobHarness() {
    }

    /**
     * Starts as start() does, with this text as the MIDlet's resource (e.g. "/lang_support.txt"
     * with server=cn, as ./run.sh --cn builds it): the text lies ahead of the built resources on
     * the class path, in the test classes' directory, until the MIDlet has read its settings.
     */
    public static void start(String resource, String text) throws Exception {
        // The directory this class was loaded from, which the class path reads ahead of the built
        // resources.
        File dir = new File(JobHarness.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File f = new File(dir, resource);
        // Backs up the delete in finally should the VM end during start().
        f.deleteOnExit();
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        try {
            start();
        } finally {
            // Removed once the settings are read, so later starts read the built resource again.
            f.delete();
        }
    }

    /** Starts both and waits for the licence page of the first start. */
    public static void start() throws Exception {
        // Started on port 0; getPort() gives the port actually in use.
        server = BackendServer.start(0);
        // lang_support.txt names localhost:18080 and the code names fixed hosts: all of them
        // reach this test's backend through it as the HTTP proxy
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // An empty list sends localhost through the proxy too, which the default list leaves out.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("gps.position", "31.1882,121.4365");
        // The system class loader lets this harness and the MIDlet share the same statics
        // (MainCanvas, EventDispatcher); the memory RMS makes each test class a first start.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "com.zalrano.midlet.Main"});
        // Page 56 is the licence page of a first start.
        waitPage(56);
    }

    /** Accepts the licence and logs in with the login form: the main map follows. */
    public static void startLoggedIn(String user, String password) throws Exception {
        start();
        command(1033);
        // Waits for the licence page to go before the login fields are filled.
        waitUntil(new Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null || MainCanvas.currentScreen.sequence != 56;
            }
        });
        logIn(user, password);
    }

    /** Map Options → Log out, then the login form as this user: the main map follows. */
    public static void switchUser(String user, String password) throws Exception {
        command(1031);
        waitPage(8);
        logIn(user, password);
    }

    private static void logIn(String user, String password) throws Exception {
        // The login fields are items of layer 201 of the map view.
        fill(App.mapView.findItem("username", 201), user);
        fill(App.mapView.findItem("password", 201), password);
        command(1014);
        waitPage(5);
    }

    /** Main bar → Messages, its Messages tab, the newest message there: its page 36. */
    public static void openLastMessage() throws Exception {
        java.util.List messages = (java.util.List) get(server.getStore(), "messages");
        // The newest message is the last one in the store's list; its row is found by this link
        // part.
        String row = "messageid=" + get(messages.get(messages.size() - 1), "id") + "#";
        mainBar(3);
        waitPage(34);
        messagesTab();
        waitShownOnPage(row);
        action(5053, row);
        waitPage(36);
    }

    /**
     * On the mail page (34): Right to its Messages tab, once the tabs hold the focus (a row of the
     * friend requests tab has it).
     */
    public static void messagesTab() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                Widget w = MainCanvas.currentScreen.getCurrentWidget();
                // A focused widget with a positive action shows the tabs hold the focus; pressed
                // earlier, Right would go elsewhere.
                return w != null && w.offsetX > 0;
            }
        });
        key(canvas().getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
    }

    /**
     * The next start: Exit (command 1006) ends the MIDlet as on the phone, then MicroEmulator
     * starts a new instance on the same record store (the memory RMS stays), so what the last run
     * saved (licence acceptance, the account) is read again. Returns once the splash is over.
     * The phone ends the MIDlet's threads with it; here the old canvas's update loop (an endless
     * loop that would go on taking the commands) is stopped as the VM would.
     */
    public static void restart() throws Exception {
        // Kept to tell the old instance from the new one.
        final Object old = com.zalrano.midlet.Main.instance;
        Vector loops = new Vector();
        // The old update loops are found by MainCanvas.run on their stacks, before Exit, while
        // they still run.
        for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            StackTraceElement[] frames = (StackTraceElement[]) e.getValue();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].getClassName().equals("unnamed.MainCanvas") && frames[i].getMethodName().equals("run")) {
                    loops.addElement(e.getKey());
                }
            }
        }
        command(1006);
        waitUntil(new Condition() {
            public boolean holds() {
                // The MIDlet context is gone once MicroEmulator has destroyed the old instance.
                return org.microemu.MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) old) == null;
            }
        });
        for (int i = 0; i < loops.size(); i++) {
            ((Thread) loops.elementAt(i)).stop();
        }
        // a new VM reads the record store anew: the kept AppContext's DataCache would hold the
        // last run's copy of it (its current account's options went to the store only)
        Field cache = AppContext.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(AppContext.getInstance(), new DataCache());
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil(new Condition() {
            public boolean holds() {
                // Done once a new instance's canvas has loaded to 100.
                return com.zalrano.midlet.Main.instance != old && canvas() != null && canvas().loadProgress >= 100;
            }
        });
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitUntil(Condition c) throws InterruptedException {
        // 200 tries, 50 ms apart: about 10 s before failing.
        for (int i = 0; i < 200; i++) {
            // under the MIDlet's lock, so that no update tick or reply is halfway through
            // building the page the condition looks at
            synchronized (MainCanvas.lock) {
                if (c.holds()) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        // The page, alert and texts show where the job stopped.
        fail("timed out; page " + page() + ", alert " + alert() + ", shown " + shown());
    }

    /** The page type showing: the current popup's, else the last one built on the map (5, 8). */
    public static int page() {
        Popup p = MainCanvas.currentScreen;
        // Without a popup, the page type the command router built last.
        return p != null ? p.sequence : canvas().commandRouter.pageType;
    }

    /** The MIDlet's canvas. */
    public static MainCanvas canvas() {
        try {
            // Main.screen is not public, so it is read by reflection.
            Field f = com.zalrano.midlet.Main.class.getDeclaredField("screen");
            f.setAccessible(true);
            return (MainCanvas) f.get(com.zalrano.midlet.Main.instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitPage(final int type) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean holds() {
                return page() == type;
            }
        });
    }

    /** The menu item with this command code, as the soft keys post it. */
    public static void command(int code) throws Exception {
        // the item of the showing page's menu (it carries the page's layer, by which some
        // commands find their form's fields), else a copy from the menu files
        PlainItem item = null;
        Vector shown = new Vector();
        collect(MainCanvas.currentScreen, shown, new IdentityHashMap(), 0);
        collect(App.mapView, shown, new IdentityHashMap(), 0);
        // The first match wins: the popup's menu comes before the map view's.
        for (int i = 0; i < shown.size() && item == null; i++) {
            if (shown.elementAt(i) instanceof PlainItem && ((PlainItem) shown.elementAt(i)).getOffsetX() == code) {
                item = (PlainItem) shown.elementAt(i);
            }
        }
        // Each line of pagemenu.txt starts with a page key ending at '#'; every page's menu is
        // searched.
        Vector lines = ResourceLoader.readLines("/pagemenu.txt");
        for (int i = 0; i < lines.size() && item == null; i++) {
            String key = (String) lines.elementAt(i);
            Vector items = MenuLoader.getPageItems(key.substring(0, key.indexOf('#')));
            for (int j = 0; items != null && j < items.size(); j++) {
                if (((PlainItem) items.elementAt(j)).getOffsetX() == code) {
                    item = (PlainItem) items.elementAt(j);
                }
            }
        }
        assertNotNull("no menu item with command " + code, item);
        EventDispatcher.setPendingMessage(item);
        // The update loop sets the slot back to null once it has taken the item; waiting for that
        // keeps commands in order.
        waitHandled("pendingMessage");
    }

    /** Selects the widget of the current page that carries this action (and link, if given). */
    public static void action(int code, String linkPart) throws Exception {
        Widget w = findWidget(code, linkPart);
        assertNotNull("no widget with action " + code + " " + linkPart + " on page " + page()
                + ": " + shown(), w);
        EventDispatcher.setActionItem(w);
        waitHandled("actionItem");
    }

    /** Selects this widget of the current page, as the select key does (for widgets told apart by their text). */
    public static void select(Widget w) throws Exception {
        EventDispatcher.setActionItem(w);
        waitHandled("actionItem");
    }

    /**
     * Presses and releases a phone key as the device does (MainCanvas.keyPressed/keyReleased feed
     * InputState), each held past one update tick: key(Canvas.KEY_NUM2), key(canvas().getKeyCode(Canvas.FIRE)).
     */
    public static void key(int keyCode) throws InterruptedException {
        canvas().keyPressed(keyCode);
        // 250 ms each way keeps press and release in separate update ticks.
        Thread.sleep(250);
        canvas().keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Picks the main bar's item with this id (6 settings, 0 places, 5 people...) as its select key does. */
    public static void mainBar(int id) throws Exception {
        if (canvas().menuBar == null) {
            command(3001); // the map menu's "menu" soft key opens the main bar
        }
        Widget bar = canvas().menuBar;
        assertNotNull("no main bar on page " + page(), bar);
        // The bar is queued with action 5002 and the item id as its second value.
        bar.setOffset(5002, id);
        EventDispatcher.setActionItem(bar);
        waitHandled("actionItem");
    }

    public static Widget findWidget(int code, String linkPart) {
        Vector all = new Vector();
        collect(MainCanvas.currentScreen, all, new IdentityHashMap(), 0);
        collect(App.mapView, all, new IdentityHashMap(), 0);
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            // linkPart may match anywhere in params; the first widget in walk order wins.
            if (o instanceof Widget && ((Widget) o).offsetX == code && (linkPart == null
                    || (((Widget) o).params != null && ((Widget) o).params.indexOf(linkPart) >= 0))) {
                return (Widget) o;
            }
        }
        return null;
    }

    /** Checks the option of a choice list of the current page with this name or text ("rate4", "Bob"), as the select key does. */
    public static void check(String nameOrText) {
        Vector all = new Vector();
        collect(MainCanvas.currentScreen, all, new IdentityHashMap(), 0);
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            // An option matches by label or by description.
            if (o instanceof ContentPanel && (nameOrText.equals(((Widget) o).label) || nameOrText.equals(((Widget) o).description))) {
                ((ContentPanel) o).setExpanded(true);
                return;
            }
        }
        fail("no option " + nameOrText + " on page " + page() + ": " + shown());
    }

    /** The widgets of this class on the current page (and the map's layers). */
    public static Vector widgets(Class type) {
        Vector all = new Vector(), found = new Vector();
        collect(MainCanvas.currentScreen, all, new IdentityHashMap(), 0);
        collect(App.mapView, all, new IdentityHashMap(), 0);
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.elementAt(i))) {
                found.addElement(all.elementAt(i));
            }
        }
        return found;
    }

    /** The named form field of the current page. */
    public static InputField field(String name) {
        // Only the popup's panel is searched; there must be a popup showing.
        Widget w = MainCanvas.currentScreen.panel.findChildByName(name);
        assertNotNull("no field " + name + " on page " + page(), w);
        return (InputField) w;
    }

    public static void fill(Widget field, String text) {
        assertNotNull(field);
        ((InputField) field).setText(text);
    }

    private static void waitHandled(final String slot) throws Exception {
        final Field f = EventDispatcher.class.getDeclaredField(slot);
        f.setAccessible(true);
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    return f.get(null) == null;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** The text of the alert box showing now, or null; its wrapped lines joined by one space. */
    public static String alert() {
        try {
            Field f = MainCanvas.class.getDeclaredField("alertPopup");
            f.setAccessible(true);
            Object box = f.get(null);
            if (box == null) {
                return null;
            }
            Field lines = TooltipBox.class.getDeclaredField("lines");
            lines.setAccessible(true);
            Vector v = (Vector) lines.get(box);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {
                sb.append(v.elementAt(i)).append(' ');
            }
            // Lines carry their own spaces, so runs are collapsed: "a " + "b" joins as "a  b " and
            // becomes "a b".
            return sb.toString().replaceAll(" +", " ").trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the alert box shows the text of this key (e.g. "|:vcode_fail"). */
    public static void waitAlert(final String key) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean holds() {
                // Compared with the translated text, not with the key.
                return TextUtils.translate(key).equals(alert());
            }
        });
    }

    /** Every text held by the widgets of the current page and the map's layers. */
    public static String shown() {
        Vector all = new Vector();
        collect(MainCanvas.currentScreen, all, new IdentityHashMap(), 0);
        collect(App.mapView, all, new IdentityHashMap(), 0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < all.size(); i++) {
            if (all.elementAt(i) instanceof String) {
                sb.append(all.elementAt(i)).append('|');
            }
        }
        // Each text is followed by '|', e.g. "A|B|", so tests can search for "|text|".
        return sb.toString();
    }

    /** The texts of the current page's widgets only (the map's layers show people and places too). */
    public static String shownOnPage() {
        Vector all = new Vector();
        collect(MainCanvas.currentScreen, all, new IdentityHashMap(), 0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < all.size(); i++) {
            if (all.elementAt(i) instanceof String) {
                sb.append(all.elementAt(i)).append('|');
            }
        }
        return sb.toString();
    }

    /** Walks the project's objects reachable from o, collecting them and their strings. */
    private static void collect(Object o, Vector out, IdentityHashMap seen, int depth) {
        // The depth limit and the identity map end cycles; a String object shared by two widgets
        // is listed once.
        if (o == null || depth > 16 || seen.containsKey(o)) {
            return;
        }
        seen.put(o, o);
        if (o instanceof String) {
            out.addElement(o);
            return;
        }
        if (o instanceof Vector) {
            for (Enumeration e = ((Vector) o).elements(); e.hasMoreElements();) {
                collect(e.nextElement(), out, seen, depth + 1);
            }
            return;
        }
        if (o instanceof Hashtable) {
            for (Enumeration e = ((Hashtable) o).elements(); e.hasMoreElements();) {
                collect(e.nextElement(), out, seen, depth + 1);
            }
            return;
        }
        if (o.getClass().isArray()) {
            // Primitive arrays hold no objects to walk.
            if (!o.getClass().getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(o); i++) {
                    collect(Array.get(o, i), out, seen, depth + 1);
                }
            }
            return;
        }
        // Classes outside the project, backend ones included, are neither listed nor walked, and
        // neither is MainCanvas.
        if (!o.getClass().getName().startsWith("unnamed.") || o instanceof MainCanvas) {
            return;
        }
        out.addElement(o);
        // Superclass fields count too; static and primitive fields are skipped, so numbers never
        // appear in shown().
        for (Class c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers()) || fields[i].getType().isPrimitive()) {
                    continue;
                }
                try {
                    fields[i].setAccessible(true);
                    collect(fields[i].get(o), out, seen, depth + 1);
                } catch (Exception e) {
                    // not readable: skipped
                }
            }
        }
    }

    /** A field of one of the project's or the backend's objects, as a test reads what arrived. */
    public static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared in the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void waitShown(final String text) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean holds() {
                return shown().indexOf(text) >= 0;
            }
        });
    }

    public static void waitShownOnPage(final String text) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean holds() {
                return shownOnPage().indexOf(text) >= 0;
            }
        });
    }
}
