package unnamed;

public final class TextInputField extends Widget
{

    private int pattern[] = null;
    private boolean focused2;

    /**
     * The argument is ignored; any call switches the widget to the bevelled separator drawing.
     */
    public final void setFocused2(boolean focused2)
    {
        this.focused2 = true;
    }

    /** The same as setFocused2. */
    public final void setFilled(boolean filled)
    {
        setFocused2(filled);
    }

    public final void setReadOnly(boolean readOnly)
    {
        setFocused2(readOnly);
    }

	public TextInputField(String text, int pattern[], int mh)
    {
        focused2 = false;
        description = text;
        this.pattern = pattern;
        marginTop = mh;
        touchHandler = new NativeHandle(placeholder);
        super.setFocused(false);
    }

    /**
     * Height becomes the larger of marginTop and MainCanvas.headerHeight when there is text, or
     * just marginTop when there is none.
     */
    public final void onClick()
    {
        // Use whichever is the larger value
                bounds.height = marginTop > MainCanvas.headerHeight ? marginTop : MainCanvas.headerHeight;
                
                if (description != null)
                {
                	if (placeholder == null) 
                	{
            			placeholder = MainCanvas.primaryBuffer;
            		}
                	
                            // Repeat the text until it is at least as wide as the widget
                            while (description.length() > 0 && touchHandler.findIndex(description) < bounds.width)
                            {
                            		description = new StringBuffer().append(description).append(description).toString();
                            }
                            // Trims the repeated text back to the exact widget width.
                            description = WidgetPainter.clipText(description, touchHandler, 0, bounds.width, false);                   
                        
                }
                else
                	bounds.height = marginTop;
    }

    /**
     * The offsets are subtracted before drawing and added back at the end, so bounds are unchanged
     * afterwards. offsetY shifts top and offsetX shifts left.
     */
    public final void layout(GraphicsHandle g, int offsetY, int offsetX)
    {
        inset = offsetY;
        
        // Shift the bounds by the offset while drawing
        bounds.top -= offsetY;
        bounds.left -= offsetX;
        
        if (description == null && pattern != null)
        {
            if (!focused2)
            {
            	// Centre the pattern lines vertically
                int midy = (bounds.height - pattern.length) / 2;
                if (midy < 0)
                    midy = 0;
                
                // Loop through length of pattern
                for (int i = 0; i < pattern.length && midy + i <= bounds.height; i++)
                    
                	WidgetPainter.drawRectOutline(g, bounds.left, bounds.top + midy + i, bounds.left + bounds.width, bounds.top + midy + i, pattern[i], true, clip);

               
            } else
            {
            	// Bevel top
                WidgetPainter.drawShadedBevel(g, 13816530, 15132390, new Rect(bounds.left, (bounds.top + bounds.height / 2) - 1, bounds.width, 1), true, true, false, 0, true, clip);
                
                // Bevel bottom
                WidgetPainter.drawShadedBevel(g, 13816530, 2894892, new Rect(bounds.left, bounds.top + bounds.height / 2, bounds.width, 1), true, true, false, 0, true, clip);
            }
        }
        
        // Restore the bounds
        bounds.top  += offsetY;
        bounds.left += offsetX;

    }

    public final void onUpdate()
    {
    }

	public final boolean isInteractive()
	{
		return true;
	}

	public final boolean isFocusable()
	{
		return true;
	}

}
