package unnamed;

/**
 * Image size names (ICON_TYPE): the same statics as PlaceTypes.
 */
public class Model extends PlaceTypes {
}
