/*
 * Plain data holder with an id, address, name, tags and a use count.
 */
package unnamed;

final class ListItem {
	long id;
	String address;
	String name;
	String tags;
	int useCount;

	ListItem(PlaceStore owner) {}
}
