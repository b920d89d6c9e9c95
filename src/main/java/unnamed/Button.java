package unnamed;

/**
 * A push button as the command code (EventDispatcher) sees it; ExpandableItem extends this. A
 * pressed button takes no further presses until it is re-armed, which the command code does with
 * setPressed(false) when it rejects the form the button submitted.
 */
public abstract class Button extends Widget {

    public abstract void clearNeedsLayout(boolean clear);

    /**
     * The flag goes straight to clearNeedsLayout; false re-arms the button.
     */
    public final void setPressed(boolean pressed) {
        clearNeedsLayout(pressed);
    }
}
