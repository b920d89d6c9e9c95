package unnamed;

/**
 * The first row of a list table on a page: it holds the feed the table shows ("#type=latest#",
 * "#type=getplace#placeid=..#", ...) in params and draws a loading line until the results replace
 * it. It starts its load on its first update, and again after setStarted(false) (MenuPanel does
 * that when the page is shown anew).
 */
public final class FeedLoader extends Widget {
    private MainCanvas app;
    private boolean started = false;

    public FeedLoader(String feed, MainCanvas app) {
        this.params = feed;
        this.app = app;
        this.touchHandler = new NativeHandle(this.placeholder);
    }

    /**
     * Clearing this makes the next onUpdate start the load again.
     */
    public final void setStarted(boolean started) {
        this.started = started;
    }

    public final boolean isStarted() {
        return started;
    }

    /** One header row high, the width of its line. */
    public final void onClick() {
        bounds.height = MainCanvas.headerHeight;
    }

    /** The loading line shows until the load has started and no request is pending any more. */
    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {
        // inset takes the latest vertical offset even when nothing is drawn.
        inset = offsetY;
        // Once started with no spinner showing, the row draws nothing, because the results have
        // replaced it.
        if (started && !MainCanvas.isShowSpinner()) {
            return;
        }
        // Shifted by the scroll offsets into screen coordinates, e.g. top 120 with offsetY 80
        // draws at 40.
        Rect r = new Rect(bounds.left - offsetX, bounds.top - offsetY, bounds.width, bounds.height);
        WidgetPainter.drawTextAligned(g, r, TextUtils.translate("|:load_load"), ColorTable.colors[0][2],
                placeholder, 33, false, 0, false, 0, true, clip);
    }

    /** The load starts once: the loader is handed to the command code as the action item. */
    public final void onUpdate() {
        if (!started) {
            // Set before queueing, so a second update cannot queue the loader twice.
            started = true;
            EventDispatcher.setActionItem(this);
        }
    }

    public final boolean isInteractive() {
        return true;
    }

    public final boolean isFocusable() {
        return true;
    }
}
