package unnamed;

/**
 * Base of every item placed on a Popup; layer packs group and id, and row/col give its slot for
 * removeItem and findItem.
 */
public abstract class Widget extends ModeFlags
{
    public TreeWidget canvas = null;
    public int index =  -1;
    
    public Popup screen = null;
    
    public String label=null;
    
    public Object userData=null;
    
    public String title = null;
    public String description = null;
    public String params = null;
    public String extra = null;
    
    public PopupMenu animation = null;
	private ChainBuilder sprite = null;
	private boolean visible = false;
	
    public int layer=0;
    public int row=-1;
    public int col=-1;
    public int offsetX=-1;
    public int offsetY=-1;
    public int scrollY=-1;
    protected int padLeft = 0;
    protected int padTop = 0;
    public Rect bounds = new Rect();
    public Rect clip = new Rect();
    protected int marginLeft = 0;
    protected int marginTop = 0;
    protected int marginRight = 0;
    protected int marginBottom = 0; 
    protected Object placeholder = MainCanvas.primaryBuffer;
    
    public NativeHandle touchHandler = null;

    protected int highlight = -1;

    
    protected boolean dirty = false;
    protected boolean focused = false;
    
    public int inset = 0;
    
    public boolean hidden = false;

    protected boolean stretch = false;
    
    private boolean selected = false;
    public final Popup getScreen(){
        return screen;
    }
    public final boolean isSelected(){
    	return selected;
    }
    /**
     * Selecting a widget drops its focus and dirty flags; deselecting leaves them as they are.
     */
    public final void setSelected(boolean u){
    	if(u){
	    	focused = false;
	    	dirty = false;
    	}
    	selected = u;
    }
    public abstract void layout(GraphicsHandle g, int offsetY, int offsetX);

    public abstract void onClick();
    
    public abstract void onUpdate();
    public abstract boolean isInteractive();
    public abstract boolean isFocusable();
    public final void setLayout(int u, int v, int r)
    {
    	layer = u;
        row = v;
        col = r;
    }
    
    /** The same as setLayout: layer, row, column. */
    public final void layout(int u, int v, int r) {
        setLayout(u, v, r);
    }

    public final void setPlacement(int u, int v, int r) {
        setLayout(u, v, r);
    }

    public final void setOrigin(int u, int v, int r) {
        setLayout(u, v, r);
    }

    public void setScrollY(int y) {
    	scrollY = y;
    }
    
    public final void setBounds(Rect b)
    {
    	bounds.setFrom(b);
    }
    
    /** The same as setBoundsRect. */
    public final void setBounds(int x, int y, int w, int h)
    {
    	setBoundsRect(x, y, w, h);
    }

    public final void setBoundsRect(int x, int y, int w, int h)
    {
    	bounds.set(x,y,w,h);
    }
    /**
     * Only the size is used; the clip always starts at 0,0 and x and y are ignored.
     */
    public final void setClipRect(int x, int y, int w, int h)
    {
    	clip.set(0,0,w, h);
    }
    public final void setClip(Rect r)
    {
        clip.setFrom(r);
    }
    
    public void setDirty(boolean d) {
    	dirty = d;
    }
    /**
     * A touch that starts must have the widget's top inside the clip; later touches only need some
     * vertical overlap. Either way the widget is marked dirty.
     */
    public boolean handleTouch(int tag, boolean start, Rect bounds)
    {
        if(start) {
            if(!isOnScreen()) return false;
        }
        else {
        	if(!isInClip()) return false;
        }
        dirty = true;
        return true;
    }
    public boolean isOnScreen() {
    	// inset moves the hit box up so a widget drawn above its bounds can still be tested.
    	Rect b = new Rect(bounds.left, bounds.top-inset, bounds.width, bounds.height);
    	return WidgetPainter.isTopInside(b, clip);
	}
    
    public boolean isInClip() {
		Rect b = new Rect(bounds.left, bounds.top-inset, bounds.width, bounds.height);
        return WidgetPainter.overlapsVertically(b, clip);
	}
    public boolean isHit(boolean for_touch) {
    	return isInClip();
	}
    public final void setFocused(boolean f)
    {
        focused = f;
    }
    public final boolean isFocused()
    {
    	return focused;
    }
    public final void attachTo(TreeWidget c, int i) {
    	canvas = c;
    	index = i;
    }

