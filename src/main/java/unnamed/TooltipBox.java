package unnamed;

import java.util.Vector;

/**
 * A framed box of text: a tooltip above a widget, or a centred alert with an icon. MainCanvas
 * paints it over everything else.
 */
public final class TooltipBox {
    private Vector lines;
    private Object font;
    private Object icon = null;
    private Rect box = new Rect();
    private int padding;

    /**
     * A tooltip centred on x and placed above the item whose bottom is at y and which is h high,
     * or below that bottom when there is no room above; kept inside clip.
     */
    public TooltipBox(String text, int x, int y, int h, Object font, Rect clip, int padding) {
        this.font = font;
        this.padding = padding;
        NativeHandle fm = new NativeHandle(font);
        lines = new Vector();
        // A null text leaves lines empty and the box unset, so paint draws nothing.
        if (text == null) {
            return;
        }
        lines.addElement(text);
        // Example: text 40 wide with padding 3 gives a box 46 wide.
        int w = fm.textWidth(text) + (padding << 1);
        int bh = fm.getLineHeight() + (padding << 1);
        int left = x - (w >> 1);
        // First pushed left to fit clip's right edge. If the box is wider than clip, its left edge
        // still wins.
        if (left + w > clip.left + clip.width) left = clip.left + clip.width - w;
        if (left < clip.left) left = clip.left;
        int top = y - h - bh;
        // When there is no room above, the box's top sits at y, the item's bottom.
        if (top < clip.top) top = y;
        box.set(left, top, w, bh);
    }

    /** An alert centred on the screen: the icon on the left, the text wrapped to the rest. */
    public TooltipBox(String text, Object font, int padding, Object icon, boolean withIcon) {
        this.font = font;
        this.padding = padding;
        if (withIcon) {
            this.icon = icon;
        }
        NativeHandle fm = new NativeHandle(font);
        // The icon width includes one padding gap between the icon and the text.
        int iconWidth = this.icon != null ? new Bitmap(this.icon).getWidth() + padding : 0;
        int w = MainCanvas.screenWidth - (padding << 1);
        // Example: screen 240 and padding 4 give w=232. A 16-wide icon leaves 232-20-8 = 204 for
        // the text.
        lines = TextUtils.wrapText(text, fm, w - iconWidth - (padding << 1), w - iconWidth - (padding << 1));
        int bh = lines.size() * fm.getLineHeight() + (padding << 1);
        // The box is never shorter than the icon plus padding above and below.
        if (this.icon != null && bh < new Bitmap(this.icon).getHeight() + (padding << 1)) {
            bh = new Bitmap(this.icon).getHeight() + (padding << 1);
        }
        box.set(padding, (MainCanvas.screenHeight - bh) >> 1, w, bh);
    }

    public final void paint(GraphicsHandle g) {
        // Also stops an alert whose text wrapped to no lines.
        if (lines.size() == 0) {
            return;
        }
        Rect screen = new Rect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        WidgetPainter.drawPanel(g, box, true, ColorTable.colors[9][0], true, ColorTable.colors[9][1], true, true, 0, screen);
        int left = box.left + padding;
        if (icon != null) {
            Bitmap b = new Bitmap(icon);
            WidgetPainter.drawImageAligned(g, icon, new Rect(left, box.top, b.getWidth(), box.height), 36, true, false, 0, screen);
            left += b.getWidth() + padding;
        }
        int lineHeight = new NativeHandle(font).getLineHeight();
        for (int i = 0; i < lines.size(); i++) {
            Rect r = new Rect(left, box.top + padding + i * lineHeight, box.left + box.width - padding - left, lineHeight);
            WidgetPainter.drawTextAligned(g, r, (String) lines.elementAt(i), ColorTable.colors[9][2], font, 33, false, 0, false, 0, true, screen);
        }
    }
}
