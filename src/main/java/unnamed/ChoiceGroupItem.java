/*
 * Implements a single-field text input that can also act as an option picker. onClick works as the
 * layout pass: it sizes the item from an optional title plus a text box of visibleRows rows, then
 * rebuilds the value layout through setText. setText turns the value into ItemLayout segments, and
 * the caret fields (lineIndex, charIndex, cursorPos, caretX, caretY, scrollRows, hScroll) index
 * into those segments. layout draws the panel, text and hint. onUpdate reads keys according to
 * mode: it opens a text request through the engine, cycles options, or moves the caret with
 * moveForward and moveBack. The shared TreeWidget.hasWarned flag marks input as consumed.
 */
package unnamed;

import java.util.Vector;

public final class ChoiceGroupItem extends InputField {

    private Object host;
    private Object source;
    private StringBuffer inputText;
    private Vector pendingLines; // unused
    private LabelledTextItem titleItem;
    private LabelledTextItem valueItem;
    private Object request;  // data-fetch request ref
    /**
     * Maximum length passed to startRequest. It defaults to 2000, and setLimit only ever replaces
     * it with a positive value.
     */
    private int limit;
    /**
     * Height of the text box in rows of MainCanvas.headerHeight. It stays at 1 unless scrollY is
     * 16777216, and it is only applied at the next onClick.
     */
    private int visibleRows;
    /**
     * Number of whole rows the value text is scrolled up. layout subtracts scrollRows times
     * headerHeight from each segment's top before drawing it.
     */
    private int scrollRows;
    /**
     * Rows taken by the laid-out value, rounded up in setText. moveForward uses it to stop
     * scrolling past the last row.
     */
    private int totalRows;

    private int pendingIndex;
    private Rect
        textBounds; // text box inside bounds
    /**
     * X coordinate where text starts, set in onClick. The caret returns here on resetCursor.
     */
    private int textLeft;
    /**
     * Despite the name, this holds a width (the text box width less 4, or less headerHeight when
     * an icon is shown), not a right edge. moveForward compares the caret against textLeft plus
     * this value.
     */
    private int textRight;

    /**
     * Index into items of the segment that holds the caret.
     */
    private int lineIndex;
    /**
     * Characters of the current segment that lie before the caret. An image segment counts as one
     * step, so here it is only 0 or 1. Only the first segment can sit at 0, because stepping into
     * a later segment always sets it to 1.
     */
    private int charIndex;
    /**
     * Caret offset in inputText. A text character adds 1, while an image segment adds the whole
     * length of its text.
     */
    private int cursorPos;
    /**
     * Screen position of the caret, kept in unshifted coordinates. layout shifts it only while
     * drawing.
     */
    private int caretX;
    private int caretY;
    private boolean wrapped;
    /**
     * Horizontal pixel scroll of the value text, subtracted from each segment's left edge in
     * layout.
     */
    private int hScroll;
    /**
     * Counts draw calls made while the item is dirty and in mode 1, unless scrollY is 33554432.
     */
    private int tickCount;

    private Vector items; // ItemLayout segments of the value text
    /**
     * Advances by one every third draw of non-empty text, counted by animTick.
     */
    private int animFrame;
    private int animTick;
    /**
     * Input state read by onUpdate. It starts at -1, which matches no case until setDirty,
     * handleTouch or setEditing sets 0, 1 or 2.
     */
    private int mode;
    private int flags;
    private ModeFlags modeFlags;
    private PopupMenu popup;
    private boolean hovered;
    /**
     * Text box height from the previous layout pass, or -1 before the first one. onClick only
     * raises it, so the item never shrinks below a height it once reserved.
     */
    private int contentHeight;
    private boolean wasFocused;
    private TooltipBox tooltip;
    private String placeholderText; // shown while the text is empty

    // width ratio against the clip width
    private int scaleNum;
    private int scaleDen;

    /**
     * Index into options of the shown choice, or -1 for none. It is only meaningful while options
     * is non-null.
     */
    private int selectedIndex; // for multi-item mode
    private String[] options; // for multi-item mode


