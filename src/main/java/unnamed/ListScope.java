package unnamed;

/**
 * The ad form factor of a list page's ad request (ALL = MOB_LARGE_BANNER): the same static as AdConstants.
 */
public class ListScope extends AdConstants {
}
