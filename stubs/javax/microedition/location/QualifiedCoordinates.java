// Stand-in for javax.microedition.location.QualifiedCoordinates (JSR-179): the type Location.getQualifiedCoordinates returns.
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    QualifiedCoordinates(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