	public final int getStatus() {
		if(canvas==null)
			return 0;
		return canvas.hasFooter?ScrollBar.barWidth:0;
	}
	
	public Rect getBounds(int offset) {
		return bounds;
	}	
	
	public Widget self() { return this; }

	// The names MenuPanel uses for the members above.

	/** The same as isInteractive: the widget takes its own line. */
	public final boolean canCaptureInput() {
		return isInteractive();
	}

	/** The same as isFocusable: the next widget starts a new line. */
	public final boolean endsLine() {
		return isFocusable();
	}

	/**
	 * Whether the widget shows at least in part (isInClip): a tree is focusable when its selected
	 * panel's focused item is (TreeWidget.onClick, MenuPanel's first focus). Not isOnScreen, which
	 * needs the whole height inside the clip: a tall first item (the details list of a POI page)
	 * then left its tabs unfocusable, and no key reached the page.
	 */
	public final boolean isActive() {
		return isInClip();
	}

	/** The same as layout: paints the widget shifted by the offsets. */
	public final void paint(GraphicsHandle g, int offsetY, int offsetX) {
		layout(g, offsetY, offsetX);
	}

	/** The same as onClick: lays the widget out again. */
	public final void updateBounds() {
		onClick();
	}

	public final boolean isHidden() {
		return hidden;
	}

	/** A stretched widget takes the whole width of its line. */
	public final void setStretch(boolean s) {
		stretch = s;
	}
	
	public final void setOffset(int x, int y){
		offsetX = x;
		offsetY = y;
	}

	/** The same as setOffset: the action code and its argument. */
	public final void setAction(int x, int y){
		setOffset(x, y);
	}

	/** Called on every item of a panel each update; the same as onUpdate unless overridden. */
	public void tick() {
		onUpdate();
	}
	
	public final void setCanvasVisible(boolean u) {
		if(canvas!=null) {
			canvas.bubbleTouch(index, u);
		} 
	}
	
	

	/**
	 * Returns true for as long as an animation exists. When it ends, the focused item and this
	 * widget are handed to EventDispatcher, then the canvas is told it is no longer visible.
	 */
	public final boolean updateAnimation(){
		if(animation!=null) {
			animation.update();
			if(animation.isFinished()){
                PlainItem item=animation.getDeepestFocusedItem();
                if(item!=null)
            	{
                	EventDispatcher.setPendingMessage(item);
                	EventDispatcher.setActionItem(this);
            	}
                animation = null;
                setCanvasVisible(false);
            }
            TreeWidget.hasWarned = true;	
            return true;
		}
		return false;
	}
	
	/**
	 * A negative pick coordinate means the centre of the visible part of the bounds, e.g. left 10
	 * and width 40 give x 30.
	 */
	public final void startAnimation(int pickX,int pickY)
    {
		Rect b = new Rect(bounds.left, bounds.top-inset, bounds.width, bounds.height);
		boolean visible = b.intersect(clip);
		if(visible && canvas!=null) {
			// The target is looked up once and then cached in sprite.
			if(sprite==null) sprite = canvas.findTarget(index, scrollY);
			if(sprite!=null) {
				ChainBuilder m = sprite;
				if(pickX<0) pickX = b.left+(b.width >> 1);
				if(pickY<0) pickY = b.top+(b.height >> 1);
				
	
	            animation = new PopupMenu(m, 0,
	                                    pickX, pickY, clip,
	                                    2,
	                                    0,
	                                    0,
	                                    0,
	                                    -1,
	                                    32);
	            
	            setCanvasVisible(true);
			}
		}
    }
	
	/**
	 * The low 16 bits hold the id and the high 16 bits the group; the all-ones id 0xffff stands
	 * for no id and gives -1.
	 */
	public final int getId(){
		if((layer&0xffff) == 0xffff)
			return -1;
		return (layer&0xffff);
	}
	public final int getGroup(){
		return (layer>>16)&0xffff;
	}
	public final String getExtra(){
		return extra;
	}
	public boolean matchesLabel(String text) {
		if(label==null || label.trim().length()==0)
			return false;
		return label.compareTo(text)==0;
	}
}
