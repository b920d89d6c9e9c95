/*
 * A popup screen that hosts one TreeWidget panel and tracks its own open state. The constructor
 * builds the panel and calls layout, which sizes the content area from the screen size and the
 * popup type. paint then draws the frame, the panel and an OK label. state starts at 1, grows by
 * one per paint and becomes -1 on close, which also cancels the tracked response ids in the
 * connection cache. Result handlers add widgets through bindItem or its aliases and read state
 * through getState or its aliases.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Popup {
    public int sequence;
    /**
     * Must be above 0 for close to cancel tracked ids; addPending does not change it.
     */
    public int pendingCount;
    public String title;
    /**
     * Response ids as decimal strings, added by addPending and cancelled by close.
     */
    private Vector pendingItems;
    /**
     * 1 when open, incremented by each paint, -1 once closed.
     */
    private int state;
    public TreeWidget panel;
    public boolean dismissed;
    private Rect screenBounds;
    /**
     * Passed as the panel's origin and stamped as the layer of each bound widget; 100 by default.
     */
    public int displayTime;
    private Rect contentBounds;
    public ResponseHolder target;
    public PlaceInfo leftButton;
    public PendingRequest rightButton;
    public Vector items;
    public int offsetX;
    public int offsetY;
    public int pageIndex;
    public int totalCount;
    private int width;
    private int height;
    private int type;

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public Popup(String title, Object data, int type) {
        new Hashtable();
        sequence = 0;
        pendingCount = 0;
        this.title = null;
        pendingItems = null;
        state = 1;
        panel = null;
        dismissed = false;
        screenBounds = new Rect();
        displayTime = 100;
        contentBounds = new Rect();
        target = null;
        leftButton = null;
        rightButton = null;
        items = null;
        offsetX = 0;
        offsetY = 0;
        pageIndex = 0;
        totalCount = 0;
        this.type = 0;
        this.type = type;
        panel = new TreeWidget(null, null, null,
                null);
        panel.setOrigin(displayTime, 0, 0);
        panel.setShowAll(true);
        panel.setDirty(true);
        state = 1;
        this.layout();
    }

    public final void layout() {
        // Reads the current screen size on every call, so calling layout again after a resize
        // recomputes all bounds.
        width = MainCanvas.screenWidth;
        height = MainCanvas.screenHeight;
        screenBounds.set(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Type 0 takes the lower half of the screen above the button row; on a 240x320 screen it
        // starts at y=160 and is 238 wide. Types 1, 6 and 7 use their own fractions. Every other
        // type, 4 included, takes the screen minus 1/32 margins and defaultSize.
        if (type == 0)
            contentBounds.set(1, MainCanvas.screenHeight >> 1,
                    MainCanvas.screenWidth - 2, (MainCanvas.screenHeight >> 1)
                            - TreeWidget.buttonHeight + 1);
        else if (type == 3)
            contentBounds.set(0, 0, MainCanvas.screenWidth,
                    MainCanvas.screenHeight - TreeWidget.buttonHeight);
        else if (type == 1)
            contentBounds.set(
                    MainCanvas.screenWidth >> 4,
                    (MainCanvas.screenHeight >> 2)
                            - (Carousel.panelHeight >> 1),
                    MainCanvas.screenWidth - (MainCanvas.screenWidth >> 3),
                    MainCanvas.screenHeight - (MainCanvas.screenHeight >> 1)
                            - TreeWidget.buttonHeight);
        else if (type == 6)
            contentBounds.set(MainCanvas.screenWidth >> 5,
                    MainCanvas.screenHeight >> 5, MainCanvas.screenWidth
                            - (MainCanvas.screenWidth >> 4),
                    MainCanvas.screenHeight - (MainCanvas.screenHeight >> 4));
        else if (type == 7) {
            // Type 7 sits like type 0 but lower by an eighth of the height in portrait; at 240x320
            // it starts at y=200 and loses 40 in height.
            int i = 0;
            if (MainCanvas.screenHeight > MainCanvas.screenWidth)
                i = MainCanvas.screenHeight >> 3;
            contentBounds.set(1, (MainCanvas.screenHeight >> 1) + i,
                    MainCanvas.screenWidth - 2, (MainCanvas.screenHeight >> 1)
                            - TreeWidget.buttonHeight + 1
                            - i);
        } else
            contentBounds.set(MainCanvas.screenWidth >> 5,
                    MainCanvas.screenHeight >> 5, MainCanvas.screenWidth
                            - (MainCanvas.screenWidth >> 4),
                    MainCanvas.screenHeight - (MainCanvas.screenHeight >> 4)
                            - TreeWidget.defaultSize);
        // The panel sits below a title row of TreeWidget.defaultWidth. Type 3 insets it by 1 and
        // type 4 by 5 at the sides; other types inset it by 4 on every side, so a 225-wide area
        // gives a 217-wide panel.
        if (type == 3)
            panel.setExtent(contentBounds.left + 1,
                    contentBounds.top + TreeWidget.defaultWidth + 1,
                    contentBounds.width - 2, contentBounds.height
                            - TreeWidget.defaultWidth - 2);
        else if (type == 4)
            panel.setExtent(contentBounds.left + 5, contentBounds.top
                    + TreeWidget.defaultWidth, contentBounds.width - 10,
                    contentBounds.height - TreeWidget.defaultWidth - 2);
        else
            panel.setExtent(contentBounds.left + 1 + 3, contentBounds.top
                    + TreeWidget.defaultWidth + 1 + 3, contentBounds.width - 2
                    - 6, contentBounds.height - TreeWidget.defaultWidth - 2
                    - 6);
        // Clips the panel to the extent just set.
        panel.setClip(panel.bounds);
        panel.setSelected2(false);
        panel.firstRun = true;
    }

    public final void paint(GraphicsHandle g) {
        // A closed popup draws nothing, and its counter stays at -1.
        if (state < 0)
            return;
        state++;
        Rect r = new Rect(contentBounds);
        r.height = MainCanvas.headerHeight;
        if (type != 4) {
            // Except for type 4, a frame is drawn over the content area below the title row.
            r.set(contentBounds.left, contentBounds.top
                    + TreeWidget.defaultWidth, contentBounds.width,
                    contentBounds.height - TreeWidget.defaultWidth);
            WidgetPainter.drawPanel(g, r, true,
                    ColorTable.colors[9][0], true,
                    ColorTable.colors[9][1],
                    true, type != 3, 0, screenBounds);
        }
        if (panel != null)
            panel.layout(g, 0, 0);
        // The OK label is centred on the bottom button row and drawn only while the panel is not
        // blocked.
        if (panel != null && !panel.isBlocked()) {
            r.set((MainCanvas.screenWidth >> 1) - (MainCanvas.primaryCanvas
                    .stringWidth(TextUtils.translate("|:ok")) >> 1), MainCanvas.screenHeight
                    - TreeWidget.buttonHeight, MainCanvas.primaryCanvas
                    .stringWidth(TextUtils.translate("|:ok")),
                    TreeWidget.buttonHeight);
            WidgetPainter.drawTextAligned(g, r,
                    TextUtils.translate("|:ok"),
                    ColorTable.colors[9][2], MainCanvas.primaryBuffer,
                    36, false, 0, false, 0, true, r);
        }
    }

    public final Widget getCurrentWidget() {
        if (panel != null)
            return panel.self();
        return null;
    }

    public final boolean isTerminal() {
        if (panel != null)
            return panel.isTerminal();
        return false;
    }

    public final boolean isClosed() {
        if (state < 0)
            return true;
        return false;
    }

    public final void close() {
        // Set first, so isClosed turns true and paint stops even when no ids are cancelled.
        state = -1;
        // Each tracked id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException and leaves the rest uncancelled.
        if (pendingCount > 0 && pendingItems != null
                && pendingItems.size() > 0) {
            for (int i = 0; i < pendingItems.size(); i++) {
                String responseItem = (String) pendingItems.elementAt(i);
                int responseId = Integer.parseInt(responseItem);
                MainCanvas.connection.getCache().cancelAndCheck(responseId);
            }
            pendingItems = null;
            pendingCount = 0;
        }
    }

    public final void bindItem(Widget widget) {
        if (panel != null) {
            // Stamping screen lets handlers reach this popup from the widget, as
            // ShareResultHandler does through item.screen; with no panel the widget is left
            // untouched.
            widget.layer = displayTime;
            widget.screen = this;
            panel.attach(widget);
        }
    }

    // The names the result handlers use for bindItem, getState and close.

    public final void add(Widget widget) {
        bindItem(widget);
    }

    public final void addWidget(Widget widget) {
        bindItem(widget);
    }

    public final void addItem(Widget widget) {
        bindItem(widget);
    }

    public final void addChild(Widget widget) {
        bindItem(widget);
    }

    public final void attach(Widget widget) {
        bindItem(widget);
    }

    public final void show(Widget widget) {
        bindItem(widget);
    }

    public final void setMenu(Widget widget) {
        bindItem(widget);
    }

    public final void setListItem(Widget widget) {
        bindItem(widget);
    }

    /** The state: above 0 while the popup is open. */
    public final int count() {
        return state;
    }

    public final int getItemCount() {
        return state;
    }

    public final int getWidgetCount() {
        return state;
    }

    public final int getCount() {
        return state;
    }

    public final int isOnScreen() {
        return state;
    }

    /** Closes the popup; the same as close. */
    public final void onUpdate() {
        close();
    }

    public final void update() {
        close();
    }

    public final void refresh() {
        close();
    }

    public final void reload() {
        close();
    }

    public final TreeWidget getPanel() {
        return panel;
    }

    public final int getState() {
        return state;
    }

    public final void addPending(String responseId) {
        // The vector is created even when the id is null; null ids are not stored.
        if (pendingItems == null)
            pendingItems = new Vector();
        if (responseId != null)
            pendingItems.addElement(responseId);
    }

    /** The same as addPending. */
    public final void setBadge(String responseId) {
        addPending(responseId);
    }

    public final void setStatus(String responseId) {
        addPending(responseId);
    }

    public final void trackRequest(String responseId) {
        addPending(responseId);
    }

    public final void resetState(int state) {
        // Reopens the popup: state goes back to 1, so paint resumes and getState is positive
        // again.
        this.state = 1;
    }

    /**
     * True only when the first item of the panel's first row is a TreeWidget whose list has a
     * selected item, and that item's arrangeHeader returns true; any exception gives false.
     */
    public final boolean isAnswerable() {
        if (panel != null) {
            try {
                Widget firstMenu = panel.getTree().itemAt(0).getFirstItem();
                if (!(firstMenu instanceof TreeWidget))
                    return false;
                TreeWidget subMenu = (TreeWidget) firstMenu;
                ItemListPanel treeMenu = subMenu.getTree();
                MenuPanel selectedItem = treeMenu.itemAt(treeMenu.selectedIndex);
                return !(selectedItem == null || !selectedItem.arrangeHeader());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
