/*
 * Lays out and draws a text label with an optional leading icon as a run of pieces that can wrap
 * across rows, and turns key presses on it into a popup animation or an action. onClick computes
 * the pieces into lines, each an ItemLayout with its own rectangle, along with the item's bounds
 * and the pad position where following content continues. layout then paints those pieces shifted
 * by the pan offsets, and isHit and getBounds read the same list. markDirty switches to a
 * single-row mode in which the whole description fills the bounds instead.
 */
package unnamed;

import java.util.Vector;

public final class LabelledTextItem extends Widget {
    private Vector lines = new Vector();
    private int	width = 0;
    private int	height = 0;
    private boolean overflow = false;
    private boolean rebalance = false;
    private boolean pendingSubmit = false;
    private int animationTick;
    private int frameCounter;
    
    /**
     * The argument is ignored; any call turns on the single-row mode used by onClick and layout,
     * and nothing here turns it off.
     */
    public void markDirty(boolean b) {
        rebalance = true;
    }
    
    /**
     * touchHandler is built from placeholder after the optional replacement, and every text
     * measurement and wrap below goes through it; a non-null isLeaf, kept in extra, enables the
     * style flag and focus.
     */
    public LabelledTextItem(String label, Object image, String desc, String isLeaf, String type, Object data) {
        this.label = label;
        this.userData = image;
        this.description = desc;
        this.extra = isLeaf;
        this.scrollY = 3;
        if (data != null) {
            this.placeholder = data;
        }
        this.touchHandler = new NativeHandle(this.placeholder);
        this.setStyle(this.scrollY, isLeaf != null);
        this.setFocused(isLeaf != null);
    }
    
    /**
     * onClick stores the canvas's left edge in width and its usable span in height, so width + 2
     * is the left margin of a wrapped row and width + height - 2 is the right limit.
     */
    public void setSize(final int w, final int h) {
        this.width = w;
        this.height = h;
    }
    
    public void onClick() {
        // In single-row mode the item takes the canvas's horizontal extent and one header row of
        // height, and no pieces are rebuilt.
        if (this.rebalance) {
            if (this.canvas != null) {
                this.bounds.left = this.canvas.bounds.left;
                this.bounds.width = this.canvas.bounds.width;
            }
            this.bounds.height = MainCanvas.headerHeight;
            return;
        }
        this.bounds.height = 0;
        if (this.canvas != null) {
            // The usable span is the canvas width less getStatus(); without a canvas the previous
            // width and height are kept.
            this.setSize(this.canvas.bounds.left, this.canvas.bounds.width - this.getStatus());
        }
        // A highlight taller than a header row pushes the item down and grows it by the excess,
        // e.g. highlight 30 with headerHeight 20 adds 10 to both top and height.
        if (this.highlight > MainCanvas.headerHeight) {
            this.bounds.top += this.highlight - MainCanvas.headerHeight;
            this.bounds.height += this.highlight - MainCanvas.headerHeight;
        }
        int anchorX = this.bounds.left;
        int panPy = this.bounds.top;
        if (this.lines != null) {
            this.lines.removeAllElements();
        }
        if (this.userData != null) {
            // wrap the icon to the next row when it does not fit
            if (anchorX + MainCanvas.headerHeight > this.width + this.height - 2) {
                anchorX = this.width + 2;
                panPy += MainCanvas.headerHeight;
                this.bounds.height += MainCanvas.headerHeight;
                this.overflow = true;
            }
            this.lines.addElement(new ItemLayout(this, this.userData, (String)null, anchorX, panPy, MainCanvas.headerHeight, MainCanvas.headerHeight));
            anchorX += MainCanvas.headerHeight;
        }
        if (this.description != null) {
            Vector wrapText;
            // Text is wrapped to the room left after the icon; two or more rows mark the item as
            // overflowing.
            if ((wrapText = TextUtils.wrapText(this.description, this.touchHandler, this.height - 4, this.width + this.height - 2 - anchorX)).size() >= 2) {
                this.overflow = true;
            }
            for (int i = 0; i < wrapText.size(); ++i) {
                final String wrappedLine = (String)wrapText.elementAt(i);
                this.lines.addElement(new ItemLayout(this, wrappedLine, anchorX, panPy, this.touchHandler.findIndex(wrappedLine), MainCanvas.headerHeight));
                // After the last row the x position moves to the end of its text so following
                // content can continue on that row; earlier rows drop one header row and restart
                // at the left margin.
                if (i == wrapText.size() - 1) {
                    anchorX += this.touchHandler.findIndex(wrappedLine);
                }
                else {
                    panPy += MainCanvas.headerHeight;
                    anchorX = this.width + 2;
                }
                // Every wrapped row, the first included, adds one header row, so a one-row text
                // adds exactly headerHeight.
                this.bounds.height += MainCanvas.headerHeight;
            }
        }
        // padLeft and padTop give where the next content starts: just after the last piece, and
        // one header row below the top of its row.
        this.padLeft = anchorX;
        this.padTop = MainCanvas.headerHeight + panPy;
    
        // Only a non-overflowing item shrinks its width to fit: the measured text width, or 10
        // without a description, plus one header row for an icon; e.g. text 50 wide with an icon
        // and headerHeight 20 gives 70.
        if (!this.overflow) {
            final Rect bounds = this.bounds;
            int findIndex = 10;
            if (this.description != null) {
                findIndex = this.touchHandler.findIndex(this.description);
            }
            bounds.width = findIndex + ((this.userData != null) ? MainCanvas.headerHeight : 0);
        }
    }
    
