/*
 * Shows a camera snapshot in a panel that fills the screen inside fixed margins. The constructor
 * takes the capture object from the shared connection's engine and sets the bounds. tick, polled
 * repeatedly, starts the live preview after a short delay. onUpdate turns a key press into a
 * snapshot that is decoded, scaled to the panel width and followed by navigation. release must
 * come last, since the other capture calls all go through the loader it clears.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class ImagePage extends Widget {
    public Object image;
    private MainCanvas owner;
    private VideoCapture loader;
    private byte[] imageData;
    private boolean mediaChecked;
    /**
     * Ticks left before the preview starts; it also gates the single blockPaint call, after which
     * it stays at -1.
     */
    private int retryCount;

    public ImagePage(final MainCanvas owner) {
        image = null;
        imageData = null;
        mediaChecked = false;
        retryCount = 3;
        this.owner = owner;
        loader = MainCanvas.connection.getEngine().getVideoCapture();
        setFocused(true);
        // The bounds are set here so that they exist before tick starts the preview into them or a
        // snapshot is scaled to their width.
        onClick();
    }

    public final byte[] getImageData() {
        return imageData;
    }

    public final void onUpdate() {
        if (InputState.isKeyPressed(16)) {
            if (owner.commandRouter.pageType == 6) {
                loadImage();
                return;
            }
            if (owner.commandRouter.pageType == 69) {
                loadImageRetry();
            }
        }
    }

    public final void release() {
        loader.reset();
        loader = null;
    }

    public final void loadImage() {
        // This return comes before the try, so without a player no navigation happens either.
        if (loader.getPlayer() == null) {
            return;
        }
        if (image != null) {
            image = null;
        }
        try {
            imageData = loader.getSnapshot();
            if (imageData != null) {
                image = Bitmap.createImageFromBytes(imageData, 0, imageData.length);
            }
            if (image != null) {
                final Bitmap bitmap = new Bitmap(image);
                // Keeps the aspect ratio at the panel width: a 640x480 snapshot in a 234-wide
                // panel gets height 480*234/640 = 175.
                image = IconCache.scaleImage(image, bounds.width,
                        bitmap.getHeight() * bounds.width / bitmap.getWidth());
            }
            return;
        } catch (OutOfMemoryError e) {
            System.gc();
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        } finally {
            owner.applyPendingPanel();
            if (MainCanvas.currentScreen != null) {
                MainCanvas.currentScreen.onUpdate();
                owner.commandRouter.navigate(0, "#pagetype=7#", true);
            }
        }
    }

    /**
     * Same steps as loadImage, but it then navigates to page type 70 with the flag false instead
     * of 7 with true.
     */
    public final void loadImageRetry() {
        if (loader.getPlayer() == null) {
            return;
        }
        if (image != null) {
            image = null;
        }
        try {
            imageData = loader.getSnapshot();
            if (imageData != null) {
                image = Bitmap.createImageFromBytes(imageData, 0, imageData.length);
            }
            if (image != null) {
                final Bitmap bitmap = new Bitmap(image);
                image = IconCache.scaleImage(image, bounds.width,
                        bitmap.getHeight() * bounds.width / bitmap.getWidth());
            }
            return;
        } catch (OutOfMemoryError e) {
            System.gc();
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        } finally {
            owner.applyPendingPanel();
            if (MainCanvas.currentScreen != null) {
                MainCanvas.currentScreen.onUpdate();
                owner.commandRouter.navigate(0, "#pagetype=70#", false);
            }
        }
    }

    public final boolean isInteractive() {
        return true;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void layout(final GraphicsHandle graphicsHandle,
            final int x, final int y) {
        WidgetPainter.drawPanel(graphicsHandle, bounds, true, 255,
                false, 0, true, false, 0, clip);
        if (image != null) {
            WidgetPainter.drawImageAligned(graphicsHandle, image, bounds, 36,
                    true, false, 0, clip);
        }
    }

    public final void onClick() {
        bounds.left = 3;
        bounds.top = 3 + TreeWidget.defaultWidth;
        bounds.width = MainCanvas.screenWidth - 6;
        bounds.height = MainCanvas.screenHeight - TreeWidget.buttonHeight
                - TreeWidget.defaultWidth - 6;
    }

    public final void stopLoader() {
        loader.stopCapture();
    }

    public final void tick() {
        // Starting from 3, ticks one to three count down to 0. Tick four starts the preview, tick
        // five calls blockPaint(true) and sets -1, and later ticks do nothing.
        if (retryCount > 0) {
            --retryCount;
            return;
        }
        if (mediaChecked) {
            if (retryCount == 0) {
                owner.blockPaint(true);
                --retryCount;
            }
            return;
        }
        mediaChecked = true;
        // mediaChecked is already set, so a platform without a media API version is checked once
        // and never previewed.
        if (System.getProperty("microedition.media.version") == null) {
            return;
        }
        ((Canvas) owner).repaint();
        loader.startPreview(owner, bounds);
    }
}
