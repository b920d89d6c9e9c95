/*
 * Enumerates an InsertionOrderedTable by following MapEntry links from the node tailOf returns. It
 * yields each node's key or value depending on useKeys, and steps to previous or next depending on
 * reverse, until a null link ends it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class TreeEnumerator implements Enumeration
{
	private MapEntry nextNode;
	private boolean reverse = false;
	private boolean useKeys = false;

	TreeEnumerator(InsertionOrderedTable tree, boolean reverse, boolean useKeys)
	{
		nextNode = InsertionOrderedTable.tailOf(tree);
	}

	public final boolean hasMoreElements()
	{
		if(nextNode != null)
		{
			return true;
		}

		return false;
	}

	public final Object nextElement()
	{
		if(nextNode == null)
		{
			throw new NoSuchElementException();
		}
		else
		{
			Object element;
			element = this.useKeys?nextNode.key:nextNode.value;
			nextNode = this.reverse?nextNode.previous:nextNode.next;
			return element;
		}
	}
}
