/*
 * Holds one panel of an item list. It gathers the widgets added to a screen (a TreeWidget reached
 * as host.host), along with the token lines behind its soft-key menus and any animation frames. It
 * lays these out in lines, moves keyboard focus among them and paints them together with the
 * soft-key labels. addItem routes each incoming widget by type, row, column and layer into a menu
 * line, the frame list, the deferred image list, the item list, or a nested tree or select field.
 * layout fills bounds, contentHeight and scroller, which processKeys and paint then read. cursor
 * and lastSelected index the item list and are shared by the key, focus, paint and selection
 * methods, with -1 meaning no item.
 */
package unnamed;

import java.util.Vector;

public final class MenuPanel
{
    /**
     * Owning list panel; nearly every screen-level call goes through host.host, the TreeWidget
     * this panel belongs to.
     */
    private ItemListPanel host = null;
    /**
     * Label heading the panel. When set, its col and layer replace the screen's as the reference
     * in addItem, and layout reserves getSpacing() pixels of height for it.
     */
    private LabelItem focused = null;
    /**
     * Widgets in insertion order; cursor and lastSelected are indices into this list. It stays
     * null until the first addItem, and becomes null again when a label replaces the panel or
     * removeItem is called with col -1.
     */
    private Vector items = null;       // Vector of Widget
    /**
     * Image items that arrived already loaded. paint draws only the head entry each frame and
     * drops it once its loaded size is 0.
     */
    private Vector deferred = null;    // Vector of ImageItem
    /**
     * Set only by layout, and only when the items are taller than the visible area; null means the
     * panel is not scrolled.
     */
    private ScrollBar scroller = null;
    /**
     * Total height in pixels: header height, plus the label spacing, plus the height of every
     * laid-out line.
     */
    private int contentHeight = 0;
    /**
     * While non-null, processKeys feeds all input to this popup and nothing else.
     */
    private PopupMenu popup = null;
    /**
     * Token line built from scrollY 8192 items of weight 0 to 8; the soft-key code prefers altMenu
     * over it when both exist.
     */
    private ChainBuilder menu = null;
    /**
     * Token line built from scrollY 24576 items of weight 0 to 8; when non-null it is used instead
     * of menu for keys and soft-key labels.
     */
    private ChainBuilder altMenu = null;
    /**
     * Lines started by weight 9 items whose row matches the reference column; later weight 9 to 11
     * items are offered to them in order.
     */
    private Vector menus = null;       // Vector of ChainBuilder
    /**
     * Animation frames; each frame's frame index equals its position in this list.
     */
    private Vector stackItems = null;  // Vector of ImageItem
    /**
     * Area computed by layout; the secondary popup is anchored near its bottom-right corner.
     */
    private Rect bounds = new Rect();
    /**
     * Footer soft-key strip written by paint; set to null when the bar is drawn at the display
     * bottom instead.
     */
    public static Rect leftKeyBounds = null;
    /**
     * Lets the footer soft keys draw only once; cleared each time a panel paints on a screen
     * without a canvas.
     */
    private static boolean softKeysDrawn = false;
    /**
     * Display-bottom soft-key strip written by paint. It is shared by every panel, since it is
     * static.
     */
    public static Rect rightKeyBounds = null;
    /**
     * Width of the primary soft-key label, never less than a third of the screen width; for
     * example, 80 on a 240 pixel screen.
     */
    public static int leftKeyWidth = 0;
    public static int rightKeyWidth = 0;
    /**
     * Index of the item most recently given focus; -1 means none. It is used to find the reference
     * rectangle for row-aware moves.
     */
    private int lastSelected = -1;
    /**
     * Index of the focused item; -1 means none. moveTo may set it to -1 or to items.size() so the
     * first step lands on an end.
     */
    private int cursor = -1;
    private int reserved = 0;
    protected boolean active = false;
    /**
     * Registered ids. A negated entry is one already consumed by consumeId.
     */
    private int[] ids = null;
    /**
     * Counts markDirty calls; nothing in this class resets it.
     */
    protected int dirtyCount = 0;
    /**
     * When the host's selectedIndex equals this value, layout scrolls the panel back to the top.
     */
    public int ownerId = 0;

