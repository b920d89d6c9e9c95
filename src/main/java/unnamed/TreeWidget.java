/*
 * A container widget that keeps its children in an ItemListPanel, created on the first attach, and
 * forwards most queries and events to that panel, answering false, null or its own bounds when
 * there is no panel yet. Several methods climb the chain of canvas parents, passing the child's
 * index (and for ids also its layer) upward, so a level that cannot act hands the work to its
 * parent. onUpdate on the root lays the widget out through onClick and feeds input to the panel
 * each pass. layout shifts the bounds by the scroll offsets while painting and shifts them back
 * after. The methods at the end are further names for the same members.
 */
package unnamed;

public final class TreeWidget extends Widget {
    /**
     * Used as the logo strip height in layout whenever a panel exists; shared by every instance.
     */
    public static int defaultWidth = 20;

    /**
     * Height of the two soft-key rectangles at the bottom of the screen computed in onClick.
     */
    public static int buttonHeight = 20;

    public static int defaultSize = 20;

    private boolean laidOut = false;

    public boolean dirty2 = false;

    public Rect bounds2 = null;

    protected ItemListPanel tree = null;

    /**
     * When true, onClick keeps bounds.height as it is instead of deriving it from the content; set
     * by setExtent with a positive height or by setScrollable.
     */
    protected boolean hasFooter = false;

    /**
     * True until the first onUpdate of a root widget, which uses it to run the first layout.
     */
    public boolean firstRun = true;

    /**
     * Kept equal to the length of childIds by addChildId, which grows both together.
     */
    protected int childCount = 0;

    protected int[] childIds = null;

    protected LabelledTextItem header = null;

    public boolean showLogo = false;

    /**
     * Static, so once any instance sets it, no instance feeds its panel input in onUpdate again.
     */
    public static boolean hasWarned = false;

    private boolean selected3 = false;

    private boolean visible2 = true;

    /**
     * Must be set through setScreen before a root widget with showLogo paints while the map is
     * ready, since layout reads its option flag then.
     */
    private MainCanvas screen2;

    /**
     * Counts the paints that drew the find icon.
     */
    private int matchCount = 0;

    private boolean paged = false;

    public final boolean getLaidOut() {
        return this.laidOut;
    }

    public final void markLaidOut(boolean flag) {
        this.laidOut = true;
    }

    public final void markDirty(boolean flag) {
        this.dirty2 = true;
    }

    public final void setBounds2(Rect rect) {
        this.bounds2 = rect;
    }

    public final ItemListPanel getTree() {
        return this.tree;
    }

    /**
     * The panel of the selected group, whose menu line the soft keys show. Right after the selected
     * group was dropped (log out drops the map's) none is selected until the next update picks the
     * first one: then a panel of no group, so clearing its menu leaves the remaining pages' menus.
     */
    public final MenuPanel getMenu() {
        MenuPanel selected = this.tree.itemAt(this.tree.selectedIndex);
        return selected != null ? selected : new MenuPanel(this.tree, null);
    }

    /** The same as getTree. */
    public final ItemListPanel getSelection() {
        return this.tree;
    }

    /**
     * scrollY starts at 1, and the first onUpdate of a root widget sets it to 512.
     */
    public TreeWidget(String first, String second, String third,
            String fourth) {
        this.description = null;
        this.label = null;
        this.scrollY = 1;
    }

    public final void setScrollY(int i) {
        this.scrollY = i;
    }

    /**
     * A positive height makes the extent fixed for onClick; a zero or negative height leaves
     * hasFooter as it was rather than clearing it.
     */
    public final void setExtent(int left, int top, int width, int height) {
        this.setBoundsRect(left, top, width, height);
        if (height > 0)
            this.hasFooter = true;
    }

