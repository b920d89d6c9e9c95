// Stand-in for javax.microedition.location.Criteria (JSR-179): the stand-in provider takes no criteria.
package javax.microedition.location;

public class Criteria {
}
