package unnamed;

/**
 * The location tracker as LocationCallback knows it: the callback writes the coordinates it reads
 * through these setters into the LocationTracker that started it.
 */
public abstract class MapRenderer
{
	static double setLatitude(MapRenderer renderer, double latitude)
	{
		// The cast throws ClassCastException unless the renderer is a LocationTracker, so no other
		// subclass may be passed.
		return LocationTracker.setLatitude((LocationTracker) renderer, latitude);
	}

	static double setLongitude(MapRenderer renderer, double longitude)
	{
		return LocationTracker.setLongitude((LocationTracker) renderer, longitude);
	}
}
