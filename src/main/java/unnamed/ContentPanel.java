/*
 * Shows one child, an image item or a labelled text item, inside a themed panel that is neither
 * interactive nor focusable. The first constructor builds the image child from the link URL and
 * content. The second builds the text child and leaves userData null. onClick places whichever
 * child exists inside the panel and copies that child's height back into the panel. layout then
 * paints the frame, a marker picked by the expanded flag, and the child. setContent and setDirty
 * pass their state on to the child before storing it on the panel.
 */
package unnamed;

public final class ContentPanel extends Widget
{
    private ImageItem image;
    private LabelledTextItem text;
    /**
     * Set only by the image-variant constructor; the text variant leaves it at 0.
     */
    private long timestamp;
    /**
     * Picks which of the two marker icons layout draws; false until setExpanded is called.
     */
    private boolean expanded = false;

    public final boolean isInteractive()
    {
        return false;
    }

    public final boolean isFocusable()
    {
        return false;
    }

    public ContentPanel(String toolTip, Object content, String linkUrl, String label, String hint, long timestamp, NativeHandle font, int x, int y)
    {
        this.label = toolTip;
        userData = content;
        description = label;
        this.extra = null;
        this.timestamp = timestamp;
        touchHandler = new NativeHandle(placeholder);
        // The image child is made 48 by 48, and onClick later places it 48 pixels to the right of
        // the panel's left edge.
        this.image = new ImageItem("", "", false, linkUrl, null, 48, 48, 1, 32);
        this.image.setContent(content);
        this.image.setLinkUrl(linkUrl);
        setMode(16, false);
        updateBounds();
    }

    /**
     * Only toolTip and label reach the text child; userData stays null until setContent, and no
     * image child is created, so onClick and layout take the text branch.
     */
    public ContentPanel(String toolTip, Object content, String label, String detail, String hint, Object extra)
    {
        this.label = toolTip;
        userData = null;
        description = label;
        this.extra = null;
        touchHandler = new NativeHandle(placeholder);
        text = new LabelledTextItem(toolTip, null, label, null, null, null);
        setMode(16, false);
    }

    public final void setContent(Object content)
    {
        userData = content;
        // The bitmap is built before any null check, but its size is only read below when userData
        // is non-null.
        Bitmap image = new Bitmap(userData);

        if (text != null)
        {
            text.userData = content;
            text.updateBounds();
        }

        if (this.image != null)
        {
            this.image.setContent(content);
        }

        if (userData != null && (image.getWidth() != bounds.width || image.getHeight() != bounds.height))
        {
            bounds.width = image.getWidth();
            bounds.height = image.getHeight();

            if (canvas != null)
            {
                // Packs index above the low byte and layer into the low byte, e.g. index 3 and
                // layer 2 give 3 * 256 + 2 = 770.
                canvas.addChildId((index << 8) | layer);
            }
        }

        updateBounds();
    }

    /**
     * Text takes priority over image. The text child starts 24 pixels (14 + 10) right of the
     * panel's left edge and is narrowed by the same amount, e.g. a panel at left 0 and width 200
     * gives the text left 24 and width 176.
     */
    public final void onClick()
    {
        if (image != null)
        {
            image.onUpdate();
        }

        if (text != null)
        {
            text.setBoundsRect(
                bounds.left + 14 + 10,
                bounds.top,
                bounds.width - 14 - 10,
                -10000);
            text.setSize(
                bounds.left + 14 + 10,
                bounds.width - 14 - 10);
            text.setClip(clip);
            text.updateBounds();
            text.applyFlags(false, false, false, false, false, false, false);
            // The panel's height follows the laid-out text, so it is read only after updateBounds
            // and applyFlags have run.
            bounds.height = text.bounds.height;
        }
        else if (image != null)
        {
            image.setBoundsRect(
                bounds.left + 48,
                bounds.top,
                bounds.width - 48,
                -10000);
            image.setClip(clip);
            image.updateBounds();
            // The image variant likewise takes its height from the child after the child's
            // updateBounds.
            bounds.height = image.bounds.height;
        }
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Passes the flag to the text child when one exists, then stores it on the panel, where layout
     * hands it to the painter for both the frame and the marker.
     */
    public final void setDirty(boolean dirty)
    {
        if (text != null)
        {
            text.setDirty(dirty);
        }

        this.dirty = dirty;
    }

    public final boolean isExpanded()
    {
        return expanded;
    }

    public final void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public final void layout(GraphicsHandle gc, int offsetY, int offsetX)
    {
        // inset keeps the vertical offset of the most recent paint.
        inset = offsetY;
        // offsetY moves top and offsetX moves left, and the restore below mirrors that pairing
        // exactly.
        bounds.top -= offsetY;
        bounds.left -= offsetX;
        // Row 12 of the theme colours styles the panel; its column 1 is reused for the marker
        // below.
        WidgetPainter.drawPanel(gc, bounds, dirty, Theme.colors[12][0], dirty, Theme.colors[12][1], true, false, 1, clip);
        // This 3-pixel indent applies to the marker and the child, and it is taken off again
        // before the offsets are restored.
        bounds.left += 3;

        // the marker differs between the expanded and the collapsed state
        if (expanded)
        {
            WidgetPainter.drawImageAligned(gc, IconCache.getIconById(2019), bounds, 33, true, dirty, Theme.colors[12][1], clip);
        }
        else
        {
            WidgetPainter.drawImageAligned(gc, IconCache.getIconById(2018), bounds, 33, true, dirty, Theme.colors[12][1], clip);
        }

        if (text != null)
        {
            text.layout(gc, offsetY, offsetX);
        }
        else if (image != null)
        {
            image.layout(gc, offsetY, offsetX);
        }

        bounds.left -= 3;
        bounds.top += offsetY;
        bounds.left += offsetX;
    }

    /**
     * The text variant answers with the text child's bounds for the given argument; the image
     * variant returns the panel's own rectangle.
     */
    public final Rect getBounds(int arg)
    {
        if (text != null)
        {
            return text.getBounds(arg);
        }

        return bounds;
    }

    public final void onUpdate()
    {
    }
}
