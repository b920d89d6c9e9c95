package unnamed;

/** InputState under the names some screens use. */
public final class KeyState extends InputState {
    public static boolean isPressed(int mask) {
        return isKeyPressed(mask);
    }

    /**
     * True only once the key has been held for more than ticks ticks.
     */
    public static boolean isRepeated(int mask, int ticks) {
        return isKeyHeldFor(mask, ticks);
    }

    public static void clear() {
        reset();
    }
}
