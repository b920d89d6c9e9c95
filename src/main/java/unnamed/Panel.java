package unnamed;

/**
 * The camera page (page types 6 and 69) as MainCanvas holds it while it is pending: an ImagePage
 * that the canvas loop updates every frame and disposes once no popup is left. After a snapshot,
 * frame holds the still image for the preview page (7 or 70) to show.
 */
public final class Panel extends ImagePage {
    public Object frame;
    private final MainCanvas app;

    public Panel(final MainCanvas app) {
        super(app);
        this.app = app;
    }

    public final void update() {
        onUpdate();
    }

    /**
     * Runs after each snapshot and after a screen resize, when the canvas paints again: the preview
     * stops, the bounds follow the screen and the snapshot taken so far becomes the frame.
     */
    public final void relayout() {
        stopLoader();
        onClick();
        // frame takes the image held at this moment, so a later snapshot reaches frame only
        // through another relayout. It stays null until the first relayout.
        frame = image;
    }

    /**
     * Closes the camera and lets go of it; the panel is not used afterwards.
     */
    public final void dispose() {
        stopLoader();
        release();
    }

    /**
     * dismiss does exactly what dispose does: it stops the loader and releases the camera.
     */
    public final void dismiss() {
        dispose();
    }

    // The names the App dialect uses for the camera (app.camera).

    public final byte[] getImage() {
        return getImageData();
    }

    /**
     * Takes the snapshot as the select key does: page 69 (account image) goes on to page 70, any
     * other camera page to page 7.
     */
    public final void capture() {
        if (app.commandRouter.pageType == 69) {
            loadImageRetry();
        } else {
            loadImage();
        }
    }

    /**
     * This only stops the preview; unlike dispose it keeps the camera, so the panel can still be
     * used.
     */
    public final void stop() {
        stopLoader();
    }
}
