package unnamed;

/**
 * The ad category of a list page's ad request (NONE): the same static as DefaultValues.
 */
public class ListFilter extends DefaultValues {
}
