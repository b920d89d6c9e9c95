package unnamed;

/**
 * The ad category NONE, under the name PageNavigator uses: the same static as DefaultValues.
 */
public class FilterModes extends DefaultValues {
}
