/*
 * Holds a widget's display data plus a weight, an index and a span, and takes no part in
 * interaction: it reports itself as neither interactive nor focusable, and its layout, click and
 * update hooks do nothing.
 */
package unnamed;

public final class PlainItem extends Widget
{
    public Object payload;
    private int weight;
    private int index2;
    private int span;
    public boolean enabled;
    
    /**
     * Copies the inherited display fields and the three extra values from obj; payload and
     * userData are shared references. enabled is not copied and stays true. A null obj leaves the
     * defaults: weight 0, index 0, span -1.
     */
    public PlainItem(final PlainItem obj) {
        super();
        this.weight = 0;
        this.index2 = 0;
        // span defaults to -1 rather than 0, and both getSpan and getState return that until a
        // constructor sets it.
        this.span = -1;
        this.enabled = true;
        if (obj != null) {
            this.userData = obj.userData;
            this.payload = obj.payload;
            this.description = obj.description;
            this.offsetX = obj.offsetX;
            this.offsetY = obj.offsetY;
            this.params = obj.params;
            this.layer = obj.layer;
            this.row = obj.row;
            this.col = obj.col;
            this.scrollY = obj.scrollY;
            this.weight = obj.weight;
            this.index2 = obj.index2;
            this.span = obj.span;
        }
    }
    
    /**
     * The index argument is stored in index2 and read back through getIndex.
     */
    public PlainItem(final Object userData, final Object payload, final String description, final int offsetX, final int offsetY, final String params, final int layer, final int row, final int col, final int scrollY, final int weight, final int index, final int span) {
        super();
        this.weight = 0;
        this.index2 = 0;
        this.span = -1;
        this.enabled = true;
        this.userData = userData;
        this.payload = payload;
        this.description = description;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.params = null;
        this.layer = layer;
        this.row = row;
        this.col = col;
        this.scrollY = scrollY;
        this.weight = weight;
        this.index2 = index;
        this.span = span;
    }
    
    public final int getSpan() {
        return this.span;
    }
    
    public final int getOffsetX() {
        return this.offsetX;
    }
    
    public final int getOffsetY() {
        return this.offsetY;
    }
    
    public final int getWeight() {
        return this.weight;
    }
    
    /** The same as getSpan: the tertiary group id. */
    public final int getState() {
        return this.span;
    }

    public final int getIndex() {
        return this.index2;
    }
    
    public final void setIndex(final int idx) {
        this.index2 = idx;
    }
    
    public final void layout(final GraphicsHandle g, final int x, final int y) {
    }
    
    public final boolean isInteractive() {
        return false;
    }
    
    public final boolean isFocusable() {
        return false;
    }
    
    public final void onClick() {
    }
    
    public final void onUpdate() {
    }
}