    /**
     * Accepts the widget only when the ids agree or either id is negative, which matches anything.
     * The panel is created on first use, and any exception while adding is reported as false.
     */
    public final boolean attach(Widget widget) {
        try {
            if (this.getId() >= 0 && widget.getId() >= 0
                    && this.getId() != widget.getId())
                return false;
            if (this.tree == null)
                this.tree = new ItemListPanel(this);
            return this.tree.addItem(widget);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Only the low 16 bits of target are compared with this widget's id, e.g. target 196613
     * (0x30005) is checked against id 5; a negative own id matches any target. Any exception
     * becomes false.
     */
    public final boolean dispatchKey(int target, int value, boolean flag) {
        try {
            if (this.tree == null)
                return false;
            if (this.getId() >= 0 && (target & 65535) >= 0
                    && this.getId() != (target & 65535))
                return false;
            return this.tree.removeItems(target, value, flag);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Does nothing while there is no panel; the panel is always told false as its second argument.
     */
    public final void dispatchClick(int i, boolean flag) {
        if (this.tree != null)
            this.tree.removeGroupAt(i, false);
    }

    /**
     * The key is matched against this widget's layer, and a negative value on either side matches
     * any.
     */
    public final boolean routeKey(int i) {
        try {
            if (this.tree == null)
                return false;
            if (this.layer >= 0 && i >= 0 && this.layer != i)
                return false;
            return this.tree.activateByKey(i);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Only a root widget (no canvas parent) lays itself out here: the first call runs onClick and
     * sets scrollY to 512, and later calls run onClick again only when childCount is above zero.
     */
    public final void onUpdate() {
        if (this.canvas == null) {
            if (this.firstRun) {
                this.onClick();
                this.firstRun = false;
                this.scrollY = 512;
            } else if (this.childCount > 0)
                this.onClick();
            // The static pendingSave flag is consumed once: the panel is released, the flag is
            // cleared, and focus moves forward within this widget without climbing.
            if (MainCanvas.pendingSave) {
                if (this.tree != null)
                    this.tree.setPressed(false);
                MainCanvas.pendingSave = false;
                this.moveFocus(true, false);
            }
        }
        if (this.tree != null && !hasWarned) {
            // hasWarned is set when the spinner shows while InputState reports key 262144 not
            // pressed; processInput still runs on that pass, and only later passes skip it.
            if (MainCanvas.isShowSpinner()
                    && !InputState.isKeyPressed(262144))
                hasWarned = true;
            this.tree.processInput();
        }
        TreeWidget treewidget = this;
        // While the panel's cursor is active, the selection is confirmed on every update.
        if (this.tree != null && this.tree.isCursorActive()) {
            treewidget = this;
            this.tree.confirmSelection();
        }
    }

    /**
     * Rebuilds the header from description on every call, replacing any earlier one. Without a
     * fixed extent the height is the panel's selected height plus 2, or 2 plus the header height
     * when there is no panel or the selected height is 0. For example, a header 18 high with an
     * empty panel gives a height of 20.
     */
    public final void onClick() {
        if (this.description != null) {
            this.header = new LabelledTextItem(null, null, this.description,
                    null, null, null);
            this.header.setBounds(this.bounds);
            this.header.setClip(this.clip);
            this.header.setSize(this.bounds.left, this.bounds.width);
            this.header.onClick();
        }
        if (this.tree != null) {
            this.tree.refreshItems();
            this.setFocused(this.tree.hasSelectedOption());
        }
        if (!this.hasFooter)
            if (this.tree != null) {
                if (this.tree.getSelectedHeight() == 0)
                    this.bounds.height = 2
                            + (this.header != null ? this.header.bounds.height
                                    : 0);
                else
                    this.bounds.height = this.tree.getSelectedHeight() + 2;
            } else
                this.bounds.height = 2
                        + (this.header != null ? this.header.bounds.height : 0);
        Rect rect = (new Rect(0, MainCanvas.screenHeight - buttonHeight,
                MainCanvas.screenWidth / 2, buttonHeight));
        Rect rightRect = (new Rect(MainCanvas.screenWidth / 2,
                MainCanvas.screenHeight - buttonHeight,
                MainCanvas.screenWidth / 2, buttonHeight));
    }

    /**
     * Shifts bounds up by offsetY and left by offsetX while painting, and shifts them back at the
     * end. For example, top 100 with offsetY 30 draws the logo strip at 70 and leaves top at 100
     * again. The header and the panel receive the offsets and apply them themselves.
     */
    public final void layout(GraphicsHandle graphics, int offsetY, int offsetX) {
        this.inset = offsetY;
        Rect rect = this.bounds;
        rect.top -= offsetY;
        rect = this.bounds;
        rect.left -= offsetX;
        // A copy, so resizing it to the logo strip leaves bounds untouched.
        Rect area = new Rect(this.bounds);
        if (this.header != null)
            this.header.layout(graphics, offsetY, offsetX);
        // The logo strip sits just under the header and is painted only on a root widget.
        if (this.showLogo) {
            area.set(this.bounds.left, (this.bounds.top
                    + (this.header != null ? this.header.bounds.height : 0)),
                    this.bounds.width,
                    this.tree != null ? defaultWidth : 20);
            if (this.canvas == null) {
                // When soundOn is false the strip gets a shaded bevel and a bottom line under the
                // logo; when it is true only the logo is drawn.
                if (!MainCanvas.soundOn) {
                    WidgetPainter.drawShadedBevel(graphics,
                            ColorTable.colors[3][0], ColorTable.colors[3][1],
                            area, false, false, false, 0, true, this.clip);
                    WidgetPainter.drawImageAligned(graphics,
                            IconCache.getCached("logo"), area, 33, true,
                            false, 0, this.clip);
                    WidgetPainter.drawLine(graphics, area.left, (area.top
                            + area.height - 1), (area.left
                            + area.width), (area.top + area.height - 1),
                            6513507, true, area);
                } else
                    WidgetPainter.drawImageAligned(graphics,
                            IconCache.getCached("logo"), area, 33, true,
                            false, 0, this.clip);
                // The status icon depends on the map state: close when the option flag is off or
                // there is no last fix, open when the last fix is open, and find otherwise, which
                // also increments matchCount.
                if (MainCanvas.isMapReady()) {
                    if (this.screen2.isOptionFlag0()) {
                        if (MainCanvas.lastFix != null) {
                            if (MainCanvas.lastFix.isOpen())
                                WidgetPainter.drawImageAligned(graphics,
                                        IconCache.getCached("open"), area,
                                        36, true, false, 0, this.clip);
                            else {
                                WidgetPainter.drawImageAligned(graphics,
                                        IconCache.getCached("find"), area,
                                        36, true, false, 0, this.clip);
                                this.matchCount++;
                            }
                        } else
                            WidgetPainter.drawImageAligned(graphics,
                                    IconCache.getCached("close"), area, 36,
                                    true, false, 0, this.clip);
                    } else
                        WidgetPainter.drawImageAligned(graphics,
                                IconCache.getCached("close"), area, 36,
                                true, false, 0, this.clip);
                }
            }
        }
        if (this.tree != null)
            this.tree.paintItems(graphics, offsetY, offsetX);
        rect = this.bounds;
        rect.top += offsetY;
        rect = this.bounds;
        rect.left += offsetX;
    }

    public final boolean isInteractive() {
        return true;
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Adds the id to this widget's list when it is non-negative and new, then climbs the parents
     * and adds to each the id index << 8 | layer of the child it came from, e.g. index 2 with
     * layer 1 gives 513. Finding a duplicate at any level ends the whole climb; a negative id adds
     * nothing at that level but the climb still goes on.
     */
    public final void addChildId(int i) {
        TreeWidget treewidget = this;
        while (true) {
            if (i >= 0) {
                if (treewidget.childIds != null) {
                    for (int j = 0; j < treewidget.childIds.length; j++) {
                        if (treewidget.childIds[j] == i)
                            return;
                    }
                }
                treewidget.childCount++;
                // The array grows by exactly one per insert, with the old ids copied ahead of the
                // new one.
                int[] ids = new int[treewidget.childCount];
                int k = 0;
                if (treewidget.childIds != null) {
                    for (k = 0; k < treewidget.childIds.length; k++)
                        ids[k] = treewidget.childIds[k];
                }
                ids[k] = i;
                treewidget.childIds = ids;
            }
            if (treewidget.canvas == null)
                return;
            TreeWidget parent = treewidget.canvas;
            // the parent gets an id built from this widget's index and layer
            i = treewidget.index << 8 | treewidget.layer;
            treewidget = parent;
        }
    }

    public final void setSelected2(boolean flag) {
        this.selected3 = flag;
    }

    public final boolean getSelected() {
        return this.selected3;
    }

    public final void setVisible(boolean flag) {
        this.visible2 = flag;
    }

    public final boolean getVisible() {
        return this.visible2;
    }

    /**
     * Offers the change to each level's panel in turn, passing the child's index upward, until a
     * panel accepts it, a level has no panel, or the root is reached.
     */
    public final void bubbleInput(int i, boolean flag) {
        TreeWidget treewidget = this;
        while (treewidget.tree != null
                && !treewidget.tree.setItemEnabled(i, flag)) {
            if (treewidget.canvas == null)
                break;
            i = treewidget.index;
            treewidget = treewidget.canvas;
        }
    }

    /**
     * The same climb as bubbleInput, but using setItemChecked.
     */
    public final void bubbleTouch(int i, boolean flag) {
        TreeWidget treewidget = this;
        while (treewidget.tree != null
                && !treewidget.tree.setItemChecked(i, flag)) {
            if (treewidget.canvas == null)
                break;
            i = treewidget.index;
            treewidget = treewidget.canvas;
        }
    }

    /**
     * The widget is marked dirty only when the panel handled the navigation.
     */
    public final boolean handleTouch(int i, boolean flag, Rect rect) {
        if (this.tree != null) {
            if (this.tree.handleNavigation(i, flag, rect)) {
                this.dirty = true;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The pressed state of the panel follows the flag before the widget's own dirty flag is set.
     */
    public final void setDirty(boolean flag) {
        if (this.tree != null)
            this.tree.setPressed(flag);
        this.dirty = flag;
    }

    public final boolean isOnScreen() {
        if (this.tree != null)
            return this.tree.canActivate();
        return false;
    }

    public final boolean isInClip() {
        if (this.tree != null)
            return this.tree.canScroll();
        return false;
    }

    public final boolean isHit(boolean flag) {
        if (this.tree != null)
            return this.tree.tryScrollTo(flag);
        return false;
    }

    public final Rect getBounds(int i) {
        if (this.tree != null)
            return this.tree.getItemBounds(i);
        return this.bounds;
    }

    public final Widget self() {
        if (this.tree != null)
            return this.tree.getSelectedItem();
        return this;
    }

    public final boolean isTerminal() {
        if (this.tree != null)
            return this.tree.isSelectedOpen();
        return false;
    }

    public final boolean isBlocked() {
        if (this.tree != null)
            return this.tree.isSelectedLocked();
        return false;
    }

    /**
     * With toRoot it first climbs to the root and acts on the root's panel; otherwise it acts on
     * this widget. Dirty is set to flag only when the focus move succeeds.
     */
    public final boolean moveFocus(boolean flag, boolean toRoot) {
        TreeWidget treewidget;
        for (treewidget = this; (treewidget.canvas != null && toRoot); treewidget = treewidget.canvas) {
            /* empty */
        }
        if (treewidget.tree != null && treewidget.tree.tryFocus(flag)) {
            treewidget.dirty = flag;
            return true;
        }
        return false;
    }

    /**
     * Without a panel it returns the low 16 bits, e.g. 65543 (0x10007) gives 7.
     */
    public final int mapIndex(int i) {
        if (this.tree != null)
            return this.tree.assignPriorities(i);
        return i & 65535;
    }

    /**
     * Climbs until a panel returns a part, replacing i with the child's index at each step while
     * keeping j; returns null when the root is reached without a match.
     */
    public final ChainBuilder findTarget(int i, int j) {
        TreeWidget treewidget = this;
        ChainBuilder chainbuilder;
        while (treewidget.tree == null
                || (chainbuilder = treewidget.tree.getItemPart(i, j)) == null) {
            if (treewidget.canvas == null)
                return null;
            TreeWidget parent = treewidget.canvas;
            i = treewidget.index;
            treewidget = parent;
        }
        return chainbuilder;
    }

    /**
     * Above the first level only the child's index with a false flag is passed on. The first level
     * whose flag is false and which has a panel answers through isCurrent. If the climb reaches
     * the root, or this is the root, the answer is true, and the root's own panel is never asked.
     */
    public final boolean propagateBack(int i, boolean flag) {
        TreeWidget treewidget;
        for (treewidget = this; treewidget.canvas != null; treewidget = treewidget.canvas) {
            if (!flag && treewidget.tree != null)
                return treewidget.tree.isCurrent(i, flag);
            i = treewidget.index;
            flag = false;
        }
        return true;
    }

    public final boolean containsId(int i) {
        if (this.tree != null)
            return this.tree.containsKey(i);
        return false;
    }

    public final Widget findChild(String string, int i) {
        if (this.tree != null)
            return this.tree.findItemInGroup(string, i);
        return null;
    }

    public final Widget findChildByName(String string) {
        if (this.tree != null)
            return this.tree.findItemByName(string);
        return null;
    }

    /**
     * Passes the request up to the root, and only the root's panel is told through onPress.
     */
    public final void invalidate() {
        if (this.canvas != null)
            this.canvas.invalidate();
        else if (this.tree != null)
            this.tree.onPress();
    }

    /**
     * Reports true even when there is no panel and nothing was done.
     */
    public final boolean addChild(Widget widget) {
        if (this.tree != null)
            this.tree.updateItem(widget);
        return true;
    }

    public final void setScreen(MainCanvas maincanvas) {
        this.screen2 = maincanvas;
    }

    // The names the pages, handlers and panels use for the members above.

    /** A root with a footer draws the soft-key bar inside its own clip (set by setSelected2). */
    public final boolean hasFooter() {
        return this.selected3;
    }

    /** The soft-key labels are drawn while the widget is visible (setVisible). */
    public final boolean showsSoftKeys() {
        return this.visible2;
    }

    /**
     * Set only through setPagingEnabled.
     */
    public final boolean isPaged() {
        return this.paged;
    }

    public final void setPagingEnabled(boolean flag) {
        this.paged = flag;
    }

    /** Whether the content scrolls inside the widget's fixed extent. */
    public final void setScrollable(boolean flag) {
        // Shares hasFooter with setExtent: true keeps onClick from recomputing the height, and
        // false lets it recompute again.
        this.hasFooter = flag;
    }

    /**
     * Another name for setScrollable.
     */
    public final void setBorderVisible(boolean flag) {
        setScrollable(flag);
    }

    /**
     * Another name for setScrollable.
     */
    public final void setFramed(boolean flag) {
        setScrollable(flag);
    }

    /** The same as markLaidOut. */
    public final void setCompact(boolean flag) {
        markLaidOut(flag);
    }

    /**
     * Another name for markLaidOut.
     */
    public final void setEnabled(boolean flag) {
        markLaidOut(flag);
    }

    /** The same as setFocused. */
    public final void setShowAll(boolean flag) {
        setFocused(flag);
    }

    /** The same as setStyle. */
    public final void setTabState(int type, boolean active) {
        setStyle(type, active);
    }

    /** The same as setScrollY: the layout stage marker. */
    public final void setLayoutFlags(int i) {
        setScrollY(i);
    }

    /** The same as setExtent. */
    public final void setFrame(int left, int top, int width, int height) {
        setExtent(left, top, width, height);
    }

    /** The same as setClipRect. */
    public final void setViewport(int x, int y, int w, int h) {
        setClipRect(x, y, w, h);
    }

    /** The same as attach. */
    public final void addWidget(Widget widget) {
        attach(widget);
    }

    /** Lays the widget out again; the same as onClick. */
    public final void refresh() {
        onClick();
    }

    /** The same as dispatchKey: removes the item in the given layer and column. */
    public final boolean removeItem(int target, int value, boolean flag) {
        return dispatchKey(target, value, flag);
    }

    /**
     * These four methods pass their arguments unchanged to dispatchKey, with the same id check and
     * result.
     */
    public final boolean clearRow(int target, int value, boolean flag) {
        return dispatchKey(target, value, flag);
    }

    public final boolean clearSlot(int target, int value, boolean flag) {
        return dispatchKey(target, value, flag);
    }

    public final boolean setRowVisible(int target, int value, boolean flag) {
        return dispatchKey(target, value, flag);
    }

    public final boolean setSlot(int target, int value, boolean flag) {
        return dispatchKey(target, value, flag);
    }

    /** The same as dispatchClick: drops the group with the given id. */
    public final void setChildVisible(int i, boolean flag) {
        dispatchClick(i, flag);
    }

    /** The same as findChild. */
    public final Widget findItem(String string, int i) {
        return findChild(string, i);
    }

    /**
     * The one-argument form searches by name only, through findChildByName.
     */
    public final Widget findItem(String string) {
        return findChildByName(string);
    }
}
