package unnamed;

/**
 * The ad type of a list page's ad request (DESCENDING = DISPLAY, ASCENDING = TEXT_LINK): the same statics as DisplayConstants.
 */
public class ListSort extends DisplayConstants {
}
