package unnamed;

import java.util.Vector;

/** EventQueue
 *
 * Bounded list of map points; the first entry is always kept.
 */
public final class EventQueue
{
  // maximum number of entries
  private int capacity = 32;

  private final Vector entries;

	EventQueue() 
	{
		entries = new Vector();
	}

  /**
   * Size is checked before adding, so with capacity 32 the 33rd call drops index 1 and the queue
   * stays at 32 entries.
   */
  public final synchronized void addEntry(double lat, double lon, int zoom, Object container, boolean isStopEvent)
  {
		if (size() >= capacity) 
		{
			// Remove the oldest entry after the first one - the first element is
			// never removed to keep the start location.
			entries.removeElementAt(1);
			entries.addElement(new MapPoint(lat, lon, zoom, container, isStopEvent));
		} 
		
		else 
		{
			entries.addElement(new MapPoint(lat, lon, zoom, container, isStopEvent));
		}
  }

	/**
	 * Throws if the queue is empty, because element 0 must exist.
	 */
	public final synchronized void trimToFirst() {
		// Leave only first location in event queue
		MapPoint aPoint = (MapPoint)entries.elementAt(0);
		entries.removeAllElements();
		entries.addElement(aPoint);
  }

  public final synchronized void clear()
  {
		entries.removeAllElements();
  }

  final void updateEntries(int zoom) 
	{
    for (int i = 0; i < entries.size(); i++) 
		{
      ((MapPoint)entries.elementAt(i)).computeTile(zoom);
    }
  }

  final synchronized int size()
  {
    return entries.size();
  }

  final MapPoint getEntry(int index) 
	{
		return (MapPoint)entries.elementAt(index);
  }
}