    /**
     * A LabelItem argument becomes the panel's label, and its id is passed to addChildId packed as
     * index << 8 | layer; for example, index 3 and layer 2 give 770. Any other widget is ignored
     * here.
     */
    public MenuPanel(ItemListPanel host, Widget item) {
        this.host = host;
        if(item != null && item instanceof LabelItem) {
            focused = (LabelItem)item;
            host.host.addChildId(item.index << 8 | item.layer);
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Tries each destination in turn and returns true as soon as one absorbs the item: a menu
     * line, a label replacement, the frame list, the deferred list, the item list, a nested
     * TreeWidget or a SelectField option. A false result means nothing took the item.
     */
    public final boolean addItem(Widget item, int id) {
        if(items == null) {
            items = new Vector();
        }
        int col;
        int layer;
        // The reference column and layer come from the label when there is one, otherwise from the
        // screen.
        if(focused == null) {
            col = host.host.col;
            layer = host.host.layer;
        } else {
            col = focused.col;
            layer = focused.layer;
        }
        // A layer of -1 on either side matches anything. For example, layers 1 and 2 reject the
        // item, while layers -1 and 2 accept it.
        if(layer >= 0 && item.layer >= 0 &&
                layer != item.layer) {
            return false;
        }
        // Menu-line items: scrollY 8192 with weight 9 to 11. A weight 9 item whose row equals the
        // reference column starts a new line. Any other item of this range (weight 10, weight 11,
        // or weight 9 on another row) is offered to the existing lines in order.
        if(item instanceof PlainItem) {
            if(item.scrollY == 8192 &&
                    ((PlainItem)item).getWeight() >= 9 &&
                    ((PlainItem)item).getWeight() <= 11) {
                if(((PlainItem)item).getWeight() == 9 &&
                        col == item.row) {
                    if (menus == null) {
                        menus = new Vector();
                    }
                    ChainBuilder mline;
                    if (focused != null) {
                        mline = new ChainBuilder(focused);
                    } else {
                        mline = new ChainBuilder(host.host);
                    }
                    // The new line is kept only if it accepts the token. Otherwise it is
                    // discarded, and the item falls through to the label, frame and column checks
                    // below.
                    if(mline.insertToken((PlainItem)item)) {
                        menus.addElement(mline);
                        return true;
                    }
                }
                else if(menus != null) {
                    for(int k=0;k<menus.size();k++) {
                        ChainBuilder mline;
                        if((mline = (ChainBuilder)menus.elementAt(k)).insertToken((PlainItem)item)) return true;
                    }
                }
            }
            // Weights 9 to 11 never match this range, so an item rejected above skips both the
            // menu and the altMenu branch.
            if(item.scrollY == 8192 &&
                    (((PlainItem)item).getWeight() >= 0 &&
                            ((PlainItem)item).getWeight() <= 8)) {
                // Records whether this call created the line, so a rejected item does not leave
                // behind a line built only for it.
                boolean createdmenu = false;
                if(focused != null) {
                    if(menu == null) {
                        menu = new ChainBuilder(focused);
                        createdmenu = true;
                    }
                } else if(menu == null) {
                    menu = new ChainBuilder(host.host);
                    createdmenu = true;
                }
                if(menu.insertToken((PlainItem)item)) return true;
                // items was created at the top of the method, so it cannot be null here. Only the
                // first item is tried as a TreeWidget in this branch.
                if(items.size() > 0 && items.elementAt(0) instanceof TreeWidget) {
                    if(((TreeWidget)items.elementAt(0)).attach(item)) return true;
                }
                // The line is dropped only if this call created it; a line that already held
                // tokens stays.
                if(createdmenu) menu = null;
            }
            else if(item.scrollY == 24576 &&
                    (((PlainItem)item).getWeight() >= 0 &&
                            ((PlainItem)item).getWeight() <= 8)) {
                // Same pattern as the primary line, but for scrollY 24576. Here every TreeWidget
                // in items is tried, not just the first.
                boolean createdaltmenu = false;
                if(focused != null) {
                    if(altMenu == null) {
                        altMenu = new ChainBuilder(focused);
                        createdaltmenu = true;
                    }
                } else if(altMenu == null) {
                    altMenu = new ChainBuilder(host.host);
                    createdaltmenu = true;
                }
                if(altMenu.insertToken((PlainItem)item)) return true;
                for(int k=0;k<items.size();k++) {
                    if(items.elementAt(k) instanceof TreeWidget) {
                        if(((TreeWidget)items.elementAt(k)).attach(item)) return true;
                    }
                }
                if(createdaltmenu) altMenu = null;
            }
        }
        // label items replace the current label and reset the panel
        if(focused != null &&
                focused.row == item.row &&
                focused.col == item.col &&
                item instanceof LabelItem) {
            // When the cursor is on a valid item and the host reports this id as current, the host
            // scrolls before the items are dropped.
            if(items != null && cursor >= 0 && cursor < items.size() && host.isCurrent(id, true)) {
                host.tryScroll(true, false);
            }
            // The new label takes over the old label's index, so ids built from index << 8 | layer
            // keep the same high part.
            item.index = focused.index;
            focused = null;
            focused = (LabelItem)item;
            // Every menu line, the item list and the frame list are discarded, so the panel
            // restarts empty under the new label.
            if(menus != null) {
                menus.removeAllElements();
                menus = null;
            }
            menu = null;
            altMenu = null;
            if(items != null) {
                items.removeAllElements();
                items = null;
            }
            if(stackItems != null) {
                stackItems.removeAllElements();
                stackItems = null;
            }
            cursor = -1;
            // The host scrolls again after the reset if the screen is dirty and this panel is the
            // host's selected item.
            if(host.host.dirty &&
                    host.itemAt(host.selectedIndex) == this) {
                host.tryScroll(true, false);
            }
            if(focused != null) {
                host.host.addChildId(id << 8 | focused.layer);
            } else {
                host.host.addChildId(id);
            }
            return true;
        }
        // animation frames are collected in a list
        if(host.host.canvas == null &&
                item instanceof ImageItem) {
            ImageItem p;
            if((p = (ImageItem)item).getLoadedSize() <= 0 &&
                    p.userData == null &&
                    p.getImageData() == null) {
                if(stackItems == null) {
                    stackItems = new Vector();
                    if(focused != null)
                        NewsFeedHandler.extractValue(focused.params, "curl");
                }
                p.setFrameIndex(stackItems.size());
                stackItems.addElement(p);
            } else if(p.getImageData() != null) {
                if(p.getImageData().length == 2) {
                    // two bytes hold the signed index of the frame to copy from
                    byte byte0 = p.getImageData()[0];
                    byte byte1 = p.getImageData()[1];
                    int raw;
                    // The two bytes are read big-endian as a signed 16-bit value. For example,
                    // 0x00 0x03 gives 3, and 0xFF 0xFE gives raw 65534, which becomes -2 and is
                    // then rejected by the source >= 0 check.
                    int source = (raw = (byte0 & 0xff) << 8 | byte1 & 0xff) > 32767 ? raw - 65536 : raw;
                    if(stackItems != null &&
                            source >= 0 &&
                            source < stackItems.size() &&
                            p.getFrameIndex() >= 0 &&
                            p.getFrameIndex() < stackItems.size())
                        ((ImageItem)stackItems.elementAt(p.getFrameIndex())).copyFrom((ImageItem)stackItems.elementAt(source));
                } else if(stackItems != null &&
                        p.getFrameIndex() >= 0 &&
                        p.getFrameIndex() < stackItems.size()) {
                    ((ImageItem)stackItems.elementAt(p.getFrameIndex())).copyFrom(p);
                }
                return true;
            }
        }
        // An item whose row equals the reference column belongs directly to this panel and is
        // attached to the screen under its id.
        if(col == item.row) {
            item.attachTo(host.host, id);
            // An already loaded image is attached again with id 0 and parked in deferred. It is
            // not added to items, and its id is not passed to addChildId.
            if(item instanceof ImageItem && ((ImageItem)item).getLoadedSize() > 0) {
                item.attachTo(host.host, 0);
                if(deferred == null)
                    deferred = new Vector();
                deferred.addElement(item);
                return true;
            }
            // Plain items are appended and their id is passed to addChildId, packed with the
            // label's layer when a label exists; for example, id 5 with layer 1 gives 1281.
            items.addElement(item);
            if(focused != null) {
                host.host.addChildId(id << 8 | focused.layer);
            } else {
                host.host.addChildId(id);
            }
            return true;
        }
        // Items in another column are offered to each nested TreeWidget, and ContentPanel items to
        // each SelectField, in list order; the first one that accepts wins.
        for(int k=0;k<items.size();k++) {
            if(items.elementAt(k) instanceof TreeWidget) {
                if(((TreeWidget)items.elementAt(k)).attach(item)) {
                    if(focused != null) {
                        host.host.addChildId(id << 8 | focused.layer);
                    } else {
                        host.host.addChildId(id);
                    }
                    return true;
                }
            } else if(item instanceof ContentPanel &&
                    items.elementAt(k) instanceof SelectField &&
                    ((SelectField)items.elementAt(k)).addOption((ContentPanel)item)) {
                if(focused != null) {
                    host.host.addChildId(id << 8 | focused.layer);
                } else {
                    host.host.addChildId(id);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With col -1, the whole item list is dropped. Otherwise the first item matching both layer
     * and col is removed, or the request is passed down to nested TreeWidgets. undoLast is only
     * forwarded to those nested calls.
     */
    public final boolean removeItem(int layer, int col, boolean undoLast) {
        // Clearing resets both indices and hands the label's packed id to addChildId again.
        if(col == -1) {
            items = null;
            if(host.host.dirty) {
                host.tryScroll(true, false);
            }
            cursor = -1;
            lastSelected = -1;
            if(focused != null) {
                host.host.addChildId(focused.index << 8 | focused.layer);
            }
            return true;
        }
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                if((w = (Widget)items.elementAt(k)).layer == layer &&
                        w.col == col) {
                    cursor = -1;
                    lastSelected = -1;
                    // The removed item's packed id is handed to addChildId before the item leaves
                    // the list.
                    host.host.addChildId(w.index << 8 | w.layer);
                    items.removeElementAt(k);
                    if(cursor == -1 &&
                            lastSelected == -1 &&
                            host.host.dirty) {
                        host.tryScroll(true, false);
                    }
                    return true;
                }
                // A TreeWidget that does not match itself may still remove the item from its own
                // children.
                if(items.elementAt(k) instanceof TreeWidget &&
                        ((TreeWidget)items.elementAt(k)).removeItem(layer, col, undoLast)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Height of the label row used in layout, in layoutChild and as the top offset of the scroll
     * bar.
     */
    private int getSpacing() {
        if(focused != null) {
            return TreeWidget.defaultWidth;
        } else return TreeWidget.defaultWidth;
    }

    /**
     * Recomputes the label box, this panel's bounds, the position of every unselected item,
     * contentHeight and the scroll bar. Items flow left to right, and a new line starts at a
     * TreeWidget, an input-capturing widget, or after a widget whose endsLine() is true.
     */
    public final void layout() {
        TreeWidget screen = host.host;
        // The label box is rebuilt only when the label reports an update: it copies the screen
        // bounds, with its height set to the spacing.
        if(focused != null &&
                focused.getUpdated() != 0) {
            focused.setBoundsFrom(host.host.bounds);
            focused.bounds.height =
                    getSpacing();
            focused.setClip(focused.bounds);
        }
        // Starts at the height above the items. For example, a 20 pixel header and 24 pixel
        // spacing give 44, and the first line is placed at screen top + 44.
        contentHeight =
                (screen.header != null ?
                        screen.header.bounds.height : 0) +
                        ((focused == null) ? 0 : getSpacing());
        int tentativeLeft = screen.bounds.left;
        int tentativeTop = screen.bounds.top + contentHeight;
        // Selects the panel area: bounds2 when dirty2 is set; the space below the header and
        // label, minus the footer buttons, when there is no canvas; the clip minus the top part
        // when the footer flag is set; otherwise the whole clip.
        if(screen.dirty2) {
            bounds.setFrom(screen.bounds2);
        } else if(screen.canvas == null) {
            bounds.set(tentativeLeft, tentativeTop,
                    screen.clip.width,
                    screen.clip.height -
                            contentHeight -
                            (screen.hasFooter() ? TreeWidget.buttonHeight : 0));
        } else if(screen.hasFooter) {
            bounds.setFrom(screen.clip);
            bounds.top = bounds.top + contentHeight;
            bounds.height = bounds.height - contentHeight;
        } else {
            bounds.setFrom(screen.clip);
        }
        // Height of the line being filled; 0 until the first placed item sets it.
        int lineHeight = 0;
        if(items != null) {
            Widget previous = null;
            for(int k=0;k<items.size();k++) {
                boolean newLine = false;
                Widget w;
                // Items reporting isSelected() are skipped entirely and do not become previous.
                if((w = (Widget)items.elementAt(k)).isSelected() == false) {
                    // placeholder entries only mark extra space and are dropped
                    if(w instanceof LabelledTextItem &&
                            k < items.size() - 1 &&
                            w.label != null &&
                            w.extra != null &&
                            w.label.compareTo("wep@autoAdd") == 0 &&
                            w.extra.compareTo("wep@autoAdd") == 0) {
                        items.removeElementAt(k);
                        k--;
                    } else if(w instanceof EmptyLayoutView &&
                            previous != null &&
                            previous.canCaptureInput() &&
                            previous.hidden == false) {
                        previous.hidden = true;
                        items.removeElementAt(k);
                        k--;
                    } else {
                        w.setClip(bounds);
                        // A TreeWidget always opens a new line one lineHeight lower; layoutChild
                        // then frames it.
                        if(w instanceof TreeWidget) {
                            newLine = true;
                            tentativeTop += lineHeight;
                            layoutChild((TreeWidget)w, tentativeTop);
                        } else {
                            // Inline widgets are placed 2 pixels after the previous one on the
                            // current line.
                            tentativeLeft += 2;
                            w.setBoundsRect(tentativeLeft, tentativeTop, -10000, -10000);
                            // An input-capturing widget takes a whole line, indented 2 pixels. Its
                            // width is the screen width minus 4 and minus the scroll-bar width
                            // when the footer flag is set; for example, 240 - 6 - 4 = 230. Widgets
                            // with scrollY 2097152 are 2 pixels wider.
                            if(w.canCaptureInput()) {
                                newLine = true;
                                tentativeLeft = screen.bounds.left + 2;
                                tentativeTop += lineHeight;
                                if(w.scrollY == 2097152) {
                                    w.setBoundsRect(screen.bounds.left + 2, tentativeTop,
                                            screen.bounds.width - (screen.hasFooter ? ScrollBar.barWidth : 0) - 2, -10000);
                                } else {
                                    w.setBoundsRect(tentativeLeft, tentativeTop,
                                            screen.bounds.width - (screen.hasFooter ? ScrollBar.barWidth : 0) - 4, -10000);
                                }
                            } else if(previous != null) {
                                if(previous.endsLine()) {
                                    newLine = true;
                                    tentativeLeft = screen.bounds.left + 2;
                                    tentativeTop += lineHeight;
                                    w.setBoundsRect(tentativeLeft, tentativeTop,
                                            screen.bounds.width - (screen.hasFooter ? ScrollBar.barWidth : 0) - 4, -10000);
                                } else {
                                    w.highlight = lineHeight;
                                }
                            }
                        }
                        // The measurements below read w.bounds after this call.
                        w.onClick();
                        // Ordinary items: starting a new line first adds the finished line's
                        // height to contentHeight. The first item of a line sets lineHeight, so
                        // with heights 16 then 20 on one line, the line counts as 16.
                        if(!(w instanceof LabelledTextItem) &&
                                (!(w instanceof SelectField) || w.scrollY != 1048576)) {
                            if(newLine) {
                                contentHeight += lineHeight;
                            }
                            if(newLine || lineHeight == 0) {
                                lineHeight = w.bounds.height;
                            }
                            tentativeLeft += w.bounds.width;
                        } else {
                            // Text items and scrollY 1048576 select fields may span several lines
                            // and are measured differently.
                            boolean wrapped;
                            if(w instanceof LabelledTextItem) {
                                wrapped = ((LabelledTextItem)w).isMultiline();
                            } else {
                                wrapped = ((SelectField)w).isWrapped();
                            }
                            if(!wrapped) {
                                tentativeLeft += w.bounds.width;
                                if(newLine) {
                                    contentHeight += lineHeight;
                                }
                                if(newLine || lineHeight == 0) {
                                    lineHeight = w.bounds.height;
                                }
                            } else {
                                // continue after the last line of the wrapped item
                                tentativeLeft = w.padLeft;
                                // The next item continues on the wrapped item's last line. For
                                // example, height 48 with a 16 pixel line adds 32 now, and the
                                // last 16 is counted when this line closes.
                                tentativeTop = w.padTop - MainCanvas.lineHeight;
                                if(newLine) {
                                    contentHeight += lineHeight;
                                }
                                lineHeight = MainCanvas.lineHeight;
                                contentHeight += w.bounds.height - MainCanvas.lineHeight;
                            }
                        }
                        // A scrollY 1048576 select field that ended the previous line is expanded
                        // and clicked again once the next line starts.
                        if(newLine && previous != null &&
                                previous instanceof SelectField &&
                                previous.scrollY == 1048576) {
                            ((SelectField)previous).setExpanded(true);
                            previous.onClick();
                        }
                        previous = w;
                        // The last list entry closes the final line. If that entry is skipped as
                        // selected or removed, this addition does not happen.
                        if(k == items.size() - 1) {
                            contentHeight += lineHeight;
                        }
                    }
                }
            }
        }
        if(host != null) {
            int position = 0;
            // The scroll bar exists only when the screen's footer flag is set. Its content size
            // excludes the header and label part.
            if(screen.hasFooter) {
                int top = (screen.header != null ? screen.header.bounds.height : 0) +
                        ((focused == null) ? 0 : getSpacing());
                ScrollBar bar = new ScrollBar(screen.clip.left, screen.clip.top + top, screen.clip.width,
                        screen.clip.height - top - (screen.hasFooter() ? TreeWidget.buttonHeight : 0),
                        2, contentHeight - top);
                // The previous offset is carried over, but it goes back to 0 when the host's
                // selected index equals ownerId.
                if(scroller != null) {
                    position = scroller.getScrollOffset();
                    if(host.selectedIndex == ownerId) {
                        position = 0;
                        scroller.setThumbPosition(0);
                    }
                    if(position >= 0) {
                        // keep the relative position when only the content size changed
                        if(bar.getViewSize(false) == scroller.getViewSize(false) &&
                                bar.getContentSize() != scroller.getContentSize()) {
                            position = scroller.getOffset() * bar.getViewSize(true) / scroller.getContentSize() + 1;
                        }
                        if(position < 0) {
                            position = 0;
                        }
                    }
                }
                bar.setThumbPosition(position);
                // An offset the new bar rejects as out of range falls back to the top.
                if(!bar.isInRange()) {
                    bar.setThumbPosition(0);
                }
                // The bar is kept only when the content overflows it. Otherwise scroller stays
                // null, and keys and paint treat the panel as unscrolled.
                scroller = null;
                if(contentHeight - top > bar.bounds.height) {
                    scroller = bar;
                }
            }
        }
    }

    /**
     * Uses tree.scrollY as a placement state. 512 is set when the tree has no canvas. 256 is kept
     * for a tree that is the first item of one of its canvas's group panels, and such a tree fills
     * the canvas below the header, minus the label spacing and footer buttons. Any other tree is
     * placed at top, then marked 1024.
     */
    private void layoutChild(TreeWidget tree, int top) {
        if(tree != null) {
            if(tree.canvas == null) {
                tree.scrollY = 512;
            } else if(tree.canvas.canvas == null &&
                    tree.canvas.tree != null &&
                    tree.canvas.tree.groups != null &&
                    tree.scrollY == 256) {
                for(int k=0;k<tree.canvas.tree.groups.size();k++) {
                    MenuPanel panel;
                    Vector children;
                    // Looks up the group panel at k and reads its item list directly, to check
                    // whether this tree is that panel's first item.
                    if((children = (panel = tree.canvas.tree.itemAt(k)) != null ? panel.items : null) != null &&
                            children.size() > 0 &&
                            children.elementAt(0) == tree) {
                        tree.setFrame(tree.canvas.bounds.left,
                                tree.canvas.bounds.top +
                                        (tree.canvas.header != null ? tree.canvas.header.bounds.height : 0),
                                tree.canvas.bounds.width,
                                tree.canvas.bounds.height - getSpacing() -
                                        (host.host.hasFooter() ? TreeWidget.buttonHeight : 0));
                        tree.scrollY = 256;
                        break;
                    }
                }
            }
            if(tree.scrollY != 512 && tree.scrollY != 256) {
                // A tree with its own width keeps its left edge and width and is clipped to them.
                // Otherwise it takes the canvas width, less the scroll bar when the canvas has the
                // footer flag.
                if(tree.bounds.width > 0) {
                    tree.setFrame(tree.bounds.left, top, tree.bounds.width, -10000);
                    tree.setClip(tree.bounds);
                } else {
                    tree.setFrame(tree.canvas.bounds.left, top,
                            tree.canvas.bounds.width - (tree.canvas.hasFooter ? ScrollBar.barWidth : 0), -10000);
                }
                tree.scrollY = 1024;
            }
        }
    }

    /**
     * Handles one frame of input in this order: an open popup takes everything; then the soft
     * keys; then scrolling; then item focus and item ticks. TreeWidget.hasWarned set to true marks
     * the input as handled, and the item ticks and focus moves here run only while it is false.
     */
    public final void processKeys() {
        if(popup != null) {
            // When the popup finishes, its selection is run and the popup is dropped; input stays
            // consumed in either case.
            popup.update();
            if(popup.isFinished()) {
                CommandRunner.run(popup.getSelected());
                popup = null;
            }
            TreeWidget.hasWarned = true;
            return;
        }
        if(!MainCanvas.transitioning) {
            // Key flag 131072 acts on altMenu, or on menu when altMenu is null. If bit 1 of the
            // line's flags is clear, a popup opens (starting at half the screen width in
            // landscape); if it is set, the primary token runs at once. Nothing happens while the
            // spinner shows.
            if(KeyState.isPressed(131072)) {
                ChainBuilder menuLine;
                if((menuLine = altMenu) == null)
                    menuLine = menu;
                if(menuLine != null && menuLine.getPrimaryToken() != null) {
                    if(!MainCanvas.isShowSpinner()) {
                        if((menuLine.getFlags() & 1) == 0) {
                            if(popup == null) {
                                if(MainCanvas.portrait) {
                                    popup = new PopupMenu(menuLine, 0, 0, MainCanvas.screenHeight - TreeWidget.buttonHeight,
                                            new Rect(0, TreeWidget.defaultWidth, MainCanvas.screenWidth,
                                                    MainCanvas.screenHeight - TreeWidget.defaultWidth - TreeWidget.buttonHeight),
                                            2, 0, 0, 0, -1, 1);
                                } else {
                                    popup = new PopupMenu(menuLine, 0, MainCanvas.screenWidth / 2, MainCanvas.screenHeight - TreeWidget.buttonHeight,
                                            new Rect(0, TreeWidget.defaultWidth, MainCanvas.screenWidth,
                                                    MainCanvas.screenHeight - TreeWidget.defaultWidth - TreeWidget.buttonHeight),
                                            2, 0, 0, 0, -1, 1);
                                }
                            }
                        } else {
                            CommandRunner.run(menuLine.getPrimaryToken());
                        }
                    }
                    TreeWidget.hasWarned = true;
                }
            } else if(KeyState.isPressed(262144)) {
                ChainBuilder menuLine;
                if((menuLine = altMenu) == null)
                    menuLine = menu;
                if(menuLine != null) {
                    if(menuLine.getSecondaryToken() != null && !MainCanvas.isShowSpinner()) {
                        if((menuLine.getFlags() & 2) == 0) {
                            if(popup == null) {
                                popup = new PopupMenu(menuLine, 1, bounds.left + bounds.width - 7,
                                        bounds.top + bounds.height, bounds, 2, 0, 0, 0, -1, 2);
                            }
                        } else {
                            CommandRunner.run(menuLine.getSecondaryToken());
                        }
                        TreeWidget.hasWarned = true;
                    }
                    // While the spinner shows, the secondary key cancels it. This ends editing in
                    // a focused edit field and returns the screen showing (this menu's: a page or
                    // the map) to idle, laid out again.
                    if(MainCanvas.isShowSpinner()) {
                        MainCanvas.setShowSpinner(false);
                        Widget current;
                        if((current = CommandRunner.getFocusedWidget()) instanceof ChoiceGroupItem) {
                            ((ChoiceGroupItem)current).setEditing(false);
                        }
                        host.host.refresh();
                        TreeWidget.hasWarned = true;
                    }
                }
            }
        }
        // Key flags 32 and 128, pressed or repeated, scroll the bar. This happens only on a dirty
        // screen, when the host is not nested or has no groups, and when a scroller exists.
        if((!host.isNested() || host.groups.size() <= 0) &&
                host.host.dirty &&
                (KeyState.isPressed(32) || KeyState.isRepeated(32, 5) ||
                        KeyState.isPressed(128) || KeyState.isRepeated(128, 5)) &&
                scroller != null) {
            scroller.handleInput();
        }
        if(items != null) {
            // With no item focused, flags 2 and 4096 enter the list from the top. A nested host
            // calls moveTo and leaves focus mode on success; any other host first tries to scroll
            // and enters only if that fails.
            if(!MainCanvas.transitioning && (cursor < 0 || cursor >= items.size()) && host.host.dirty) {
                if(KeyState.isPressed(2) || KeyState.isRepeated(2, 5) ||
                        KeyState.isPressed(4096) || KeyState.isRepeated(4096, 5)) {
                    if(host.isNested()) {
                        if(moveTo(2, false, null)) {
                            host.setFocusMode(false);
                        }
                    } else if(!host.tryScroll(true, false)) {
                        moveTo(2, false, null);
                    }
                }
                // Flags 1 and 64 enter from the bottom. On paged screens this happens only when
                // there is no canvas and the bar is already scrolled down.
                if(!host.host.isPaged()) {
                    if(KeyState.isPressed(1) || KeyState.isRepeated(1, 5) ||
                            KeyState.isPressed(64) || KeyState.isRepeated(64, 5)) {
                        moveTo(1, false, null);
                    }
                } else if(host.host.canvas == null &&
                        scroller != null &&
                        scroller.getScrollOffset() > 0 &&
                        (KeyState.isPressed(1) || KeyState.isRepeated(1, 5) ||
                                KeyState.isPressed(64) || KeyState.isRepeated(64, 5))) {
                    moveTo(1, false, null);
                }
                // When no key consumed the input, every item ticks and the method ends.
                if(!TreeWidget.hasWarned) {
                    for(int k=0;k<items.size();k++) {
                        ((Widget)items.elementAt(k)).tick();
                    }
                    return;
                }
            } else {
                // With an item focused, items tick before the focus keys are read. Flags 1/64 step
                // back and 2/4096 step forward, using the linear directions 4 and 8.
                if(!TreeWidget.hasWarned) {
                    for(int k=0;k<items.size();k++) {
                        ((Widget)items.elementAt(k)).tick();
                    }
                }
                if(!TreeWidget.hasWarned && !MainCanvas.transitioning && host.host.dirty) {
                    if((KeyState.isPressed(1) || KeyState.isRepeated(1, 5) ||
                            KeyState.isPressed(64) || KeyState.isRepeated(64, 5)) && cursor >= 0) {
                        moveFocus(4, false, null, false);
                    }
                    if((KeyState.isPressed(2) || KeyState.isRepeated(2, 5) ||
                            KeyState.isPressed(4096) || KeyState.isRepeated(4096, 5)) && cursor < items.size()) {
                        moveFocus(8, false, null, false);
                    }
                    // Flags 4/256 and 8/1024 hand focus back to the host panel and refresh it,
                    // unless the screen's dirty2 is set.
                    if((KeyState.isPressed(4) || KeyState.isRepeated(4, 5) ||
                            KeyState.isPressed(256) || KeyState.isRepeated(256, 5)) && !host.host.dirty2) {
                        host.setFocusMode(true);
                        host.refresh();
                    }
                    if(KeyState.isPressed(8) || KeyState.isRepeated(8, 5) ||
                            KeyState.isPressed(1024) || KeyState.isRepeated(1024, 5)) {
                        if(!host.host.dirty2) {
                            host.setFocusMode(true);
                            host.refresh();
                        }
                        items.size();
                    }
                }
            }
        }
    }

    /**
     * Moves cursor to the next focusable item that accepts handleTouch. Directions 1 and 4 step
     * back, 2 and 8 step forward. Directions 1 and 2 are row-aware: they skip the rest of the
     * current row and pick the item on the next row nearest the previous focus. With keepFocus,
     * the caller's rectangle and up flag replace those taken from lastSelected. On failure, cursor
     * returns to its old value and the screen scrolls or bubbles the input.
     */
    private boolean moveFocus(int dir, boolean up,
            Rect reference, boolean keepFocus) {
        if(items != null) {
            int step = 0;
            int oldCursor = cursor;
            if(dir == 1 || dir == 4) {
                step = -1;
            } else if(dir == 2 || dir == 8) {
                step = 1;
            }
            cursor += step;
            boolean keepHighlight = false;
            Rect knownFocus = null;
            boolean changed = false;
            Rect rect_firstFocus = null;
            int bestFocus = -1, lastFocus = -1;
            if(keepFocus == false) {
                // The reference rectangle is the last selected item's bounds, used only for
                // row-aware moves; keepHighlight comes from whether that item is in its clip.
                if(lastSelected >= 0 &&
                        lastSelected < items.size()) {
                    if(dir == 1 || dir == 2) {
                        knownFocus = ((Widget)items.elementAt(lastSelected)).getBounds(dir);
                    }
                    keepHighlight = ((Widget)items.elementAt(lastSelected)).isInClip();
                }
            }
            if(keepFocus) {
                keepHighlight = up;
                knownFocus = reference;
            }
            do {
                boolean abort = false;
                if(cursor >= 0 && cursor < items.size()) {
                    Widget w = (Widget)items.elementAt(cursor);
                    Rect r;
                    // Bounds are first read with the opposite reference, then re-read with dir
                    // when that result shares a row with the reference or with the new row's first
                    // item.
                    if(dir == 1)
                        r = w.getBounds(2);
                    else
                        r = w.getBounds(1);
                    if(changed == false &&
                            knownFocus != null) {
                        if(sameRow(r, knownFocus, MainCanvas.lineHeight))
                            r = w.getBounds(dir);
                    } else if(changed != false &&
                            rect_firstFocus != null &&
                            !sameRow(r, rect_firstFocus, MainCanvas.lineHeight)) {
                        Rect newrect;
                        if(sameRow(newrect = w.getBounds(dir), rect_firstFocus, MainCanvas.lineHeight))
                            r = newrect;
                    }
                    if(knownFocus != null &&
                            (dir == 1 || dir == 2)) {
                        // Before a new row is found, items still on the previous focus's row are
                        // skipped.
                        if(changed == false &&
                                sameRow(r, knownFocus, MainCanvas.lineHeight)) {
                            // still on the row of the previous focus
                            abort = true;
                        } else if(changed == false) {
                            // The first focusable item on a new row starts the candidate range.
                            // Scanning continues along the row unless this item already contains
                            // the reference's center x or sits at the list end in the move
                            // direction.
                            if(w.isFocused()) {
                                bestFocus = lastFocus = cursor;
                                rect_firstFocus = r;
                                changed = true;
                                if(!containsCenterX(r, knownFocus) &&
                                        (cursor != 0 || dir != 1) &&
                                        (cursor != items.size() - 1 || dir != 2))
                                    abort = true;
                            }
                        } else if(rect_firstFocus != null) {
                            // Later items on the same row extend the range; scanning stops at one
                            // containing the center x, at a non-focusable item, or when the row is
                            // left.
                            boolean leftRow = false;
                            if(w.isFocused()) {
                                if(!sameRow(r, rect_firstFocus, MainCanvas.lineHeight)) {
                                    abort = true;
                                    leftRow = true;
                                } else {
                                    lastFocus = cursor;
                                    if(!containsCenterX(r, knownFocus)) {
                                        abort = true;
                                    }
                                }
                            } else abort = true;
                            // the new row is complete: pick the item closest to the previous focus
                            if(abort &&
                                    (cursor == 0 && dir == 1 ||
                                            cursor == items.size() - 1 && dir == 2 ||
                                            leftRow)) {
                                // Walks from bestFocus toward lastFocus and measures the gap from
                                // the reference's center x to each candidate's nearest edge,
                                // keeping the smallest. For example, with center 100, a candidate
                                // starting at 120 (gap 20) loses to one ending at 90 (gap 10).
                                // Equal gaps keep the earlier candidate.
                                if(lastFocus != bestFocus) {
                                    int smallestDelta = 10000;
                                    int closest = -1;
                                    int index = -1;
                                    while(true) {
                                        if(index == -1)
                                            index = bestFocus;
                                        else if(bestFocus < lastFocus ?
                                                ++index > lastFocus :
                                                --index < lastFocus) {
                                            cursor = closest;
                                            w = (Widget)items.elementAt(cursor);
                                            break;
                                        }
                                        Widget candidate;
                                        if((candidate = (Widget)items.elementAt(index)).isFocused()) {
                                            Rect r2;
                                            if(index == bestFocus) {
                                                r2 = rect_firstFocus;
                                            } else {
                                                if(dir == 1)
                                                    r2 = candidate.getBounds(2);
                                                else
                                                    r2 = candidate.getBounds(1);
                                                if(!sameRow(rect_firstFocus, r2, MainCanvas.lineHeight)) {
                                                    r2 = candidate.getBounds(dir);
                                                }
                                            }
                                            int rectDelta = smallestDelta;
                                            if(knownFocus != null) {
                                                int center = knownFocus.left + (knownFocus.width >> 1);
                                                if(center < r2.left &&
                                                        center >= r2.left - smallestDelta) {
                                                    rectDelta = r2.left - center;
                                                } else if(center > r2.left + r2.width &&
                                                        center <= r2.left + r2.width + smallestDelta) {
                                                    rectDelta = center - (r2.left + r2.width);
                                                }
                                            }
                                            if(rectDelta != smallestDelta) {
                                                smallestDelta = rectDelta;
                                                closest = index;
                                            }
                                        }
                                    }
                                } else {
                                    // A row with a single focusable candidate takes it directly.
                                    cursor = bestFocus;
                                    w = (Widget)items.elementAt(cursor);
                                }
                                // Clearing abort lets the chosen item go on to handleTouch below.
                                abort = false;
                            }
                        }
                    }
                    if(abort == false &&
                            w.isFocused()) {
                        // On acceptance, the previously selected item is marked inactive (unless
                        // keepFocus) and the new index becomes lastSelected.
                        if(w.handleTouch(dir, keepHighlight, knownFocus)) {
                            TreeWidget.hasWarned = true;
                            if(keepFocus == false) {
                                if(lastSelected >= 0 &&
                                        lastSelected < items.size()) {
                                    ((Widget)items.elementAt(lastSelected)).setDirty(false);
                                }
                            }
                            lastSelected = cursor;
                            return true;
                        }
                        cursor = oldCursor;
                        if(scroller != null) {
                            if(keepHighlight == false) {
                                // The chained assignment stores the screen's moveFocus result in
                                // both TreeWidget.hasWarned and MainCanvas.pendingSave.
                                TreeWidget.hasWarned = MainCanvas.pendingSave = host.host.moveFocus(false, false);
                            }
                            scroller.handleInput();
                        } else
                            host.host.bubbleInput(host.host.index, keepHighlight);
                        return false;
                    }
                }
                // The cursor steps only while it is in range, so one step from an end leaves it at
                // -1 or items.size().
                if(cursor >= 0 && cursor < items.size())
                    cursor += step;
                // Running off the top scrolls the bar up if it is scrolled. At the top (or with no
                // bar), on a screen with firstRun set, the host is asked to move focus out of this
                // panel.
                if(cursor < 0) {
                    if(scroller != null && scroller.getScrollOffset() > 0) {
                        if(keepHighlight == false) {
                            TreeWidget.hasWarned = MainCanvas.pendingSave = host.host.moveFocus(false, false);
                        }
                        scroller.handleInput();
                    }
                    if((scroller != null &&
                            scroller.getScrollOffset() == 0 ||
                            scroller == null) &&
                            host.host.firstRun) {
                        if(host.tryScroll(true, keepHighlight)) {
                            TreeWidget.hasWarned = true;
                            if(keepFocus == false) {
                                if(lastSelected >= 0 &&
                                        lastSelected < items.size()) {
                                    ((Widget)items.elementAt(lastSelected)).setDirty(false);
                                }
                            }
                            lastSelected = cursor;
                            return true;
                        }
                        cursor = oldCursor;
                        if(scroller != null) {
                            if(keepHighlight == false) {
                                TreeWidget.hasWarned = MainCanvas.pendingSave = host.host.moveFocus(false, false);
                            }
                            scroller.handleInput();
                        } else
                            host.host.bubbleInput(host.host.index, keepHighlight);
                        return false;
                    }
                    cursor = oldCursor;
                    return false;
                }
            } while(cursor < items.size());
            // Reached when the walk runs past the last item. The cursor is restored and the bar is
            // scrolled, passing true as the second moveFocus argument.
            if(host.host.dirty2) {
                cursor -= lastSelected;
                host.host.invalidate();
                host.host.setDirty(false);
            }
            cursor = oldCursor;
            if(scroller != null) {
                if(keepHighlight == false) {
                    TreeWidget.hasWarned = MainCanvas.pendingSave = host.host.moveFocus(false, true);
                }
                scroller.handleInput();
            }
            return false;
        }
        return false;
    }

    /**
     * Rectangles share a row when their tops or bottoms match, or when both are at most one line
     * high and their centers differ by at most half a line. For example, with a 16 pixel line,
     * tops 10 and 14 with height 12 have centers 16 and 20, which are 4 apart, so they share a
     * row.
     */
    private static boolean sameRow(Rect a, Rect b, int lineHeight) {
        if(a.top == b.top ||
                a.top + a.height == b.top + b.height) {
            return true;
        } else if(a.height <= lineHeight && b.height <= lineHeight) {
            if(Math.abs(a.top + (a.height >> 1) - (b.top + (b.height >> 1))) <= (lineHeight >> 1)) {
                return true;
            }
            return false;
        } else return false;
    }

    /**
     * A null reference counts as contained, so without a reference nothing aborts on this check.
     * For example, a at left 50 and width 40 contains a center of 70.
     */
    private static boolean containsCenterX(Rect a, Rect b) {
        if(b != null) {
            // the horizontal center of b lies within a
            return b.left + (b.width >> 1) >=
                    a.left &&
                    b.left + (b.width >> 1) <=
                            a.left + a.width;
        }
        return true;
    }

    /**
     * Sets the initial focus on canvas screens, draws the panel background, the items and the soft
     * keys, then the head deferred image, and finally hands any open popup to MainCanvas.
     */
    public final void paint(GraphicsHandle g, int x, int y) {
        TreeWidget screen;
        if((screen = host.host).canvas == null) {
            // Clearing the flag lets the footer soft keys draw again on a later paint.
            softKeysDrawn = false;
        } else {
            // Runs only while nothing has ever been selected, so the first focusable item is
            // chosen once.
            if(lastSelected == -1 &&
                    cursor == -1 &&
                    items != null &&
                    items.size() > 0) {
                // focus the first focusable item
                for(int j=0;j<items.size();j++) {
                    Widget v;
                    if((v = (Widget)items.elementAt(j)).isFocused()) {
                        v.dirty = true;
                        lastSelected = j;
                        cursor = j;
                        // the tree takes the focus by its selected panel's item (as onClick asks)
                        screen.setFocused(v.isActive());
                        break;
                    }
                }
            }
        }
        if(screen.isOnScreen() &&
                bounds.width > 0) {
            // The background extends 3 pixels left, right and below; bounds at left 10 and width
            // 100 give a panel from 7 that is 106 wide.
            Rect shadowRect = new Rect(bounds.left - 3, bounds.top,
                    bounds.width + 6, bounds.height + 3);
            WidgetPainter.drawPanel(g, shadowRect, true, ColorTable.colors[9][0],
                    true, ColorTable.colors[9][1], true, true,
                    0, shadowRect);
        }
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                // With a scroll bar, the scroll offset is passed as the second argument in place
                // of x.
                if(scroller != null) {
                    ((Widget)items.elementAt(k)).paint(g, scroller.getScrollOffset(), y);
                } else {
                    ((Widget)items.elementAt(k)).paint(g, x, y);
                }
            }
        }
        // Used when neither the screen nor its canvas has a footer. Both labels are drawn into the
        // same full-width strip, told apart by the values 33 and 34.
        if(!screen.hasFooter() &&
                (screen.canvas == null || !screen.canvas.hasFooter())) {
            // soft key bar at the bottom of the display
            (rightKeyBounds = new Rect()).set(2, MainCanvas.screenHeight - TreeWidget.buttonHeight,
                    MainCanvas.screenWidth - 4, TreeWidget.buttonHeight + 2);
            ChainBuilder menuLine;
            if((menuLine = altMenu) == null)
                menuLine = menu;
            if(menuLine != null &&
                    menuLine.getPrimaryToken() != null ||
                    MainCanvas.transitioning) {
                // While transitioning, translated texts replace the tokens, so a null menu line is
                // not read in that state.
                if((leftKeyWidth = MainCanvas.primaryCanvas.stringWidth(MainCanvas.transitioning ?
                        TextUtils.translate("|:menu_ok") :
                        menuLine.getPrimaryToken().description)) < MainCanvas.screenWidth / 3)
                    leftKeyWidth = MainCanvas.screenWidth / 3;
                if(!MainCanvas.isShowSpinner()) {
                    if(MainCanvas.portrait) {
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                MainCanvas.transitioning ?
                                        TextUtils.translate("|:menu_ok") :
                                        menuLine.getPrimaryToken().description,
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 33, false, 0, false, 0,
                                true, rightKeyBounds);
                    } else {
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                MainCanvas.transitioning ?
                                        TextUtils.translate("|:menu_ok") :
                                        menuLine.getPrimaryToken().description,
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                true, rightKeyBounds);
                    }
                }
            }
            if(menuLine != null &&
                    menuLine.getSecondaryToken() != null ||
                    MainCanvas.transitioning) {
                rightKeyWidth = MainCanvas.primaryCanvas.stringWidth(MainCanvas.transitioning ?
                        TextUtils.translate("|:menu_cancel") :
                        menuLine.getSecondaryToken().description);
                if(!MainCanvas.isShowSpinner()) {
                    if(MainCanvas.portrait) {
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                MainCanvas.transitioning ?
                                        TextUtils.translate("|:menu_cancel") :
                                        menuLine.getSecondaryToken().description,
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                true, rightKeyBounds);
                    } else {
                        // In landscape, the secondary label is drawn with the strip's top moved to
                        // 0, then the top is restored to the bottom of the display.
                        rightKeyBounds.top = 0;
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                MainCanvas.transitioning ?
                                        TextUtils.translate("|:menu_cancel") :
                                        menuLine.getSecondaryToken().description,
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                true, rightKeyBounds);
                        rightKeyBounds.top = MainCanvas.screenHeight - TreeWidget.buttonHeight;
                    }
                } else {
                    // While the spinner shows, the secondary position reads the cancel text
                    // instead of the token description.
                    rightKeyWidth = MainCanvas.primaryCanvas.stringWidth(TextUtils.translate("|:menu_cancel"));
                    if(MainCanvas.portrait) {
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                TextUtils.translate("|:menu_cancel"),
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                true, rightKeyBounds);
                    } else {
                        rightKeyBounds.top = 0;
                        WidgetPainter.drawTextAligned(g, rightKeyBounds,
                                TextUtils.translate("|:menu_cancel"),
                                ColorTable.colors[1][4],
                                MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                true, rightKeyBounds);
                        rightKeyBounds.top = MainCanvas.screenHeight - TreeWidget.buttonHeight;
                    }
                }
            }
            // Only one of the two static strips is valid at a time; here it is rightKeyBounds.
            leftKeyBounds = null;
        } else if(softKeysDrawn == false) {
            // soft key bar inside the screen's footer
            if(screen.canvas != null) {
                // Measured against the canvas when the screen has one. The strip is the bottom
                // buttonHeight of its clip, plus 2 pixels.
                screen = screen.canvas;
            }
            (leftKeyBounds = new Rect()).setFrom(screen.clip);
            leftKeyBounds.top = screen.clip.top +
                    screen.clip.height -
                    TreeWidget.buttonHeight;
            leftKeyBounds.height = TreeWidget.buttonHeight + 2;
            WidgetPainter.drawShadedBevel(g, ColorTable.colors[1][0],
                    ColorTable.colors[1][1],
                    leftKeyBounds, false, false, false,
                    ColorTable.colors[1][2], true, screen.clip);
            WidgetPainter.drawRectOutline(g,
                    leftKeyBounds.left, leftKeyBounds.top,
                    leftKeyBounds.left + leftKeyBounds.width, leftKeyBounds.top,
                    6513507,
                    true, leftKeyBounds);
            // Labels are inset by 2 pixels on each side, and the strip is restored to full width
            // after drawing.
            leftKeyBounds.left += 2;
            leftKeyBounds.width -= 4;
            ChainBuilder menuLine;
            if((menuLine = altMenu) == null)
                menuLine = menu;
            // Labels are handled only while the screen reports that it is not laid out.
            // softKeysDrawn is set once a label is measured, even if showsSoftKeys stops the
            // drawing.
            if(screen.getLaidOut() == false) {
                if(menuLine != null &&
                        menuLine.getPrimaryToken() != null ||
                        MainCanvas.transitioning) {
                    leftKeyWidth = MainCanvas.primaryCanvas.stringWidth(MainCanvas.transitioning ?
                            TextUtils.translate("|:menu_ok") :
                            menuLine.getPrimaryToken().description+"");
                    if(leftKeyWidth < MainCanvas.screenWidth / 3)
                        leftKeyWidth = MainCanvas.screenWidth / 3;
                    if(screen.showsSoftKeys() &&
                            MainCanvas.isShowSpinner() == false) {
                        if(MainCanvas.portrait) {
                            WidgetPainter.drawTextAligned(g,
                                    leftKeyBounds,
                                    MainCanvas.transitioning ?
                                            TextUtils.translate("|:menu_ok") :
                                            menuLine.getPrimaryToken().description,
                                    ColorTable.colors[1][3],
                                    MainCanvas.primaryBuffer, 33, false, 0, false, 0,
                                    true, screen.clip);
                        } else {
                            WidgetPainter.drawTextAligned(g,
                                    leftKeyBounds,
                                    MainCanvas.transitioning ?
                                            TextUtils.translate("|:menu_ok") :
                                            menuLine.getPrimaryToken().description,
                                    ColorTable.colors[1][3],
                                    MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                    true, screen.clip);
                        }
                    }
                    softKeysDrawn = true;
                }
                if(menuLine != null &&
                        menuLine.getSecondaryToken() != null ||
                        MainCanvas.transitioning) {
                    rightKeyWidth = MainCanvas.primaryCanvas.stringWidth(MainCanvas.transitioning ?
                            TextUtils.translate("|:menu_cancel") :
                            menuLine.getSecondaryToken().description+"");
                    if(screen.showsSoftKeys()) {
                        if(MainCanvas.isShowSpinner() == false) {
                            if(MainCanvas.portrait) {
                                WidgetPainter.drawTextAligned(g,
                                        leftKeyBounds,
                                        MainCanvas.transitioning ?
                                                TextUtils.translate("|:menu_cancel") :
                                                menuLine.getSecondaryToken().description,
                                        ColorTable.colors[1][3],
                                        MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                        true, screen.clip);
                            } else {
                                leftKeyBounds.top = 0;
                                WidgetPainter.drawTextAligned(g,
                                        leftKeyBounds,
                                        MainCanvas.transitioning ?
                                                TextUtils.translate("|:menu_cancel") :
                                                menuLine.getSecondaryToken().description,
                                        ColorTable.colors[1][3],
                                        MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                        true, screen.clip);
                                // Restores the strip's top after the landscape secondary label is
                                // drawn at the top.
                                leftKeyBounds.top = screen.clip.top +
                                        screen.clip.height - TreeWidget.buttonHeight;
                            }
                        } else {
                            rightKeyWidth = MainCanvas.primaryCanvas.stringWidth(TextUtils.translate("|:menu_cancel"));
                            if(MainCanvas.portrait) {
                                WidgetPainter.drawTextAligned(g,
                                        leftKeyBounds, TextUtils.translate("|:menu_cancel"),
                                        ColorTable.colors[1][3],
                                        MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                        true, screen.clip);
                            } else {
                                leftKeyBounds.top = 0;
                                WidgetPainter.drawTextAligned(g,
                                        leftKeyBounds, TextUtils.translate("|:menu_cancel"),
                                        ColorTable.colors[1][3],
                                        MainCanvas.primaryBuffer, 34, false, 0, false, 0,
                                        true, screen.clip);
                                leftKeyBounds.top = screen.clip.top +
                                        screen.clip.height - TreeWidget.buttonHeight;
                            }
                        }
                    }
                    softKeysDrawn = true;
                }
            }
            leftKeyBounds.left -= 2;
            leftKeyBounds.width += 4;
        }
        // Only the head image is drawn. Once its loaded size reaches 0 it is removed, and the next
        // one is drawn on a later paint.
        if(deferred != null &&
                deferred.size() > 0) {
            ImageItem p;
            if((p = (ImageItem)deferred.elementAt(0)).getLoadedSize() == 0) {
                deferred.removeElementAt(0);
            } else {
                p.paint(g, 0, y);
            }
        }
        if(popup != null) {
            // Handed over on every paint while the popup stays open.
            MainCanvas.setPendingDialog(popup);
        }
    }

    // The names ItemListPanel uses for the members below.

    public final void updateState() {
        // Forwards to markDirty, which only increments dirtyCount.
        markDirty();
    }

    public final void processInput() {
        processKeys();
    }

    /**
     * Paints with the second argument as x and the third as y.
     */
    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {
        paint(g, offsetY, offsetX);
    }

    public final boolean isFocusedScrollable() {
        // Returns whether the focused item is in its clip.
        return isFocusedChecked();
    }

    /**
     * Whether this panel's options popup (it opens upward from the soft keys) is showing: Refresh
     * (1020) rebuilds the page only once it has closed. (A primary menu line, hasSubmenu, is on
     * every page with a menu, so it cannot be what blocks the refresh.)
     */
    public final boolean isOpenUpward() {
        return popup != null;
    }

    /**
     * Sets the index of the label and of every item.
     */
    public final void setGroupIndex(int anchor) {
        setAnchor(anchor);
    }

    public final boolean updateItem(Widget w) {
        // True when w is the last item, or when the list is empty or null.
        return isLastItem(w);
    }

    public final LabelItem getSelectedItem() {
        return focused;
    }

    public final ScrollBar getScroller() {
        return scroller;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    /**
     * A label alone counts as focusable, even with no items.
     */
    public final boolean hasFocusable() {
        if(focused != null) return true;
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                if(((Widget)items.elementAt(k)).isFocused()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With doPaint false, the screen also moves focus and the flags are updated before the bar
     * scrolls.
     */
    public final boolean scrollIfOverflow(boolean doPaint) {
        if(scroller != null) {
            if(doPaint == false) {
                TreeWidget.hasWarned = MainCanvas.pendingSave = host.host.moveFocus(false, true);
            }
            scroller.handleInput();
            return true;
        }
        return false;
    }

    /**
     * The flag is forwarded to the bar's setLocked; the result tells whether a bar exists.
     */
    public final boolean setScrollPosition(boolean pos) {
        if(scroller != null) {
            scroller.setLocked(pos);
            return true;
        }
        return false;
    }

    /**
     * Every item is marked inactive. The selection indices are reset only on a screen with dirty2.
     */
    public final void deactivateAll() {
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                (w = (Widget)items.elementAt(k)).setDirty(false);
            }
            if(host.host.dirty2) {
                cursor = -1;
                lastSelected = -1;
            }
        }
    }

    /**
     * Applies only to a focusable item under the cursor.
     */
    public final void setFocusedActive(boolean active) {
        Widget w;
        if(items != null && cursor >= 0 && cursor < items.size() &&
                (w = (Widget)items.elementAt(cursor)).isFocused()) {
            w.setDirty(active);
        }
    }

    /**
     * Places the cursor just outside the list so the first step lands on an end item. For example,
     * with 5 items, dir 1 sets 5 and the first step lands on 4. A non-null r switches moveFocus to
     * keepFocus mode, with active used as its up flag.
     */
    public final boolean moveTo(int dir, boolean active, Rect r) {
        if(items != null) {
            if(dir == 1) {
                cursor = items.size();
            } else if(dir == 2) {
                cursor = -1;
            }
            return moveFocus(dir, active, r, r != null);
        }
        return false;
    }

    public final boolean isFocusedActive() {
        if(items != null && cursor >= 0 && cursor < items.size()) {
            return ((Widget)items.elementAt(cursor)).isActive();
        }
        return false;
    }

    public final boolean isFocusedChecked() {
        if(items != null && cursor >= 0 && cursor < items.size()) {
            return ((Widget)items.elementAt(cursor)).isInClip();
        }
        return false;
    }

    /**
     * The first item whose isHit accepts the flag gets that flag as its mark. The cursor moves
     * there only when active is true.
     */
    public final boolean selectMatching(boolean active) {
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                if((w = (Widget)items.elementAt(k)).isHit(active)) {
                    w.dirty = active;
                    if(active) {
                        cursor = k;
                        lastSelected = cursor;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to the screen bounds when no item is focused.
     */
    public final Rect getBounds(int reference) {
        if(items != null && cursor >= 0 && cursor < items.size()) {
            return ((Widget)items.elementAt(cursor)).getBounds(reference);
        }
        return host.host.bounds;
    }

    public final PopupMenu getPopup() {
        return popup;
    }

    public final Widget getFocusedChild() {
        if(items != null && cursor >= 0 && cursor < items.size()) {
            return ((Widget)items.elementAt(cursor)).self();
        }
        return null;
    }

    /**
     * Removes the focused item and the one before it, decrementing the cursor each time, then
     * steps focus back. Each removal needs cursor >= 1, so with cursor 1 the second check fails
     * and false is returned with one item already removed.
     */
    public final boolean removeNeighbors() {
        if(items != null) {
            for(int k=0;k<2;k++) {
                if(cursor <= 0 || cursor >= items.size()) {
                    return false;
                }
                items.removeElementAt(cursor--);
            }
            moveFocus(4, false, null, false);
            return true;
        }
        return false;
    }

    public final boolean isFocusedMarked() {
        if(items != null && cursor >= 0 && cursor < items.size()) {
            // Reads the focused item's mark field directly.
            return ((Widget)items.elementAt(cursor)).dirty;
        }
        return false;
    }

    /**
     * True with a primary menu line, or when any nested TreeWidget reports isBlocked; altMenu
     * alone does not count.
     */
    public final boolean hasSubmenu() {
        if(menu == null) {
            if(items != null) {
                for(int k=0;k<items.size();k++) {
                    if(items.elementAt(k) instanceof TreeWidget &&
                            ((TreeWidget)items.elementAt(k)).isBlocked()) {
                        return true;
                    }
                }
            }
            return false;
        } else return true;
    }

    public final void clearMenu() {
        // Only the primary line is cleared; altMenu and menus stay.
        menu = null;
    }

    /** The same as clearMenu. */
    public final void clear() {
        clearMenu();
    }

    /**
     * Returns the first line whose tertiary token's state equals type, or null.
     */
    public final ChainBuilder findMenuByType(int type) {
        if(menus != null) {
            for(int k=0;k<menus.size();k++) {
                ChainBuilder line;
                if((line = (ChainBuilder)menus.elementAt(k)).getTertiaryToken().getState() == type)
                    return line;
            }
        }
        return null;
    }

    /**
     * A leading TreeWidget with the footer flag takes the default focus first. Otherwise the first
     * focusable item whose isHit accepts the flag gets it. The cursor moves only when active is
     * true.
     */
    public final boolean selectDefault(boolean active) {
        if(items != null && items.size() > 0) {
            TreeWidget tree;
            if(items.elementAt(0) instanceof TreeWidget &&
                    (tree = (TreeWidget)items.elementAt(0)).hasFooter &&
                    tree.moveFocus(active, false)) {
                if(active) {
                    cursor = 0;
                    lastSelected = 0;
                }
                return true;
            }
            for(int k=0;k<items.size();k++) {
                Widget w;
                if((w = (Widget)items.elementAt(k)).isFocused() && w.isHit(active)) {
                    w.dirty = active;
                    if(active) {
                        cursor = k;
                        lastSelected = cursor;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The array grows by exactly one per call, copying the old entries. Duplicates are kept.
     */
    public final void addId(int id) {
        if(ids == null) {
            ids = new int[1];
            ids[0] = id;
            return;
        }
        int[] m = new int[ids.length + 1];
        for(int k=0;k<ids.length;k++) {
            m[k] = ids[k];
        }
        m[m.length-1] = id;
        ids = m;
    }

    // a negative entry marks an id that was already consumed
    public final boolean consumeId(int id, boolean remove) {
        // Entries are matched by absolute value, and the first match decides. For example, with
        // ids {4, 7}, consumeId(7, true) returns true and leaves {4, -7}; a second call returns
        // false.
        if(ids != null) {
            for(int k=0;k<ids.length;k++) {
                if(Math.abs(ids[k]) == id) {
                    if(ids[k] < 0) {
                        return false;
                    }
                    if(remove) {
                        ids[k] = -Math.abs(ids[k]);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final void markDirty() {
        // Counts calls only; there is no reset here.
        dirtyCount++;
    }

    /**
     * Checks each item's label in order. The search ends at the first TreeWidget, returning its
     * findChild result (scoped to the screen's layer) even when that is null.
     */
    public final Widget findItemByName(String name) {
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                if((w = (Widget)items.elementAt(k)).matchesLabel(name)) {
                    return w;
                }
                if(w instanceof TreeWidget) {
                    return ((TreeWidget)w).findChild(name, host.host.layer);
                }
            }
        }
        return null;
    }

    /**
     * Same order as findItemByName, but the first TreeWidget is searched with findChildByName.
     */
    public final Widget findItemByLabel(String label) {
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                if((w = (Widget)items.elementAt(k)).matchesLabel(label)) {
                    return w;
                }
                if(w instanceof TreeWidget) {
                    return ((TreeWidget)w).findChildByName(label);
                }
            }
        }
        return null;
    }

    /**
     * Gives the label and every item the same index, which becomes the high part of ids packed as
     * index << 8 | layer.
     */
    public final void setAnchor(int anchor) {
        if(focused != null) {
            focused.index = anchor;
        }
        if(items != null) {
            for(int k=0;k<items.size();k++) {
                Widget w;
                (w = (Widget)items.elementAt(k)).index = anchor;
            }
        }
    }

    /**
     * An empty or null list counts as a match, so the caller treats any widget as last.
     */
    public final boolean isLastItem(Widget w) {
        if(items != null &&
                items.size() > 0) {
            if(items.lastElement() == w)
                return true;
            return false;
        } else return true;
    }

    /**
     * If the second item is a FeedLoader, only the first item and that loader are kept. If instead
     * the first item is one, only it is kept. Either way the loader is marked not started and the
     * selection is cleared.
     */
    public final boolean arrangeHeader() {
        if(items != null &&
                items.size() > 0) {
            Widget b1 = items.size() > 1 ? (Widget)items.elementAt(1) : null;
            Widget b2 = (Widget)items.elementAt(0);
            if(b1 instanceof FeedLoader) {
                FeedLoader old = (FeedLoader)b1;
                while(items.size() > 0)
                    items.removeAllElements();
                old.setStarted(false);
                items.addElement(b2);
                items.addElement(old);
                lastSelected = -1;
                cursor = -1;
                return true;
            } else if(b2 instanceof FeedLoader) {
                FeedLoader old = (FeedLoader)b2;
                while(items.size() > 0)
                    items.removeAllElements();
                old.setStarted(false);
                items.addElement(old);
                lastSelected = -1;
                cursor = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the list is null or empty.
     */
    public final Widget getFirstItem() {
        if(items != null && items.size() > 0) {
            return (Widget)items.elementAt(0);
        }
        return null;
    }

    /**
     * Returns the layer of the label, else that of the first item, else -1.
     */
    public final int getSelectedId() {
        if(focused != null) {
            return focused.layer;
        }
        Widget w;
        if((w = getFirstItem()) != null) {
            return w.layer;
        }
        return -1;
    }
}
