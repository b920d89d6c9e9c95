/*
 * Hosts the map page as a focused widget that fills the screen between the top band and the button
 * bar, painting the page and forwarding keys to it.
 */
package unnamed;

public final class ZoomInPanel extends Widget {
    private MapView zoomView;
    private MainCanvas canvas2;
    
    public ZoomInPanel(final MainCanvas canvas2) {
        this.zoomView = null;
        new Bitmap(IconCache.getCached("zoomin")).getHeight();
        this.focused = true;
        this.canvas2 = canvas2;
        // The current page is reused if there is one; otherwise a new MapView becomes the current
        // page.
        if (MainCanvas.getCurrentPage() == null) {
            this.zoomView = new MapView(canvas2);
            canvas2.setCurrentPage(this.zoomView);
        }
        else {
            this.zoomView = MainCanvas.getCurrentPage();
        }
        // The viewport starts defaultWidth from the top and leaves out that band and the button
        // bar, e.g. screen height 320, defaultWidth 30 and buttonHeight 40 give y 30 and height
        // 250.
        this.zoomView.setViewport(0, TreeWidget.defaultWidth, MainCanvas.screenWidth, MainCanvas.screenHeight - TreeWidget.defaultWidth - TreeWidget.buttonHeight);
    }
    
    public void onUpdate() {
        if (TreeWidget.hasWarned) {
            return;
        }
        // Keys reach the map only while no screen is shown over it.
        if (MainCanvas.currentScreen == null) {
            this.zoomView.handleKeys();
        }
        // Once set, hasWarned makes this method and LabelledTextItem.onUpdate return without doing
        // anything.
        if (InputState.isKeyHeldFor(1, 5)) {
            TreeWidget.hasWarned = true;
        }
    }
    
    public boolean isInteractive() {
        return true;
    }
    
    public boolean isFocusable() {
        return true;
    }
    
    public void layout(final GraphicsHandle graphicsHandle, final int n, final int n2) {
        graphicsHandle.drawRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
        this.zoomView.paint(graphicsHandle);
    }
    
    public void onClick() {
        // Each layout pass resets the bounds, clip and viewport to the same region the constructor
        // used.
        this.bounds.set(0, TreeWidget.defaultWidth, MainCanvas.screenWidth, MainCanvas.screenHeight - TreeWidget.defaultWidth - TreeWidget.buttonHeight);
        this.clip.setFrom(this.bounds);
        this.zoomView.setViewport(0, TreeWidget.defaultWidth, MainCanvas.screenWidth, MainCanvas.screenHeight - TreeWidget.defaultWidth - TreeWidget.buttonHeight);
    }
}
