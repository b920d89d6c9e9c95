/*
 * Describes one laid-out cell as a rectangle plus either text or an image data object, and for
 * images also records a width-to-height ratio.
 */
package unnamed;

	    public final class ItemLayout
	    {
	    	public Rect layout = new Rect();
			public String text;
			public Object data;	
			public int ratio;
			public ItemLayout(LabelledTextItem item, String text, int x, int y, int w, int h)
			{
			this.text = text;
			layout.set(x,y,w,h);
			}
			// image entry: keeps the width to height ratio of the data
			public ItemLayout(LabelledTextItem item,Object data, String argbString, int x, int y, int w, int h)
			{
			layout.set(x,y,w,h);
			this.data = data;
			this.text=null;
			// The ratio is integer division, so a 300 by 200 bitmap gives 1 and a 100 by 300
			// bitmap gives 0.
			ratio = new Bitmap(data).getWidth() / new Bitmap(data).getHeight();
			}
				
	    }
