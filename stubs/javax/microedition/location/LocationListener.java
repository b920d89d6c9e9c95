// Stand-in for javax.microedition.location.LocationListener (JSR-179): receives the stand-in provider's updates.
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