    /**
     * Both arguments are ignored. A fixed 2/3 ratio is set, so the next onClick makes the item two
     * thirds of the clip width, and the item stops being focusable. For example, a clip width of
     * 300 gives a width of 2 * 300 / 3 = 200.
     */
    public final void useNarrowWidth(int first, int second) {
        this.scaleNum = 2;
        this.scaleDen = 3;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The shown text does not change here. onClick later uses the index directly on options, so it
     * must be below options.length by then.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * A non-null array switches the item to picker behaviour. layout then draws inputText on one
     * row, and select keys in onUpdate cycle through the array instead of opening a text request.
     */
    public final void setOptions(String[] arr) {
        options = arr;
    }


    /**
     * The desc argument becomes label, and the label argument becomes description, which onClick
     * draws as the title and startRequest receives. ignoredObject and ignoredText are not used.
     * touchHandler is built from placeholder and later measures text widths for caret steps.
     */
    public ChoiceGroupItem(Object host, Object source, String desc, Object ignoredObject, String label, String ignoredText,
    Object image, int scrollY, int flags) {
        this.host  = host;
        this.source = source ;
        this.request = null;
        this.limit = 2000;
        this.visibleRows = 1;
        this.scrollRows = 0;
        this.totalRows = 0;
        this.textBounds = new Rect();
        this.wrapped = false;
        this.hScroll = 0;
        this.items = new Vector();  // item layouts
        this.mode = -1;
        this.modeFlags = new ModeFlags();
        this.popup = null;
        this.hovered = false;
        this.contentHeight = -1;
        this.wasFocused = false;
        this.tooltip = null;
        this.inputText = new StringBuffer();
        this.placeholderText = null;

        this.pendingLines = null;
        this.scaleNum = 0;
        this.scaleDen = 0;
        this.selectedIndex = -1;
        this.options = null;

        this.label = desc;
        this.userData = null;
        this.description = label;
        // A null image keeps the placeholder already held by the item. A non-null image replaces
        // it before touchHandler is created from it.
        if (image != null) {
            this.placeholder = image;
        }

        this.touchHandler = new NativeHandle(this.placeholder);
        this.scrollY = scrollY;
        this.flags = flags;
        // The second argument tells setType whether extra is set.
        setType(scrollY, this.extra != null);

        // The item starts focused. Sizes and the text layout wait until onClick.
        this.setFocused(true);
        int[] initialFlags = new int[] {1, 1, 0, 0, 1, 0, 1};
        this.modeFlags.applyFlags(initialFlags);
    }

    /** The same as setOptions. */
    public final void setChoices(String[] arr) {
        setOptions(arr);
    }

    /** The same as setVisibleRows. */
    public final void setRows(int val) {
        setVisibleRows(val);
    }

    public final void setLineCount(int val) {
        setVisibleRows(val);
    }

    /** The same as setLimit. */
    public final void setMaxLength(int val) {
        setLimit(val);
    }

    /**
     * Input mode 8 is a password: the text is shown as asterisks and asked for as a password
     * (flag 0x40). Other modes leave the flags as they are.
     */
    public final void setInputMode(int mode) {
        if (mode == 8) {
            this.flags |= 0x40;
        }
    }

    /**
     * Editing stops by putting the item back in mode 0; starting it enters the cursor mode 1.
     */
    public final void setEditing(boolean editing) {
        this.mode = editing ? 1 : 0;
    }

    public final void setHint(String str) {
        this.placeholderText = str;
    }

    /**
     * Zero and negative values are ignored, so the previous limit (initially 2000) stays in place.
     */
    public final void setLimit(int val) {
        if (val > 0) {
            this.limit = val;
        }
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final boolean isFocusable() {
        // Returns false exactly when a width ratio is set, as by useNarrowWidth, and true
        // otherwise.
        return this.scaleNum != 0 && this.scaleDen != 0 ? false : true;
    }

    /**
     * Works as the layout pass. It must run before the text is drawn or edited, because setText
     * and resetCursor read textLeft, textRight and textBounds, which are computed here.
     */
    @Override
    public final void onClick() {
        if (this.isHidden()) {
            return;
        }

        // Height is rebuilt from zero on every pass: first the title, then the text box or the
        // reserved contentHeight.
        this.bounds.height = 0;
        if (this.scaleNum != 0 && this.scaleDen != 0) {
            this.bounds.width = this.scaleNum * this.clip.width / this.scaleDen;
        }

        if (this.description != null) {
            // title line above the text box
            this.titleItem = new LabelledTextItem((String)null, (Object)null, this.description, (String)null, (String)null, (Object)null);
            this.titleItem.setBoundsRect(this.bounds.left + 2, this.bounds.top, -10000, -10000);
            this.titleItem.setSize(this.bounds.left + 2, this.bounds.width - 4);
            this.titleItem.setClip(this.clip);
            this.titleItem.onClick();

            // The text box starts directly below the title, because textBounds.top below is
            // bounds.top plus this accumulated height.
            this.bounds.height = this.bounds.height + this.titleItem.bounds.height;
        }

        if (this.scaleNum != 0 && this.scaleDen != 0 || this.stretch) {
            // With a width ratio set or stretched, the text box fills the item less 2 pixels each side;
            // otherwise it is inset by a twelfth of the screen width on each side.
            this.textBounds.set(this.bounds.left + 2, this.bounds.top + this.bounds.height, this.bounds.width - 4, MainCanvas.headerHeight * this.visibleRows);
        } else {
            // Example: with screenWidth 240, headerHeight 20 and visibleRows 2, the box is inset
            // 20 pixels on each side, is 40 pixels narrower than the item, and is 40 pixels tall.
            this.textBounds.set(this.bounds.left + MainCanvas.screenWidth / 12, this.bounds.top + this.bounds.height, this.bounds.width - MainCanvas.screenWidth / 6, MainCanvas.headerHeight * this.visibleRows);
        }

        // Example: if contentHeight is 80 and the text box is 60 tall, the item grows by 80, and
        // the box moves down by (80 - 60) >> 1 = 10 so it sits centred.
        if (this.contentHeight > this.textBounds.height) {
            // reserve the larger height and center the text box in it
            this.bounds.height = this.bounds.height + this.contentHeight;
            this.textBounds.top = this.textBounds.top + (this.contentHeight - this.textBounds.height >> 1);
        } else {
            this.bounds.height = this.bounds.height + this.textBounds.height;
            this.contentHeight = this.textBounds.height;
        }

        this.textLeft = this.textBounds.left + 2;
        this.textRight = this.textBounds.width - 4;
        // When an icon (userData) is shown and scrollY is not 16777216, the text starts one
        // headerHeight in. layout draws the icon as a square of headerHeight - 2 at the box's
        // top-left corner.
        if (this.scrollY != 16777216 && this.userData != null) {
            // leave room for the icon
            this.textLeft = this.textBounds.left + MainCanvas.headerHeight;
            this.textRight = this.textBounds.width - MainCanvas.headerHeight;
        }

        if (this.inputText != null) {
            // Rebuilds the value segments with the textLeft and textRight just computed. Calls to
            // setText made before the first onClick were positioned with zero coordinates.
            this.setText(this.inputText.toString());
        }

        // Puts the caret at the start of the freshly computed text box.
        this.resetCursor();

        // In picker mode, the chosen option replaces any typed text each time the layout is
        // recomputed.
        if (options != null && selectedIndex >= 0)
            setText(options[selectedIndex]);
    }

    /**
     * Ignored unless scrollY is 16777216, so other items stay one row tall.
     */
    public final void setVisibleRows(int val) {
        if (this.scrollY == 16777216) {
            this.visibleRows = val;
        }
    }

    /**
     * A null value is ignored, as is any value ending in "null" (for example "null" or "annull").
     * In those cases the old text and layout stay.
     */
    public final void setText(String val) {
        if (val != null && !val.endsWith("null")) {
            this.inputText = null;
            this.inputText = new StringBuffer();
            this.inputText.append(val);

            // With flag 0x40 set, the displayed copy has one asterisk per character: "abc" is laid
            // out as "***", while inputText keeps "abc".
            StringBuffer masked = new StringBuffer();
            if ((this.flags & 0x40) > 0) { // masked input
                for (int i = 0; i < val.length(); ++i) {
                    masked.append("*");
                }
            } else {
                masked.append(val);
            }

            this.valueItem = null;
            this.valueItem = new LabelledTextItem((String)null, (Object)null, masked.toString(), (String)null, (String)null, (Object)null);
            this.valueItem.setClip(this.clip);
            this.valueItem.setBoundsRect(this.textLeft + 2, this.textBounds.top, 0, 0);

            // Only when scrollY is 16777216 is the layout width limited to textRight. Otherwise it
            // gets a width of 2147479551, far beyond any text, and moveForward scrolls with
            // hScroll instead.
            if (this.scrollY == 16777216) {
                this.valueItem.setSize(this.textLeft, this.textRight);
            } else {
                this.valueItem.setSize(this.textLeft, 2147479551);
            }

            this.valueItem.onClick();
            // The segments are taken from the value layout and become the list the caret fields
            // index into.
            this.items = this.valueItem.getItems();
            // Rows are rounded up: a value 45 pixels tall with headerHeight 20 gives 2 + 1 = 3
            // rows, and a value 40 pixels tall gives exactly 2.
            this.totalRows = this.valueItem.bounds.height / MainCanvas.headerHeight + (this.valueItem.bounds.height % MainCanvas.headerHeight == 0 ? 0 : 1);
            // Any change of text sends the caret back to the start.
            this.resetCursor();
        }
    }

    public final String getText() {
        return this.inputText != null ? this.inputText.toString() : null;
    }

    /**
     * Positions are shifted by the offsets only for this draw. Every path after the hidden check
     * reaches the restoring block at the end, so the fields hold unshifted coordinates between
     * calls.
     */
    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {
        if (this.isHidden()) {
            return;
        } else {
            this.inset = offsetY;
            // Vertical positions are shifted by offsetY and horizontal ones by offsetX, as in the
            // restoring step.
            this.bounds.top -= offsetY;
            this.textBounds.top -= offsetY;
            this.caretY -= offsetY;
            this.bounds.left -= offsetX;
            this.textBounds.left -= offsetX;
            this.caretX -= offsetX;
            Rect scratch = new Rect();
            // The dirty flag picks the focused or the normal fill, colour and border for the outer
            // panel.
            WidgetPainter.drawPanel(g, this.bounds, this.dirty ? this.focusedFill : this.normalFill,
                    this.dirty ? ColorTable.colors[6][0] : ColorTable.colors[6][1],
                    this.dirty ? this.focusedBorder : this.normalBorder, 0, true, this.shadowColor, 0, this.clip);

            if (titleItem != null) {
                titleItem.layout(g, offsetY, offsetX);
            }

            // border
            scratch.set(this.textBounds.left, this.textBounds.top, this.textBounds.width + 1, this.textBounds.height + 1);
            WidgetPainter.drawPanel(g, scratch, false, 0, true, ColorTable.colors[6][6], true, this.shadowColor, 0, this.clip);

            // fill
            scratch.set(this.textBounds.left + 2, this.textBounds.top + 2, this.textBounds.width - 3, this.textBounds.height - 3);
            WidgetPainter.drawPanel(g, scratch, this.dirty ? this.modeFlags.focusedFill : this.modeFlags.normalFill,
                    this.dirty ? ColorTable.colors[6][2] : ColorTable.colors[6][3], false,
                    this.dirty ? ColorTable.colors[6][6] : ColorTable.colors[6][7], true, this.modeFlags.shadowColor, 0,
                    this.clip);

            // top and left edges
            WidgetPainter.drawLine(g, this.textBounds.left + 1, this.textBounds.top + 1, this.textBounds.left + this.textBounds.width - 1, this.textBounds.top + 1, ColorTable.colors[6][8], true, this.clip);
            WidgetPainter.drawLine(g, this.textBounds.left + 1, this.textBounds.top + 1, this.textBounds.left + 1, this.textBounds.top + this.textBounds.height - 1, ColorTable.colors[6][8], true, this.clip);
            // bottom and right edges
            WidgetPainter.drawLine(g, this.textBounds.left + 1, this.textBounds.top + this.textBounds.height - 1, this.textBounds.left + this.textBounds.width - 1, this.textBounds.top + this.textBounds.height - 1, ColorTable.colors[6][9], true, this.clip);
            WidgetPainter.drawLine(g, this.textBounds.left + this.textBounds.width - 1, this.textBounds.top + 1, this.textBounds.left + this.textBounds.width - 1, this.textBounds.top + this.textBounds.height - 1, ColorTable.colors[6][9], true, this.clip);

            if (this.userData != null) {
                scratch.set(this.textBounds.left + 1, this.textBounds.top + 1,
                        MainCanvas.headerHeight - 2, MainCanvas.headerHeight - 2);
                WidgetPainter.drawImageAligned(g, this.userData, scratch, 36, true, false, 0, this.clip);
            }

            // In picker mode the selected option is drawn on a single row, with no caret or
            // segment scrolling.
            if (options != null) {
                // multi-item picker shows the selected option
                scratch.set(this.textBounds.left + 3, this.textBounds.top + 1, this.textBounds.width - 6, MainCanvas.headerHeight - 2);
                WidgetPainter.drawTextAligned(g, scratch, inputText.toString(),
                        this.dirty ? ColorTable.colors[6][4] : ColorTable.colors[6][5], this.placeholder, 36,
                        false, 0, false, 0, true, this.clip);

            } else
            if (this.inputText == null || this.inputText.length() <= 0) {
                if (this.placeholderText != null) {
                    scratch.set(this.textBounds.left + 3, this.textBounds.top + 1, this.textBounds.width - 6, MainCanvas.headerHeight - 2);
                    WidgetPainter.drawTextAligned(g, scratch, this.placeholderText,
                            ColorTable.colors[6][10], this.placeholder, 33,
                            false, 0, false, 0, true, this.clip);
                }
            } else {
                // The clip is copied so that narrowing it to the text area does not change the
                // item's own clip. The new Rect takes textRight as a width, matching its use as a
                // width elsewhere.
                Rect clip = new Rect();
                clip.setFrom(this.clip);
                if (this.items != null && clip.intersect(new Rect(this.textLeft, this.textBounds.top, this.textRight, MainCanvas.headerHeight * this.visibleRows))) {
                    for (int i = 0; i < this.items.size(); ++i) {
                        ItemLayout item = (ItemLayout)this.items.elementAt(i);

                        // shift by the scroll offsets
                        Rect shifted = scratch;
                        shifted.setFrom(item.layout);
                        shifted.left = shifted.left - this.hScroll;
                        // Segment layouts are not shifted by the earlier offset step, so offsetY
                        // is subtracted here. Example: with scrollRows 1, headerHeight 20 and
                        // offsetY 5, a segment is drawn 25 pixels higher.
                        shifted.top = shifted.top - this.scrollRows * MainCanvas.headerHeight - offsetY;

                        if (item.data == null) { // text
                            WidgetPainter.drawTextAligned(g, shifted,
                                    item.text, this.dirty ? ColorTable.colors[6][4] : ColorTable.colors[6][5], this.placeholder,
                                    33, false, 0, false, 0, true, clip);
                        } else if (item.ratio <= 1) { // image
                            WidgetPainter.drawImageAligned(g, item.data, shifted, 36, true, false, 0, clip);
                        }
                    }
                }

                ++this.animTick;
                if (this.animTick >= 3) {
                    ++this.animFrame;
                    this.animTick = 0;
                }
            }

            // Only mode 1 counts ticks, and only while the item is dirty.
            if (this.dirty && this.scrollY != 33554432) {
                switch (this.mode) {
                    case 1:
                        this.tickCount++;
                        break;
                    default:
                        break;
                }
            }

            // Undoes the earlier shift so the stored positions match what onClick computed.
            this.bounds.top += offsetY;
            this.textBounds.top += offsetY;
            this.caretY += offsetY;
            this.bounds.left += offsetX;
            this.textBounds.left += offsetX;
            this.caretX += offsetX;
        }
    }

    /**
     * Reads keys once per update. TreeWidget.hasWarned is shared state: this method sets it when
     * it consumes input, and while it is already set the method returns at once.
     */
    public final void onUpdate() {
        if (isHidden()) {
            return;
        }

        if (TreeWidget.hasWarned) {
            return;
        }

        // Keys are only handled while the item is dirty and no screen transition is running.
        if (this.dirty && !MainCanvas.transitioning) {
            switch (this.mode) {
                case 0:
                    // In mode 0, key codes 16 or 512 act as select. Key codes 8 or 1024 switch to
                    // mode 2 only when scrollY is 2097152 or 33554432.
                    if (!InputState.isKeyPressed(16) && !InputState.isKeyPressed(512)) {
                        if (InputState.isKeyPressed(8) || InputState.isKeyPressed(1024)) {
                            if (this.scrollY == 64 || this.scrollY == 16777216) {
                                return;
                            }

                            if (this.scrollY == 2097152 || this.scrollY == 33554432) {
                                this.mode = 2;
                                TreeWidget.hasWarned = true;
                                return;
                            }
                            break;
                        }
                        if (InputState.isKeyPressed(2)) {
                            return;
                        }
                        break;
                    } else {
                        // For a plain text field, select starts an engine request with the title,
                        // the current text, the limit (100 if not positive) and a colour looked up
                        // from flags. The request is then handed to a TextBoxController together
                        // with this item.
                        if (this.options == null) {
                            this.request = null;
                            this.request = MainCanvas.getEngine().startRequest(this.description, this.getText(), this.limit <= 0 ? 100 : this.limit, WidgetPainter.lookupColor(this.flags));
                            new TextBoxController(this.host, this.source, this.request, this);
                            TreeWidget.hasWarned = true;
                            break;
                        } else {
                            // cycle to the next option
                            ++selectedIndex;
                            if (selectedIndex == options.length) {
                                selectedIndex = 0;
                            }

                            setText(options[selectedIndex]);

                            return;
                        }
                    }
                // In mode 1, key codes 8 and 4 step the caret forward and back, including repeats
                // while held. Key codes 1 and 2 move between rows or leave the mode.
                case 1:
                    if (!InputState.isKeyPressed(1) && !InputState.isKeyPressed(2)) {

                        if (InputState.isKeyPressed(8) || InputState.isKeyHeldFor(8, 2)) {
                            moveForward();
                            TreeWidget.hasWarned = true;
                            return;
                        }

                        if (InputState.isKeyPressed(4) || InputState.isKeyHeldFor(4, 2)) {
                            moveBack();
                            TreeWidget.hasWarned = true;
                            return;
                        }

                        // Any of these key codes counts as select and behaves exactly as in mode
                        // 0.
                        if (InputState.isKeyPressed(16) || InputState.isKeyPressed(16384) || InputState.isKeyPressed(32) || InputState.isKeyPressed(64) || InputState.isKeyPressed(128) || InputState.isKeyPressed(256) || InputState.isKeyPressed(512) || InputState.isKeyPressed(1024) || InputState.isKeyPressed(2048) || InputState.isKeyPressed(4096) || InputState.isKeyPressed(8192) || InputState.isKeyPressed(65536) || InputState.isKeyPressed(32768)) {
                            // select

                            if (this.options == null) {
                                this.request = null;
                                this.request = MainCanvas.getEngine().startRequest(this.description, this.getText(), this.limit <= 0 ? 100 : this.limit, WidgetPainter.lookupColor(this.flags));
                                new TextBoxController(this.host, this.source, this.request, this);
                                TreeWidget.hasWarned = true;
                                break;
                            } else {
                                // cycle to the next option
                                ++selectedIndex;
                                if (selectedIndex == options.length) {
                                    selectedIndex = 0;
                                }

                                setText(options[selectedIndex]);

                                return;
                            }
                        }
                        break;
                    } else {
                        // A single-row field has no rows to move between, so codes 1 and 2 simply
                        // return to mode 0.
                        if (this.scrollY != 16777216) {
                            this.mode = 0;
                        } else {
                            if (this.items.size() == 0) {
                                return;
                            }

                            // The caret position and scroll before moving are saved, so the loops
                            // below can tell when the caret has reached the same x on another row.
                            int temp1 = this.caretX;
                            int temp2 = this.caretY;
                            int temp3 = this.scrollRows;

                            int size = this.items.size();
                            ItemLayout item;
                            if (InputState.isKeyPressed(2)) {
                                // move one row down
                                item = (ItemLayout)this.items.elementAt(size - 1);
                                // The caret's row in the text is (caretY - textBounds.top) /
                                // headerHeight + scrollRows. For example, caretY 20 below the top
                                // with headerHeight 20 and scrollRows 1 gives row 2, and it may
                                // move down only if that is below totalRows - 1.
                                if ((this.caretY - this.textBounds.top) / MainCanvas.headerHeight + this.scrollRows < this.totalRows - 1) {
                                    while (true) {
                                        // The loop steps forward until the caret is on a new row
                                        // at or past the saved x. It stops at the end of the text.
                                        // If it runs more than one row down, it steps back once.
                                        if (temp1 > this.caretX || temp2 == this.caretY && temp3 == this.scrollRows) {
                                            this.moveForward();
                                            if (this.lineIndex != size - 1 || item.data == null && this.charIndex != item.text.length()) {
                                                if (this.caretY - temp2 + (this.scrollRows - temp3) * MainCanvas.headerHeight <= MainCanvas.headerHeight) {
                                                    continue;
                                                }

                                                this.moveBack();
                                                break;
                                            }

                                            TreeWidget.hasWarned = true;
                                            return;
                                        }

                                        TreeWidget.hasWarned = true;
                                        return;
                                    }
                                } else {
                                    // on the last row: move the cursor to the end
                                    if (this.cursorPos == this.inputText.length()) {
                                        this.mode = 0;
                                    } else {
                                        while (this.cursorPos < this.inputText.length()) {
                                            this.moveForward();
                                        }
                                    }
                                }
                            } else {
                                // move one row up
                                if ((this.caretY - this.textBounds.top) / MainCanvas.headerHeight + this.scrollRows > 0) {
                                    // The loop steps back until the caret is on another row at or
                                    // left of the saved x.
                                    while (temp1 < this.caretX || temp2 == this.caretY && temp3 == this.scrollRows) {
                                        this.moveBack();
                                    }

                                    TreeWidget.hasWarned = true;
                                    return;
                                }

                                // On the first row the caret moves to the start of the text, or
                                // leaves for mode 0 if it is already there.
                                if (this.cursorPos == 0) {
                                    this.mode = 0;
                                } else {
                                    while (this.cursorPos > 0) {
                                        this.moveBack();
                                    }
                                }
                            }
                        }

                        TreeWidget.hasWarned = true;
                        return;
                    }
                case 2:
                    // In mode 2, key codes 4 or 256 keep mode 2, and the input is marked handled
                    // unless scrollY is 33554432.
                    if (!InputState.isKeyPressed(4) && !InputState.isKeyPressed(256)) {
                        if (InputState.isKeyPressed(8) || InputState.isKeyPressed(1024)) {
                            this.mode = 2;
                            if (-1 != 8) {
                                TreeWidget.hasWarned = true;
                                return;
                            }
                            break;
                        }

                        if (!InputState.isKeyPressed(1) && !InputState.isKeyPressed(2) && !InputState.isKeyPressed(64) && !InputState.isKeyPressed(4096)) {
                            if (InputState.isKeyPressed(16) || InputState.isKeyPressed(512)) {
                                if (this.pendingLines != null && this.pendingIndex < this.pendingLines.size()) {
                                    this.pendingLines.elementAt(this.pendingIndex);
                                }
                            }
                            break;
                        }
                        for (int i = 0; this.pendingLines != null && i < this.pendingLines.size(); ++i) {
                            int[] scrollAccel = (int[])this.pendingLines.elementAt(i);
                            scrollAccel[2] = 0;
                        }

                        return;
                    }
                    this.mode = 2;
                    if (-1 == 4) {
                        this.mode = 0;
                    }

                    if (this.scrollY != 33554432) {
                        TreeWidget.hasWarned = true;
                        return;
                    }
                default:
                    break;
            }
        }

    }

    // step the cursor one character back
    private void moveBack() {
        // Does nothing when there are no segments or lineIndex is out of range.
        if (this.items != null && this.items.size() != 0) {
            if (this.lineIndex < 0 || !(this.items.elementAt(this.lineIndex) instanceof ItemLayout)) {
                return;
            }

            ItemLayout item = (ItemLayout)this.items.elementAt(this.lineIndex);
            int width = 0;
            boolean rowSwitched = false; // cursor moved to another row

            // An image segment is a single step: charIndex 1 means after it, and leaving it
            // subtracts its whole text length from cursorPos.
            if (item.data != null) { // image
                if (this.charIndex == 1) {
                    width = MainCanvas.headerHeight;
                    if (this.lineIndex == 0) {
                        this.charIndex--;
                    } else {
                        // Stepping back from charIndex 1 puts the caret at the end of the previous
                        // segment, which is the same text position as before this segment's first
                        // character.
                        ItemLayout prev = (ItemLayout)this.items.elementAt(this.lineIndex - 1);
                        charIndex = prev.data != null ? 1 : prev.text.length();
                        // When the previous segment sits on an earlier row, the caret jumps to its
                        // end. caretY moves up a row, or the view scrolls up if the caret is
                        // already on the top visible row.
                        if (prev.layout.top < item.layout.top) {
                            caretX = prev.layout.left + (prev.data != null ? MainCanvas.headerHeight : this.touchHandler.textWidth(prev.text));
                            if (this.caretY > this.textBounds.top) {
                                this.caretY -= MainCanvas.headerHeight;
                            } else if (this.scrollRows > 0) {
                                this.scrollRows--;
                            }
                            rowSwitched = true;
                        }
                        this.lineIndex--;
                    }
                    this.cursorPos -= item.text.length();
                }
            } else if (this.charIndex == 1) {
                width = this.touchHandler.textWidth(item.text.substring(0, 1));
                if (this.lineIndex == 0) {
                    this.charIndex--;
                } else {
                    ItemLayout prev = (ItemLayout) this.items.elementAt(this.lineIndex - 1);
                    charIndex = prev.data != null ? 1 : prev.text.length();
                    if (prev.layout.top < item.layout.top) {
                        caretX = prev.layout.left + (prev.data != null ? MainCanvas.headerHeight : this.touchHandler.textWidth(prev.text));
                        if (this.caretY > this.textBounds.top) {
                            this.caretY -= MainCanvas.headerHeight;
                        } else if (this.scrollRows > 0) {
                            this.scrollRows--;
                        }
                        rowSwitched = true;
                    }
                    this.lineIndex--;
                }
                this.cursorPos--;
            } else if (this.charIndex != 0) {
                // The width of one character is found as the difference between the measured
                // widths of the two prefixes.
                width = this.touchHandler.textWidth(item.text.substring(0, this.charIndex)) - this.touchHandler.textWidth(item.text.substring(0, this.charIndex - 1));
                this.charIndex--;
                this.cursorPos--;
            }

            // Within a row, moving past textLeft scrolls the text right instead of moving the
            // caret. If that would make hScroll negative, the caret resets to the start.
            if (!rowSwitched) {
                if (this.caretX - width < this.textLeft) {
                    this.hScroll -= width;
                    if (this.hScroll < 0) {
                        this.resetCursor();
                        return;
                    }
                } else {
                    this.caretX -= width;
                }
            }
        }
    }

    // step the cursor one character forward
    private void moveForward() {
        // At the end of the last segment, stepping forward wraps the caret back to the start
        // through resetCursor. The row loop in onUpdate checks for that end before it steps.
        if (this.items != null && this.items.size() != 0) {
            int lineCount = this.items.size();
            if (this.lineIndex >= lineCount || !(this.items.elementAt(this.lineIndex) instanceof ItemLayout)) {
                return;
            }

            ItemLayout item = (ItemLayout)this.items.elementAt(this.lineIndex);
            int width = 0;
            boolean rowSwitched = false;

            if (item.data != null) {
                // Passing over an image at charIndex 0 moves by its layout width and by its whole
                // text length in cursorPos.
                if (this.charIndex == 0) {
                    this.charIndex++;
                    width = item.layout.width;
                    this.cursorPos += item.text.length();
                } else {
                    if (this.lineIndex == lineCount - 1) {
                        this.resetCursor();
                        return;
                    }

                    if (this.charIndex == 1) {
                        ItemLayout nextItem = (ItemLayout)this.items.elementAt(this.lineIndex + 1);
                        this.lineIndex++;
                        this.charIndex = 1;
                        if (nextItem.data != null) {
                            width = item.layout.width;
                            this.cursorPos += nextItem.text.length();
                        } else {
                            width = this.touchHandler.textWidth(nextItem.text.substring(0, 1));
                            this.cursorPos++;
                        }

                        if (nextItem.layout.top > item.layout.top) {
                            this.caretX = nextItem.layout.left + (nextItem.data != null ? MainCanvas.headerHeight : this.touchHandler.textWidth(nextItem.text.substring(0, 1)));
                            // Moving to a lower row brings caretY down unless the caret is on the
                            // last visible row. In that case the view scrolls, but only while rows
                            // remain below. Example: with 3 visible rows of 20, a caret 40 below
                            // the top scrolls instead of moving.
                            if (this.caretY < this.textBounds.top + MainCanvas.headerHeight * (this.visibleRows - 1)) {
                                this.caretY += MainCanvas.headerHeight;
                            } else if (this.scrollRows < this.totalRows - this.visibleRows) {
                                ++this.scrollRows;
                            }
                            rowSwitched = true;
                        }
                    }
                }
            } else if (this.charIndex < item.text.length()) {
                width = this.touchHandler.textWidth(item.text.substring(0, this.charIndex + 1)) - this.touchHandler.textWidth(item.text.substring(0, this.charIndex));
                this.charIndex++;
                this.cursorPos++;
            } else if (this.lineIndex == lineCount - 1) {
                this.resetCursor();
                return;
            } else {
                ItemLayout nextItem = (ItemLayout)this.items.elementAt(this.lineIndex + 1);
                this.lineIndex++;
                this.charIndex = 1;
                if (nextItem.data != null) {
                    width = MainCanvas.headerHeight;
                    this.cursorPos += nextItem.text.length();
                } else {
                    width = this.touchHandler.textWidth(nextItem.text.substring(0, 1));
                    this.cursorPos++;
                }

                if (nextItem.layout.top > item.layout.top) {
                    this.caretX = nextItem.layout.left + (nextItem.data != null ? MainCanvas.headerHeight : this.touchHandler.textWidth(nextItem.text.substring(0, 1)));
                    if (this.caretY < this.textBounds.top + MainCanvas.headerHeight * (this.visibleRows - 1)) {
                        this.caretY += MainCanvas.headerHeight;
                    } else if (this.scrollRows < this.totalRows - this.visibleRows) {
                        ++this.scrollRows;
                    }
                    rowSwitched = true;
                }
            }

            if (!rowSwitched) {
                // Passing the right edge of the text area (textLeft plus the width in textRight)
                // scrolls the text left and leaves the caret where it is.
                if (this.caretX + width > this.textLeft + this.textRight) {
                    this.hScroll += width;
                    return;
                }

                this.caretX += width;
            }

        }
    }

    /**
     * Returns the caret to the first character of the first segment, at the top-left of the text
     * area, and clears both scrolls.
     */
    private void resetCursor() {
        this.lineIndex = 0;
        this.charIndex = 0;
        this.caretX = this.textLeft;
        this.caretY = this.textBounds.top;
        this.scrollRows = 0;
        this.hScroll = 0;
        this.cursorPos = 0;
    }

    /**
     * Any change of focus drops back to mode 0 and clears the tooltip, so a caret session never
     * survives losing or regaining focus.
     */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
        this.mode = 0;
        this.tooltip = null;
    }

    /**
     * A non-local touch must fall inside the clip, and a local one must be on screen. An accepted
     * touch focuses the item, picks mode 2 when scrollY is 33554432 and mode 0 otherwise, and puts
     * the caret at the start.
     */
    public final boolean handleTouch(int position, boolean isLocal, Rect area) {
        if (!isLocal) {
            if (!this.canEnter()) {
                return false;
            }
        } else if (!this.canSelect()) {
            return false;
        }

        this.dirty = true;
        if (this.scrollY == 33554432) {
            this.mode = 2;
        } else {
            this.mode = 0;
        }

        this.resetCursor();
        this.tooltip = null;
        return true;
    }

    /** The same as isInClip. */
    private boolean canEnter() {
        return this.isInClip();
    }

    /** The same as isOnScreen. */
    private boolean canSelect() {
        return this.isOnScreen();
    }

    /**
     * The argument is not used. The result depends only on whether the item is on screen.
     */
    public final boolean isHit(boolean isLocal) {
        return this.canSelect();
    }
}
