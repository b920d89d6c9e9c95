/*
 * A placeholder widget that updates and lays out nothing; it reports itself focusable but not
 * interactive, and its constructor clears focus.
 */
package unnamed;

public final class EmptyLayoutView extends Widget {

    public EmptyLayoutView() {
        super.setFocused(false);
    }

    // nothing to do
    public final void onUpdate() {

    }

    public final void layout(final GraphicsHandle g, final int topY, final int bottomY) {

    }

    /**
     * A click sizes it to the larger of highlight and MainCanvas.headerHeight, so it never gets
     * shorter than the header.
     */
    public final void onClick() {
        bounds.height = (highlight > MainCanvas.headerHeight ? highlight : MainCanvas.headerHeight);
    }

    public final boolean isFocusable() {
        return true;
    }

    public final boolean isInteractive() {
        return false;
    }
}
