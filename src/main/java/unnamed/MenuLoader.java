/*
 * Builds menu items from two resource files and hands out per-page copies of them. loadMenus reads
 * /menu.txt into menuCache, keyed by each record's first field, and reads /pagemenu.txt into
 * pageMenuCache, which maps a page type to its list of menu ids. getPageItems resolves those ids
 * against menuCache, so loadMenus must have run first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuLoader
{
	private static Hashtable menuCache = new Hashtable();
	private static Hashtable pageMenuCache = new Hashtable();

	public static void loadMenus()
	{
		try
		{
			// Both caches are cleared before refilling, so a reload replaces the earlier entries
			// instead of merging with them.
			menuCache.clear();
			Vector records = ResourceLoader.splitRecords("/menu.txt", "#");
			if (records != null && records.size() > 0)
			{
				// The loop starts at 1, so record 0 of /menu.txt never becomes a menu item.
				for (int i = 1; i < records.size(); i++)
				{
					Vector attrs = (Vector) records.elementAt(i);
					PlainItem item = new PlainItem(IconCache.getCached((String) attrs
							.elementAt(2)), IconCache.getCached((String) attrs.elementAt(3)), TextUtils
							.translate(TextUtils.replaceAll((String) attrs.elementAt(1), "##", "#")), NewsFeedHandler
							.parseNumber((String) attrs.elementAt(4)), NewsFeedHandler
							.parseNumber((String) attrs.elementAt(5)), null, 0, NewsFeedHandler
							.parseNumber((String) attrs.elementAt(6)), NewsFeedHandler
							.parseNumber((String) attrs.elementAt(7)), 8192,
							NewsFeedHandler.parseNumber((String) attrs.elementAt(8)), NewsFeedHandler
									.parseNumber((String) attrs.elementAt(9)), NewsFeedHandler
									.parseNumber((String) attrs.elementAt(10)));

					menuCache.put((Object) attrs.elementAt(0), item);
				}
			}

			pageMenuCache.clear();
			Vector pageMenus = ResourceLoader.splitRecords("/pagemenu.txt",
					"#");
			if (pageMenus != null && pageMenus.size() > 0)
			{
				for (int i = 0; i < pageMenus.size(); i++)
				{
					Vector pmenu = (Vector) pageMenus.elementAt(i);
					String type = (String) pmenu.elementAt(0);
					// The page type is removed from the record, so the stored vector holds only
					// the menu ids, in file order.
					pmenu.removeElementAt(0);

					pageMenuCache.put(type, pmenu);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	public static Vector getPageItems(String pagetype)
	{
		// Returns null when the page type is unknown; otherwise returns a vector with one item per
		// listed id.
		Vector pageItems = null;
		Vector items = null;
		if (pageMenuCache != null)
		{
			items = (Vector) pageMenuCache.get(pagetype);
			if (items != null)
			{
				PlainItem sitem;
				pageItems = new Vector();
				for (int i = 0; i < items.size(); i++)
				{
					String id = (String) items.elementAt(i);
					if (menuCache != null)
					{
						// Each call builds a new PlainItem from the cached one rather than handing
						// out the cached instance itself.
						sitem = new PlainItem((PlainItem) menuCache.get(id));
					}
					else
					{
						sitem = null;
					}
					if (sitem != null)
					{
						pageItems.addElement(sitem);
					}
				}
			}
		}
		return pageItems;

	}

}
