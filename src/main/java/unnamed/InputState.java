package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key and pointer state shared by all widgets. MainCanvas feeds it from the event thread and
 * brackets each update tick with beginFrame and endFrame. Every key is one bit of a mask: 1 up,
 * 2 down, 4 left, 8 right, 16 fire, 32 to 8192 the keys 1 to 9, 16384 star, 32768 key 0, 65536
 * pound, 131072 the left and 262144 the right soft key, 1048576 the pointer.
 */
public class InputState {
    /**
     * Bit 20 (2^20); the arrays of 21 entries cover bits 0 to 20, and bit 19 is never set.
     */
    private static final int POINTER = 1048576;

    // Presses and releases since the last tick; beginFrame makes them this tick's state.
    private static int pendingPresses = 0, pendingReleases = 0;
    private static int pressed = 0, released = 0, held = 0;
    // Ticks each key has been down, and how long a released key had been down.
    private static int[] heldTicks = new int[21], releasedAfter = new int[21];

    /** Keys 0-9, star and pound as typed, e.g. "12345". */
    public static StringBuffer keyLog = new StringBuffer();
    public static int downX = -1, downY = -1, curX = -1, curY = -1;
    /** Ticks the pointer has been down, up to 16; -1 while it is up. */
    public static int dragState = -1;
    /** Set when the pointer is released; MainCanvas clears it after the tick that saw it. */
    public static boolean dragDone = false;

    private static int maskOf(int keyCode, Canvas canvas) {
        switch (keyCode) {
            case Canvas.KEY_STAR: return 16384;
            case Canvas.KEY_NUM0: return 32768;
            case Canvas.KEY_POUND: return 65536;
            // Soft-key codes are mapped first, so getGameAction is never asked about them.
            case -6: case -21: return 131072;
            case -7: case -22: return 262144;
        }
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM1 to KEY_NUM9 are consecutive codes, so key 1 gives 32 and key 9 gives 32 <<
            // 8 = 8192.
            return 32 << (keyCode - Canvas.KEY_NUM1);
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // such a key then maps to 0.
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.DOWN: return 2;
            case Canvas.LEFT: return 4;
            case Canvas.RIGHT: return 8;
            case Canvas.FIRE: return 16;
        }
        // Mask 0 makes press and release change nothing, so unmapped keys are ignored.
        return 0;
    }

    private static void press(int mask) {
        for (int i = 0; i < 21; i++) {
            // A new press restarts the hold count of each of its bits.
            if ((mask & (1 << i)) != 0) heldTicks[i] = 0;
        }
        pendingPresses |= mask;
        held |= mask;
    }

    private static void release(int mask) {
        for (int i = 0; i < 21; i++) {
            // Keeps how many ticks the key was down so that isClicked can test it after the
            // release.
            if ((mask & (1 << i)) != 0) releasedAfter[i] = heldTicks[i];
        }
        pendingReleases |= mask;
        held &= ~mask;
    }

    /**
     * Synchronized like beginFrame, so a press from the event thread cannot interleave with the
     * start of a tick.
     */
    public static synchronized void pressKey(int keyCode, Canvas canvas) {
        press(maskOf(keyCode, canvas));
        // keyLog takes the character codes of 0-9, star and pound whatever their mask; reset
        // leaves it as it is.
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
            keyLog.append((char) keyCode);
        }
    }

    public static synchronized void releaseKey(int keyCode, Canvas canvas) {
        release(maskOf(keyCode, canvas));
    }

    public static synchronized void startDrag(int x, int y) {
        downX = curX = x;
        downY = curY = y;
        dragState = 0;
        press(POINTER);
    }

    public static synchronized void moveTo(int x, int y) {
        curX = x;
        curY = y;
    }

    public static synchronized void endDrag(int x, int y) {
        curX = x;
        curY = y;
        dragState = -1;
        dragDone = true;
        release(POINTER);
    }

    /** Starts a tick: what happened since the last tick becomes visible, held keys age by one. */
    public static synchronized void beginFrame() {
        // Everything reported between two ticks shows at once, so a key pressed and released in
        // the same gap is both pressed and released in this tick.
        pressed = pendingPresses;
        released = pendingReleases;
        pendingPresses = pendingReleases = 0;
        for (int i = 0; i < 21; i++) {
            // Only keys still held age; the first beginFrame after a press makes the count 1.
            if ((held & (1 << i)) != 0) heldTicks[i]++;
        }
        // dragState counts up to 16 and stays there until endDrag sets it to -1.
        if ((held & POINTER) != 0 && dragState >= 0 && dragState < 16) {
            dragState++;
        }
    }

    /** Ends a tick: presses and releases are seen for that one tick only. */
    public static synchronized void endFrame() {
        // A check made after endFrame sees no presses or releases until the next beginFrame.
        pressed = 0;
        released = 0;
    }

    public static synchronized void reset() {
        // keyLog and the pointer coordinates are left as they were.
        pendingPresses = pendingReleases = pressed = released = held = 0;
        for (int i = 0; i < 21; i++) {
            heldTicks[i] = releasedAfter[i] = 0;
        }
        dragState = -1;
        dragDone = false;
    }

    /** True in the one tick after one of the keys went down. */
    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** True while one of the keys is down and has been for more than ticks ticks. */
    public static boolean isKeyHeldFor(int mask, int ticks) {
        for (int i = 0; i < 21; i++) {
            // Strictly more than ticks: with ticks 0 a key counts from the first tick it is held.
            if ((mask & held & (1 << i)) != 0 && heldTicks[i] > ticks) return true;
        }
        return false;
    }

    /** True in the one tick after one of the keys came up, having been down at least ticks ticks. */
    public static boolean isClicked(int mask, int ticks) {
        for (int i = 0; i < 21; i++) {
            // At least ticks: with ticks 0 every release counts.
            if ((mask & released & (1 << i)) != 0 && releasedAfter[i] >= ticks) return true;
        }
        return false;
    }

    /** True when the pointer went down and is (or came up) inside the area. */
    public static boolean isInDragArea(int x, int y, int w, int h) {
        // The right and bottom edges are exclusive, so x + w and y + h lie outside.
        return downX >= x && downX < x + w && downY >= y && downY < y + h
                && curX >= x && curX < x + w && curY >= y && curY < y + h;
    }

    public static boolean isInRegion(Rect r) {
        return isInDragArea(r.left, r.top, r.width, r.height);
    }
}
