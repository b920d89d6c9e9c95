// Stand-in for a camera Player (JSR-135 capture://): its VideoControl shows nothing and its snapshot is a blank 320x240 PNG.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private final String locator;
    private int state = UNREALIZED;

    CapturePlayer(String locator) {
        this.locator = locator;
    }

    // Player

    public void realize() throws MediaException {
        checkOpen();
        if (state < REALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    /**
     * Unlike JSR-135, which throws IllegalStateException when deallocate is called on a closed
     * player, this leaves a closed player as it is.
     */
    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        return TIME_UNKNOWN;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-" + locator.substring("capture://".length());
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are not kept, so unlike a JSR-135 player this one never sends events such as
     * STARTED.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    // Controllable: the only control is the video control, which is this object.

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return this;
        }
        return null;
    }

    // VideoControl: there is no picture to show, so the display calls only record nothing.

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) throws MediaException {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * The imageType argument is ignored: the result is always a blank white PNG, not a camera
     * frame.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state < REALIZED || state == CLOSED) {
            throw new IllegalStateException("camera not realized");
        }
        BufferedImage blank = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = blank.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(blank, "png", png);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return png.toByteArray();
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }
}
