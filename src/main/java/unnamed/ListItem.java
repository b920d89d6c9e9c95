package unnamed;

/**
 * Plain data holder; the owner passed in is not kept.
 */
final class ListItem {
	long id;
	String url;
	String name;
	String text;
	int type;

	ListItem(ListItemOwner owner) {}
}
