package unnamed;

/**
 * A friend entry of a list page; PlaceInfo is the only kind.
 */
public abstract class Route {

    /**
     * Handlers reach the person behind a list entry through this, as PersonDetailHandler does with
     * PlaceInfo.
     */
    public abstract UserProfile getUser();
}