    /**
     * The flag is ignored; the item counts as hit when the top of any piece, moved up by the inset
     * saved by the last layout, lies inside the clip.
     */
    public boolean isHit(final boolean b) {
        if (this.lines != null) {
            for (int i = 0; i < this.lines.size(); ++i) {
                final ItemLayout itemLayout;
                if (WidgetPainter.isTopInside(new Rect((itemLayout = (ItemLayout)this.lines.elementAt(i)).layout.left, itemLayout.layout.top - this.inset, itemLayout.layout.width, itemLayout.layout.height), this.clip)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void layout(final GraphicsHandle graphicsHandle, final int panX, final int panY) {
        // panX is saved as inset for isHit; it is subtracted from tops and panY from lefts only
        // while drawing, then added back so the stored rectangles keep their layout coordinates.
        this.inset = panX;
        // Row 5 of the colour table holds this item's palette; the dirty (focus) flag swaps each base
        // colour for its highlighted counterpart.
        final int n = ColorTable.colors[5][0];
        int n2;
        // A non-null extra picks column 1 for the unfocused text colour, otherwise column 2.
        if (this.extra != null) {
            n2 = ColorTable.colors[5][1];
        }
        else {
            n2 = ColorTable.colors[5][2];
        }
        final int n3 = ColorTable.colors[5][3];
        final int n4 = ColorTable.colors[5][4];
        final int n6 = ColorTable.colors[5][5];
        final int n7 = ColorTable.colors[5][6];
        if (this.rebalance) {
            this.bounds.top -= panX;
            final Rect bounds = this.bounds;
            bounds.left -= panY;
            WidgetPainter.drawTextAligned(graphicsHandle, this.bounds, this.description, this.dirty ? n4 : n2, this.placeholder, 36, this.dirty ? this.flagF : this.flagE, this.dirty ? n7 : n6, this.dirty ? this.focusedFill : this.normalFill, this.dirty ? n3 : n, true, this.clip);
            this.bounds.top += panX;
            final Rect bounds2 = this.bounds;
            bounds2.left += panY;
            return;
        }
        else if (this.lines != null) {
            for (int i = 0; i < this.lines.size(); ++i) {
                final ItemLayout itemLayout = (ItemLayout)this.lines.elementAt(i);
                itemLayout.layout.top -= panX;
                final Rect layout = itemLayout.layout;
                layout.left -= panY;
                if (itemLayout.data == null) {
                    WidgetPainter.drawTextAligned(graphicsHandle, itemLayout.layout, itemLayout.text, this.dirty ? n4 : n2, this.placeholder, 36, this.dirty ? this.flagF : this.flagE, this.dirty ? n7 : n6, this.dirty ? this.focusedFill : this.normalFill, this.dirty ? n3 : n, true, this.clip);
                }
                else {
                    // An icon piece sits on a panel as tall as the text plus 3, vertically centred
                    // in its row.
                    WidgetPainter.drawPanel(graphicsHandle, new Rect(itemLayout.layout.left, itemLayout.layout.top + (itemLayout.layout.height >> 1) - (this.touchHandler.getHeight() >> 1) - 1, itemLayout.layout.width, this.touchHandler.getHeight() + 3), this.dirty ? this.focusedFill : this.normalFill, this.dirty ? n3 : n, this.dirty ? this.focusedBorder : this.normalBorder, 0, true, this.shadowColor, 0, this.clip);
                    WidgetPainter.drawImageAligned(graphicsHandle, itemLayout.data, itemLayout.layout, 36, true, false, 0, this.clip);
                    if ((this.flagE && !this.dirty) || (this.flagF && this.dirty)) {
                        int top;
                        // The underline goes just below the centred text band but is clamped to
                        // the row's bottom; with top 100, row height 14 and text height 14 it
                        // would land at 115, so it is drawn at 114.
                        if ((top = itemLayout.layout.top + (itemLayout.layout.height >> 1) + (this.touchHandler.getHeight() >> 1) + 1) > itemLayout.layout.top + itemLayout.layout.height) {
                            top = itemLayout.layout.top + itemLayout.layout.height;
                        }
                        WidgetPainter.drawRectOutline(graphicsHandle, itemLayout.layout.left, top, itemLayout.layout.left + itemLayout.layout.width, top, this.dirty ? n7 : n6, true, this.clip);
                    }
                }
                itemLayout.layout.top += panX;
                final Rect layout2 = itemLayout.layout;
                layout2.left += panY;
            }
            // advance the animation tick every second frame
            ++this.frameCounter;
            if (this.frameCounter >= 2) {
                ++this.animationTick;
                this.frameCounter = 0;
            }
        }
        // While focused and the pointer is inside the bounds, a dragState from 0 to 15 is drawn as
        // a spinner at the press point.
        if (this.dirty && InputState.isInRegion(this.bounds) && InputState.dragState >= 0 && InputState.dragState <= 15) {
            WidgetPainter.drawSpinner(graphicsHandle, InputState.dragState, InputState.downX, InputState.downY);
        }
        if (this.animation != null) {
            MainCanvas.setPendingDialog(this.animation);
        }
    }
    
    public Vector getItems() {
        return this.lines;
    }
    
    /**
     * Nothing runs while the warning flag is set or while updateAnimation reports true; key input
     * is handled only when focused and no screen transition is running.
     */
    public void onUpdate() {
        if (TreeWidget.hasWarned) {
            return;
        }
        if (!this.updateAnimation()) {
            if (this.dirty && !MainCanvas.transitioning) {
                if (InputState.isKeyPressed(16) || InputState.isKeyPressed(512)) {
                    int n = -1;
                    int n2 = -1;
                    final Widget widget = this;
                    if (this.isAutoAddWep()) {
                        return;
                    }
                    String s;
                    // With param popm equal to 1 the key opens the popup animation; otherwise the
                    // item becomes the pending action.
                    if ((s = Util.getValue(this.params, "popm")) != null && s.trim().compareTo("1") == 0) {
                        widget.startAnimation(n, n2);
                    }
                    else {
                        EventDispatcher.setActionItem(this);
                    }
                }
                else if (InputState.isKeyPressed(16384)) {
                    // This key skips the popm check and opens the popup animation directly, except
                    // on the auto-add marker item.
                    if (this.isAutoAddWep()) {
                        return;
                    }
                    this.startAnimation(-1, -1);
                }
            }
        }
    }
    
    /**
     * True only when both label and extra equal the marker wep@autoAdd; such an item ignores the
     * action keys.
     */
    private boolean isAutoAddWep() {
        return this.label != null && this.extra != null && this.label.compareTo("wep@autoAdd") == 0 && this.extra.compareTo("wep@autoAdd") == 0;
    }
    
    public boolean isOverflow() {
        return this.overflow;
    }

    /** The same as isOverflow: the text wraps to more than one line. */
    public boolean isMultiline() {
        return isOverflow();
    }
    
    public boolean isInteractive() {
        return false;
    }
    
    public boolean isFocusable() {
        return false;
    }
    
    public String getTitle() {
        return this.description;
    }
    
    /**
     * Returns the extent of the first row for n == 1 or the last row for n == 2, merging pieces
     * that share a top or a bottom with the first piece found; any other n gives -10000 in every
     * field. For n == 1 a leading piece with no icon and empty text is skipped. E.g. pieces at
     * left 5 and 25 with widths 20 and 30 on one row give left 5 and width 50 either way, because
     * the backward scan moves left to each earlier piece.
     */
    public Rect getBounds(final int n) {
        int n2 = -10000;
        int n3 = -10000;
        int n4 = -10000;
        int n5 = -10000;
        if (n == 1) {
            if (this.lines != null) {
                for (int i = 0; i < this.lines.size(); ++i) {
                    final ItemLayout itemLayout = (ItemLayout)this.lines.elementAt(i);
                    if (i != 0 || itemLayout.data != null || (itemLayout.text != null && itemLayout.text.length() != 0)) {
                        if (n2 == -10000 || n3 == -10000) {
                            n2 = itemLayout.layout.left;
                            n3 = itemLayout.layout.top;
                            n4 = itemLayout.layout.width;
                            n5 = itemLayout.layout.height;
                        }
                        else if (n3 == itemLayout.layout.top || n3 + n5 == itemLayout.layout.top + itemLayout.layout.height) {
                            n4 += itemLayout.layout.width;
                        }
                    }
                }
            }
        }
        else if (n == 2) {
            for (int j = this.lines.size() - 1; j >= 0; --j) {
                final ItemLayout itemLayout2 = (ItemLayout)this.lines.elementAt(j);
                if (n2 == -10000 || n3 == -10000) {
                    n2 = itemLayout2.layout.left;
                    n3 = itemLayout2.layout.top;
                    n4 = itemLayout2.layout.width;
                    n5 = itemLayout2.layout.height;
                }
                else if (n3 == itemLayout2.layout.top || n3 + n5 == itemLayout2.layout.top + itemLayout2.layout.height) {
                    n2 = itemLayout2.layout.left;
                    n4 += itemLayout2.layout.width;
                }
            }
        }
        return new Rect(n2, n3, n4, n5);
    }
}
