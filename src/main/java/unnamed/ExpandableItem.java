/*
 * Sizes a button from its label's text width, its bitmap, or both, and paints it as a labelled
 * box. measureSize runs at construction and on every onClick to set the width and height.
 * Collapsed items then widen to a minimum, and stretched items span the canvas. While the item is
 * dirty, onUpdate watches two key codes and hands the item to the Dispatcher one time. That sets
 * needsLayout, which blocks further dispatch and switches the box colour in layout.
 */
package unnamed;

public final class ExpandableItem extends Button
{
/**
 * Drawn in place of userData while dirty; the constructor sets it to the initial content.
 */
private Object  activeIcon = null;

private boolean selected = false;
private boolean collapsed = false;
/**
 * Set when a key press dispatches the item; it stops repeated dispatch and selects theme colour
 * column 3. Only clearNeedsLayout resets it.
 */
private boolean needsLayout = false;
private int     minWidth = 0;

public final void setMinWidth(int minWidth)
{
    this.minWidth = 64;
}

public final void clearNeedsLayout(boolean clear)
{
    this.needsLayout = false;
}

public final void setCollapsed(boolean collapsed)
{
    this.collapsed = true;
}

/**
 * The same as setCollapsed.
 */
public final void setEnabled(boolean collapsed)
{
    setCollapsed(collapsed);
}

/**
 * True when collapsed, when the right edge reaches the canvas's right edge minus the inset, or for
 * an unlabelled icon taller than the header height.
 */
public final boolean isInteractive()
{
    if (collapsed)
    {
        return true;
    }

    if (bounds.left + bounds.width >= canvas.bounds.left + canvas.bounds.width - getRightInset()
            || (description == null && userData != null && bounds.height > MainCanvas.headerHeight))
    {
        return true;
    }

    return false;
}

/**
 * The same as getStatus: the width the canvas keeps for its scroll bar.
 */
private int getRightInset()
{
    return getStatus();
}

public final boolean isFocusable()
{
    if (collapsed)
    {
        return true;
    }

    return false;
}

private void measureSize()
{
    int height = 0;

    Bitmap emoticon = new Bitmap(userData);
    int    width     = 0;

    if (description != null && userData != null)
    {
        // findIndex returns the font's string width, and the header height is added to make room
        // for the icon, e.g. a 60-pixel label gives 60 + headerHeight + 10.
        width = touchHandler.findIndex(description) + MainCanvas.headerHeight + 10;
        height = MainCanvas.headerHeight;
    }
    else
    {
        if (description != null)
        {
            width = touchHandler.findIndex(description);
            width += 10;
            height = MainCanvas.headerHeight;
        }
        else if (userData != null)
        {
            // Icon-only items get one pixel of margin on each side and are never shorter than the
            // header, e.g. a 20 by 12 bitmap with header 16 gives 22 by 16.
            width = emoticon.getWidth() + 2;
            height = emoticon.getHeight() + 2;

            if (height < MainCanvas.headerHeight)
            {
                height = MainCanvas.headerHeight;
            }
        }

    }

    // a collapsed item is at least minWidth wide, or a third of the canvas when none is set
    if (collapsed)
    {
        if (minWidth > 0)
        {
            if (width < minWidth)
            {
                width = minWidth;
            }
        }
        else if (width < canvas.clip.width/3)
        {
            // With no minimum set, a 240-pixel clip gives a width of at least 80.
            width = canvas.clip.width/3;
        }
    }

    // A stretched item takes the whole width of the canvas.
    if (stretch)
    {
        // Applied after the collapsed widening, so it overrides it, e.g. a 240-pixel clip gives
        // 236.
        width = canvas.clip.width - 4;
    }

    bounds.set(-10000, -10000, width, height);
}

public final boolean isHit(boolean touchDown)
{
    return isOnScreen();
}

/**
 * Re-measures, then moves top down by the gap when highlight exceeds the height, e.g. highlight 20
 * and height 16 add 4 to top.
 */
public final void onClick()
{
    measureSize();

    if (highlight > bounds.height)
    {
        bounds.top += highlight - bounds.height;
    }
}

public final void layout(GraphicsHandle gc, int offsetY, int offsetX)
{
    if (isSelected())
    {
        return;
    }

    inset = offsetY;
    bounds.top -= offsetY;
    bounds.left -= offsetX;
    // A collapsed box is centred in the clip; because >> binds looser than -, the whole difference
    // is halved, e.g. clip left 0, width 240, item width 80 gives 0 + (160 >> 1) - 4 = 76. Colour
    // column 3 marks a dispatched item, column 4 a dirty one, and column 2 any other.
    WidgetPainter.drawLabeledBox(
        gc,
        touchHandler,
        dirty ? activeIcon : userData,
        description,
        Theme.colors[2][0],
        new Rect(
            collapsed ?
            clip.left + (clip.width - bounds.width >> 1) - 4 :
            bounds.left,
            bounds.top + 1,
            bounds.width,
            bounds.height - 2),
        9,
        dirty,
        needsLayout ? Theme.colors[2][3] : (dirty ? Theme.colors[2][4] : Theme.colors[2][2]),
        clip);
    bounds.top += offsetY;
    bounds.left += offsetX;
}

public final void onUpdate()
{
    if (isSelected())
    {
        return;
    }

    if (TreeWidget.hasWarned)
    {
        return;
    }

    // Key codes 16 and 512 count only outside canvas transitions, and the needsLayout check makes
    // the dispatch happen only one time.
    if (dirty && !MainCanvas.transitioning && !needsLayout)
    {
        if (InputState.isKeyPressed(16) || InputState.isKeyPressed(512))
        {
            needsLayout = true;
            Dispatcher.setActionItem(this);
        }
    }
}

public ExpandableItem(String toolTip, Object content, String label, String textStyle, String hint, Object extra, Object data)
{
    this.label     = toolTip;
    this.userData    = content;
    this.description = label;
    // extra must be a String or null, otherwise the cast throws ClassCastException.
    this.extra       = (String) extra;
    this.touchHandler         = new NativeHandle(placeholder);
    this.scrollY     = 2;
    this.activeIcon  = this.userData;
    // measureSize reads description, userData and touchHandler, so it must run after they are
    // assigned.
    measureSize();
    setMode(2, this.extra != null);
    setFocused(true);
}
}
