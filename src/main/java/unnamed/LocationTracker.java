/*
 * Tracks the device position through the JSR-179 location API on a background thread and reports
 * whether a usable fix exists. The constructor starts run(), which gets a LocationProvider and
 * registers this object as its listener. Provider callbacks then keep hasFix current, while
 * latitude and longitude change only through the static setters.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationTracker extends MapRenderer implements Runnable, LocationListener
{
	private double latitude;
	private double longitude;
	private LocationProvider provider;
	private boolean hasFix;

	public LocationTracker()
	{
		// The constructor returns at once and the provider lookup runs on the new thread, so
		// isFixed stays false until that succeeds and coordinates arrive.
		new Thread(this).start();
	}

	public final void run()
	{
		LocationTracker tracker = this;
		Criteria criteria = new Criteria();

		try
		{
			tracker.provider = LocationProvider.getInstance(criteria);
			// An interval, timeout and maximum age of 1 second ask for an update roughly every
			// second.
			tracker.provider.setLocationListener(tracker, 1, 1, 1);
			tracker.hasFix = true;
		}
		catch(SecurityException denied)
		{
			// A permission denial leaves the tracker without a fix, and no listener is registered.
			tracker.hasFix = false;
		}
		catch(Throwable error)
		{
			tracker.hasFix = false;
			error.printStackTrace();
		}
	}

	public final void locationUpdated(LocationProvider provider, Location location)
	{
		// State 1 is LocationProvider.AVAILABLE; an update arriving in any other state clears
		// hasFix and is dropped.
		if(provider.getState() != 1)
		{
			this.hasFix = false;
		}
		else
		{
			this.hasFix = true;
			LocationCallback callback = new LocationCallback(this, this, location);
			new Thread(callback).start();
		}
	}

	public final void providerStateChanged(LocationProvider provider, int state)
	{
		if(state == 1)
		{
			this.hasFix = true;
		}
		else
		{
			this.hasFix = false;
		}
	}

	public final double getLatitude()
	{
		return this.latitude;
	}

	public final double getLongitude()
	{
		return this.longitude;
	}

	public final boolean isFixed()
	{
		// A coordinate of exactly 0.0, the field default, counts as no position; for example,
		// latitude 0.0 with longitude 12.5 reads as not fixed.
		return this.hasFix && this.latitude != 0.0D && this.longitude != 0.0D;
	}

	// The names the status icon (isOpen) and the App dialect's lastFix (isValid) use for isFixed.
	public final boolean isOpen()
	{
		return isFixed();
	}

	public final boolean isValid()
	{
		return isFixed();
	}

	static double setLatitude(LocationTracker tracker, double latitude)
	{
		return tracker.latitude = latitude;
	}

	static double setLongitude(LocationTracker tracker, double longitude)
	{
		return tracker.longitude = longitude;
	}
}
