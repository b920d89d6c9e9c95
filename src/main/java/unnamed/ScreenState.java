package unnamed;

/** States of a Popup (Popup.getState): open and idle is 1, closed is negative. */
final class ScreenState {
    static final int IDLE = 1;
}
