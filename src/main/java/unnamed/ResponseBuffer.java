/*
 * Appends bytes to a fixed-size array and collects PlainItems in a vector that is created on first
 * use; getLength tells how many bytes of getData are filled.
 */
package unnamed;

import java.util.Vector;

public final class ResponseBuffer
{
    private byte[] data = null;
    private int length = 0;
    
    private Vector items = null;
    
    public ResponseBuffer(int size)
	{
		super();
		data = new byte[size];
	}
    
    public final void writeByte(byte b)
    {
        if(data != null)
        {
            // There is no bounds check, so writing more bytes than the constructor's size raises
            // ArrayIndexOutOfBoundsException.
            data[length++] = b;
        }
    }
    
    public final void addItem(PlainItem item)
    {
        if(item != null)
        {
            if(items == null)
            {
                items = new Vector();
            }
            items.addElement(item);
        }
    }
    
    /**
     * Returns null until the first non-null item has been added.
     */
    public final Vector getItems()
    {
        return items;
    }
    
    public final byte[] getData()
    {
        return data;
    }
    
    public final int getLength()
    {
        return length;
    }
}
