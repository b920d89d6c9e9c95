package unnamed;

/**
 * The header of a group on a panel: a tab title whose scroll mode 65536 makes ItemListPanel start
 * a new group (a MenuPanel) with it. The panel draws the tab strip from its description.
 */
public final class LabelItem extends Widget {
    /**
     * Bounds x, y, width, height; then the icon, the title, params, extra, whether it is
     * focusable, and the scroll mode.
     */
    public LabelItem(int x, int y, int width, int height, Object icon, String title, String params,
            String extra, boolean focusable, int mode) {
        bounds.set(x, y, width, height);
        this.userData = icon;
        this.description = title;
        this.params = params;
        this.extra = extra;
        // scrollY holds the mode, not a scroll position.
        this.scrollY = mode;
        // measure goes through this handle, so the handle must exist before any measuring.
        this.touchHandler = new NativeHandle(this.placeholder);
        setFocused(focusable);
    }

    /** Width of the title in the font. */
    public final int measure() {
        return touchHandler.findIndex(description);
    }

    /** Non-zero while the label spans its host: the host's scroll-bar width (getStatus). */
    public final int getUpdated() {
        return getStatus();
    }

    /** The same as setBounds. */
    public final void setBoundsFrom(Rect r) {
        setBounds(r);
    }

    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {
        // The bounds are shifted by the scroll offsets; this method takes offsetY before offsetX.
        Rect r = new Rect(bounds.left - offsetX, bounds.top - offsetY, bounds.width, bounds.height);
        WidgetPainter.drawTextAligned(g, r, description, ColorTable.colors[0][4], placeholder, 36,
                false, 0, false, 0, true, clip);
    }

    public final void onClick() {
    }

    public final void onUpdate() {
    }

    /**
     * Never interactive or focusable, so focus and clicks pass over the label; onClick and
     * onUpdate do nothing.
     */
    public final boolean isInteractive() {
        return false;
    }

    public final boolean isFocusable() {
        return false;
    }
}
