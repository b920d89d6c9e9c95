/*
 * Keeps a horizontal strip of item groups for a TreeWidget host and routes adding, removal, input
 * and painting through it. groups holds one Vector of MenuPanel per strip position, itemAt picks
 * the active panel of a position, and selectedIndex names the position the strip is on. addItem
 * and addGroupedItem place incoming widgets into existing panels or into new groups inserted in
 * order of the low 16 bits of their ids; the removal methods keep selectedIndex in range and
 * renumber panels through shiftGroupsFrom. processInput moves the selection or enters the active
 * panel, and paintItems fits a window of tabs around the selection and draws it, while
 * cursorActive tells whether keys act on the strip or on the active panel.
 */
package unnamed;

import java.util.Vector;

public final class ItemListPanel
{
	/**
	 * The owning widget; its layer, col, canvas, bounds and clip steer every add, layout and paint
	 * step.
	 */
	protected TreeWidget host = null;
	
	/**
	 * Vector of Vectors: each inner Vector is one strip position holding MenuPanels. It is created
	 * lazily by addItem or addGroupedItem, so every reader checks it for null.
	 */
	protected Vector groups = null;
	
	/**
	 * Index into groups of the shown group. It drops to -1 when the last group is removed; itemAt
	 * then returns null, and processInput puts it back to 0 on the next dirty tick.
	 */
	public int selectedIndex = 0;
	
	/**
	 * Set to the old selection before each back or forward move in processInput.
	 */
	private int previousIndex = 0;
	
	private boolean dirty = false;
	
	private int anchorIndex = 0;

	/**
	 * First and last group index of the tab window paintItems draws; both are recomputed only
	 * while layoutDirty is set.
	 */
	private int firstVisible = 0;
	
	private int lastVisible = 0;

	/**
	 * Direction of the last move, 4 after moving back and 8 after moving forward, as processInput
	 * sets it; paintItems uses it to choose which edge of the window stays put.
	 */
	private int scrollMode = 8;

	/**
	 * Set by moves, refreshes and group removals; paintItems recomputes the window, then clears
	 * it.
	 */
	private boolean layoutDirty = true;

	private int selectedX = -1;
	
	private boolean suppressed = false;
	
	/**
	 * True while refreshItems runs, and paintItems draws nothing meanwhile.
	 */
	private boolean layingOut = false;
	
	/**
	 * True while the strip holds the keys: processInput runs none of its move, enter or select
	 * branches unless it is set.
	 */
	private boolean cursorActive = false;
	
	private PopupMenu overlay = null;
	
	private boolean hidden = false;

	/**
	 * Tab widget of the selected group, cached by paintItems for its drawing loop.
	 */
	private LabelItem selectedItem = null;
	
	/**
	 * Rectangles of the areas drawn in the first paint after a relayout; cleared when the window
	 * is recomputed.
	 */
	private Vector snapshots = new Vector();
	
	/**
	 * Area of the selected tab's text; updated only while host.scrollY is 256.
	 */
	private Rect selectionRect = new Rect();

	public ItemListPanel(TreeWidget host)
	{
		super();
		this.host = host;
	}

	/**
	 * Places a widget into the strip and returns whether it was taken. Items on the host's own
	 * layer take a fast path; otherwise only hosts with a negative id try merging into existing
	 * groups, and any other host ends with false.
	 */
	public final boolean addItem(Widget item)
	{
		// A host without a canvas starts with the cursor on the strip.
		if (groups == null)
		{
			groups = new Vector();
			
			if (host.canvas == null)
			{
				cursorActive = true;
			}
		}
		
		if(this.host != null)
		{
			if(this.host.layer == item.layer)
			{
				// An item whose row equals the host's col is a strip-level item; other items on
				// this layer only try the existing groups.
				if(item.row == this.host.col)
				{
					if(item != null)
					{
						// scrollY 65536 marks an item that gets a group of its own. It is attached
						// with groups.size() as its index before addGroupedItem places the group;
						// an ordered insert then renumbers later panels through shiftGroupsFrom.
						if(item.scrollY == 65536)
						{
							item.attachTo(this.host, groups.size());
							
							addGroupedItem(new MenuPanel(this, item));
							
							if(this.host.scrollY == 256 && this.host.canvas != null)
							{
								this.host.canvas.routeKey(this.host.layer);
							}
							
							this.host.showLogo = true;
							
							// child id packs the group index above the layer
							this.host.addChildId((((groups.size() - 1) << 8) | item.layer));
							
							return true;
						}
						
						// Other strip-level items go to group 0, creating a group around an empty
						// panel first when the strip has none.
						if(groups.size() == 0)
						{
							addGroupedItem(new MenuPanel(this, null));
						}
						
						tryAddToGroup(item, 0, false);
						
						this.host.addChildId(((0 << 8) | item.layer));
						
						return true;
					}
				}
				else
				{
					// The first panel of any group that accepts the item ends the call.
					for(int i = 0; i < groups.size(); i++) 
					{
						if(tryAddToGroup(item, i, false))
						{
							return true;
						}
					}
				}
			}

			if(this.host.getId() < 0)
			{
				// An exception while scanning the groups is swallowed, and control falls through
				// to the fallback after the loop.
				try
				{
					for(int groupIndex = 0; groupIndex < groups.size(); groupIndex++)
					{
						boolean flag = false;
						
						Vector groupRef = (Vector) groups.elementAt(groupIndex);
						
						if(item.scrollY == 65536)
						{
							// For a col-0 new-group item with update=1, a panel that consumes the
							// item's group retargets the item onto that panel's layer and this
							// group's index, so the same-layer test just below can let that panel
							// take it.
							if(item.col == 0)
							{
								String sState = NewsFeedHandler.extractValue(item.params,"update");
								
								if(sState != null && sState.trim().compareTo("1") == 0)
								{
									flag = true;
								}
								
								for(int p = 0; p < groupRef.size(); p++)
								{
									MenuPanel storeItem = (MenuPanel) groupRef.elementAt(p);
									
									if(flag && storeItem != null && storeItem.consumeId(item.getGroup(), false))
									{
										if(storeItem.getSelectedItem() != null)
										{
											item.layer = storeItem.getSelectedItem().layer;
										}
										else
										{
											item.layer = this.host.layer;
										}
										
										item.index = groupIndex;
									}

									if(storeItem != null && storeItem.getSelectedItem() != null)
									{
										if(storeItem.getSelectedItem().layer == item.layer)
										{
											if(storeItem.addItem(item, groupIndex))
											{
												return true;
											}
										}
									}
								}
							}
						}

						// Second pass for col-0 new-group items: only a group whose first panel
						// shows the same id is considered, others are skipped with continue.
						if(item.scrollY == 65536 && item.col == 0)
						{
							if(groupRef.size() > 0)
							{
								MenuPanel storeItem = (MenuPanel) groupRef.elementAt(0);
								
								if(storeItem != null && storeItem.getSelectedItem() != null && storeItem.getSelectedItem().getId() != item.getId())
								{
									continue;
								}

								if(storeItem != null)
								{
									// The group is trimmed down to MainCanvas.padding entries,
									// always dropping the first panel whose taskID is not chat, im
									// or mess. If every remaining panel carries one of those
									// taskIDs, nothing can be removed and the trim stops.
									int lastSize = -1;
									
									while(groupRef.size() > MainCanvas.padding && groupRef.size() != lastSize)
									{
										lastSize = groupRef.size();
										
										for(int i = 0; i < groupRef.size(); i++)
										{
											storeItem = (MenuPanel) groupRef.elementAt(i);
											
											String taskID = null;
						
											if(storeItem.getSelectedItem() != null)
											{
												taskID = NewsFeedHandler.extractValue(storeItem.getSelectedItem().params,"taskID");
											}
						
											if(taskID == null || (taskID.toLowerCase().compareTo("chat") != 0 && taskID.toLowerCase().compareTo("im") != 0 && taskID.toLowerCase().compareTo("mess") != 0))
											{
												groupRef.removeElementAt(i);
												
												break;
											}
										}
									}
									
									flag = false;

									int j = -1;

									// Finds the first panel that consumes the item's group, and
									// switches off every active panel while remembering the last
									// one that was active.
									for(int i = 0; i < groupRef.size(); i++)
									{
										storeItem = (MenuPanel) groupRef.elementAt(i);
										
										// Once flag is set the && short-circuits, so consumeId is
										// called only up to the first panel that accepts.
										if(!flag && storeItem.consumeId(item.getGroup(), true))
										{
											flag = true;
										}

										if(storeItem.active)
										{
											j = i;
											
											storeItem.setActive(false);
										}
									}

									// No panel consumed the group: the previously active panel is
									// switched back on, the item is not added anywhere, and the
									// call still reports true.
									if(!flag)
									{
										if(j >= 0 && j < groupRef.size())
										{
											storeItem = (MenuPanel) groupRef.elementAt(j);
											
											storeItem.setActive(true);
										}
										
										return true;
									}

									// When the group being extended is the selected one, the
									// cursor returns to the strip.
									if(this.selectedIndex == groupIndex)
									{
										cursorActive = true;
									}
									
									// The item becomes a new active panel appended to this group,
									// so itemAt returns it from now on.
									item.attachTo(host, groupIndex);

									storeItem = new MenuPanel(this, item);
									
									storeItem.setActive(true);
									
									groupRef.addElement(storeItem);
									
									return true;
								}
							}
						}
						
						// Otherwise plain acceptance by any panel is tried first, then the
						// id-matching path of tryAddToGroup.
						if(tryAddToGroup(item, groupIndex, false))
						{
							return true;
						}
						
						if(tryAddToGroup(item, groupIndex, true))
						{
							return true;
						}
					}
				}
				catch(Exception e)
				{
				}

				// Fallback after the loop, mirroring the fast path: a new group for scrollY 65536,
				// otherwise group 0, and here true only when a panel in group 0 accepts the item.
				if (item != null)
				{
					if(item.scrollY == 65536)
					{
						item.attachTo(this.host, groups.size());

						addGroupedItem(new MenuPanel(this, item));

						this.host.showLogo = true;

						this.host.addChildId((((groups.size() - 1) << 8) | item.layer));
						
						return true;
					}
					
					if(groups.size() == 0)
					{
						addGroupedItem(new MenuPanel(this, null));
					}
					
					if(tryAddToGroup(item, 0, false))
					{
						this.host.addChildId(((0 << 8) | item.layer));
						
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Puts a panel beside panels already grouped under the same layer and col, or else into a new
	 * group. Example: first panels with low ids 3 and 7 and a new panel with 5 give a new group at
	 * index 1, and shiftGroupsFrom(1) renumbers the old id-7 group to index 2. Equal ids land
	 * after the existing group because the test is strict, and a panel with no selected item
	 * always gets a new group.
	 */
	private void addGroupedItem(MenuPanel group)
	{
		if(group == null)
		{
			return;
		}
		
		if(groups == null)
		{
			groups = new Vector();
		}
		
		if(group.getSelectedItem() != null)
		{
			// Only each group's first panel is compared, as the group's representative.
			for(int i = 0; i < groups.size(); i++)
			{
				Vector groupRef = (Vector) groups.elementAt(i);
				
				if(groupRef.size() > 0)
				{
					MenuPanel storeItem = (MenuPanel) groupRef.elementAt(0);
					
					if(storeItem.getSelectedItem() != null)
					{
						if(storeItem.getSelectedItem().layer == group.getSelectedItem().layer && storeItem.getSelectedItem().col == group.getSelectedItem().col)
						{
							// This trim protects only chat and im panels, unlike the trim in
							// addItem, which also keeps mess. If every panel is protected, the
							// trim stops.
							int lastSize = -1;
							
							while(groupRef.size() > MainCanvas.padding && groupRef.size() != lastSize)
							{
								lastSize = groupRef.size();
								
								for(int j = 0; j < groupRef.size(); j++)
								{
									storeItem = (MenuPanel) groupRef.elementAt(j);
									
									String taskID = null;
				
									if(storeItem.getSelectedItem() != null)
									{
										taskID = NewsFeedHandler.extractValue(storeItem.getSelectedItem().params,"taskID");
									}
				
									if(taskID == null || (taskID.toLowerCase().compareTo("chat") != 0 && taskID.toLowerCase().compareTo("im") != 0))
									{
										groupRef.removeElementAt(j);
										
										break;
									}
								}
							}

							// With update=1 a panel showing the same row and col is replaced in
							// place, keeping its position; without it, or when none matches, the
							// panel is appended.
							String value = NewsFeedHandler.extractValue(group.getSelectedItem().params,"update");
							
							if(value != null && value.trim().compareTo("1") == 0)
							{
								for(int j = 0; j < groupRef.size(); j++)
								{									
									storeItem = (MenuPanel) groupRef.elementAt(j);
									
									if(storeItem.getSelectedItem() != null && storeItem.getSelectedItem().row == group.getSelectedItem().row && storeItem.getSelectedItem().col == group.getSelectedItem().col)
									{
										groupRef.setElementAt(group, j);
										
										return;
									}
								}
							}
							
							groupRef.addElement(group);
							
							return;
						}
					}
				}
			}
		}
			
		Vector store = new Vector();
		
		store.addElement(group);
		
		boolean flag = false;
		
		for(int i = 0; i < groups.size(); i++)
		{
			Vector groupRef = (Vector) groups.elementAt(i);
		
			if(groupRef.size() > 0)
			{
				MenuPanel storeItem = (MenuPanel) groupRef.elementAt(0);
		
				// Only the low 16 bits of the selected ids decide the order of groups.
				if((storeItem.getSelectedId() & 0xffff) > (group.getSelectedId() & 0xffff))
				{
					groups.insertElementAt(store, i);
					
					shiftGroupsFrom(i);
					
					flag = true;
					
					break;
				}
			}
		}
		
		if(!flag)
		{
			groups.addElement(store);
		}
	}
	
	/**
	 * Offers item to the panels of one group. In plain mode any panel's addItem may accept it. In
	 * complex mode panels are walked while their selected item carries the item's id, stopping at
	 * the first with another id or none; a panel that consumes the item's group moves the item
	 * onto its layer before addItem is tried. A missing group gives false.
	 */
	private boolean tryAddToGroup(Widget item, int index, boolean complex) 
	{
		if(groups != null && groups.size() > index)
		{
			Vector groupRef = (Vector) groups.elementAt(index);
		
			if(!complex)
			{
				for(int i = 0; i < groupRef.size(); i++)
				{
					if(((MenuPanel) groupRef.elementAt(i)).addItem(item, index))
					{
						return true;
					}
				}
			}
			else
			{
				for(int i = 0; i < groupRef.size(); i++)
				{
					MenuPanel storeItem = (MenuPanel) groupRef.elementAt(i);
					
					if(storeItem != null)
					{
						if(storeItem.getSelectedItem() != null && storeItem.getSelectedItem().getId() == item.getId())
						{
							if(storeItem.consumeId(item.getGroup(), false))
							{
								if(storeItem.getSelectedItem() != null)
								{
									item.layer = storeItem.getSelectedItem().layer;
								}
								else
								{
									item.layer = host.layer;
								}
								
								if(storeItem.addItem(item, index))
								{
									return true;
								}
							}
						}
						else
						{
							break;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns a group's active panel. When none is active, the last panel is switched on and
	 * returned, so this lookup changes state. Null for no groups, an index out of range or an
	 * empty group.
	 */
	public final MenuPanel itemAt(int index)
	{
		if(groups == null || index < 0 || index >= groups.size())
		{
			return null;
		}
		
		MenuPanel item = null;

		Vector groupRef = (Vector) groups.elementAt(index);
		
		if(groupRef != null && groupRef.size() > 0)
		{
			for(int i = 0; i < groupRef.size(); i++)
			{
				item = (MenuPanel) groupRef.elementAt(i);
				
				if(item.active)
				{
					break;
				}
				
				item = null;
			}
			
			if(item == null)
			{
				item = (MenuPanel) groupRef.lastElement();
				
				item.setActive(true);
			}
		}
		
		return item;
	}
	
	/**
	 * Finds the panel whose item has the low 16 bits of key as id and the full key as layer, using
	 * the selected item or, failing that, the first item. Example: key 0x20005 needs id 5 and
	 * layer 0x20005. A group's scan stops at the first panel with another id, so only the leading
	 * run of same-id panels in each group is searched.
	 */
	private MenuPanel findItemByKey(int key)
	{
		MenuPanel item = null;
		
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				Vector groupRef = (Vector) groups.elementAt(i);
	
				for(int j = 0; j < groupRef.size(); j++)
				{
					item = (MenuPanel) groupRef.elementAt(j);
					
					if(item.getSelectedItem() != null)
					{
						if(item.getSelectedItem().getId() == (key & 0xffff))
						{
							if(item.getSelectedItem().layer == key)
							{
								return item;
							}	
						}
						else
						{
							break;
						}
					}
					else if(item.getFirstItem() != null)
					{
						if(item.getFirstItem().getId() == (key & 0xffff))
						{
							if(item.getFirstItem().layer == key)
							{
								return item;
							}	
						}
						else
						{
							break;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * With a null panel it removes the group's active panel, or its last one when none is active;
	 * otherwise it removes the given panel, and Vector.removeElement drops only its first
	 * occurrence. A null or empty group is left alone.
	 */
	private static void removeFromGroup(Vector groupArray, MenuPanel group)
	{
		if(groupArray != null && groupArray.size() > 0)
		{
			if(group == null)
			{
				MenuPanel storeItem = null;
				
				for(int i = 0; i < groupArray.size(); i++)
				{
					storeItem = (MenuPanel) groupArray.elementAt(i);
					
					if(storeItem.active)
					{
						break;
					}
					
					storeItem = null;
				}
				
				if(storeItem == null)
				{
					storeItem = (MenuPanel) groupArray.lastElement();
				}
				
				if(storeItem != null)
				{
					groupArray.removeElement(storeItem);
				}
				
				return;
			}
			
			groupArray.removeElement(group);
		}
	}

	/**
	 * Removes one matching panel or its contents and stops after the first success. A panel whose
	 * selected item has this layer and a col equal to id is removed whole when removeAll is false,
	 * and the host records a child id built from its own index and layer; with removeAll the panel
	 * is asked to remove all on that layer instead.
	 */
	public final boolean removeItems(int layer, int id, boolean removeAll)
	{
		boolean status = false;
		
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				MenuPanel deleteCandidate = null;
	
				Vector groupRef = (Vector) groups.elementAt(i);
				
				if(groupRef.size() > 0)
				{
					for(int j = 0; j < groupRef.size(); j++)
					{
						deleteCandidate = (MenuPanel) groupRef.elementAt(j);
						
						if(deleteCandidate != null)
						{
							if(deleteCandidate.getSelectedItem() != null && deleteCandidate.getSelectedItem().layer == layer && deleteCandidate.getSelectedItem().col == id)
							{
								if(!removeAll)
								{
									removeFromGroup(groupRef, deleteCandidate);
									
									deleteCandidate = null;
									
									this.host.addChildId((this.host.index << 8) | this.host.layer);
									
									status = true;							
								}
								else
								{
									status = deleteCandidate.removeItem(layer, -1, removeAll);
								}
							}
							
							// deleteCandidate is null after a whole-panel removal, so only a kept
							// panel is asked to remove the item itself.
							if(deleteCandidate != null && deleteCandidate.removeItem(layer, id, removeAll))
							{
								status = true;
							}
						}
						
						if(status)
						{
							break;
						}
					}
				}
				
				// An emptied group is removed and later panels renumbered; selectedIndex is
				// clamped, becoming -1 once no group is left.
				if(groupRef.size() == 0)
				{
					groups.removeElementAt(i);
					
					shiftGroupsFrom(i);
					
					if(this.selectedIndex >= groups.size())
					{
						this.selectedIndex = groups.size() - 1;
					}
					
					// The cursor goes to the strip unless the newly selected panel reports
					// isFocusedMarked.
					MenuPanel anchor = itemAt(this.selectedIndex);
					
					if(anchor != null)
					{
						if(anchor.isFocusedMarked())
						{
							cursorActive = false;
						}
						else
						{
							cursorActive = true;
						}
					}
				}
				
				if(status)
				{
					break;
				}
			}
		}
		
		return status;
	}

	/**
	 * Removes a group or one of its panels. With an id, the group is found by the low 16 bits of
	 * its first panel's selected id; removeAll drops the whole group, otherwise only the first
	 * panel whose layer equals the full id goes, and the group only if that empties it. With id -1
	 * the selected group is used, but only when selectedIndex is above 0, so the first group is
	 * never removed on that path. label and mark record the removed group's id and index, and
	 * panels are renumbered only when label is above 0.
	 */
	public final void removeGroupAt(int id, boolean removeAll)
	{
		if(groups != null)
		{
			int mark = -1;
			
			int label = -1;
			
			if(id != -1)
			{
				for(int i = 0; i < groups.size(); i++)
				{
					Vector groupRef = (Vector) groups.elementAt(i);
					
					MenuPanel storeItem = null;
					
					if(groupRef.size() > 0)
					{
						storeItem = (MenuPanel) groupRef.elementAt(0);
					}
					
					Widget item = null;
					
					if(storeItem != null && (item = storeItem.getSelectedItem()) != null && item.getId() == (id & 0xffff))
					{
						boolean flag = false;
						
						if(!removeAll)
						{
							for(int j = 0; j < groupRef.size(); j++)
							{
								storeItem = (MenuPanel) groupRef.elementAt(j);
								
								if(storeItem != null && ((item = storeItem.getSelectedItem()) != null && item.layer == id))
								{
									removeFromGroup(groupRef, storeItem);

									if(groupRef.size() == 0)
									{
										groups.removeElementAt(i);
										
										label = id & 0xffff;
										
										mark = i;
										
										flag = true;
									}
									
									break;
								}
							}
						}
						else
						{
							groups.removeElementAt(i);
							
							label = id & 0xffff;
							
							mark = i;
							
							flag = true;
						}
						
						if(flag)
						{
							// A removal at or before the selection moves it back by one or clamps
							// it to the new end. Example: four groups with 2 selected and group 1
							// removed leave three, and the selection becomes 1, still on the same
							// group. A selection at 0 with group 0 removed becomes -1.
							if(this.selectedIndex >= i)
							{
								if(this.selectedIndex >= groups.size())
								{
									this.selectedIndex = groups.size() - 1;
								}
								else
								{
									this.selectedIndex--;
								}
							}
						}

						storeItem = itemAt(this.selectedIndex);
							
						if(storeItem != null)
						{
							if(storeItem.isFocusedMarked())
							{
								cursorActive = false;
							}
							else
							{
								cursorActive = true;
							}
						}
						
						break;
					}
				}
			}
			else if(this.selectedIndex > 0  && this.selectedIndex < groups.size())
			{
				if(removeAll)
				{
					Vector groupRef = (Vector) groups.elementAt(this.selectedIndex);
					
					if(groupRef.size() > 0)
					{
						MenuPanel storeItem = (MenuPanel) groupRef.elementAt(0);
						
						Widget item = null;
						
						if(storeItem != null && (item = storeItem.getSelectedItem()) != null)
						{
							label = item.getId();
							
							mark = this.selectedIndex;
						}
					}
					
					groups.removeElementAt(this.selectedIndex);
				}
				else
				{
					Vector groupRef = (Vector) groups.elementAt(this.selectedIndex);
					
					// label is recorded only when the group holds a single panel, that is, when
					// this removal will empty it.
					if(groupRef.size() == 1)
					{
						MenuPanel storeItem = (MenuPanel) groupRef.elementAt(0);
						
						Widget item = null;
						
						if(storeItem != null && (item = storeItem.getSelectedItem()) != null)
						{
							label = item.getId();
							
							mark = this.selectedIndex;
						}
					}
					
					removeFromGroup(groupRef, null);

					if(groupRef.size() == 0)
					{
						groups.removeElementAt(this.selectedIndex);
					}
				}
	
				if(this.selectedIndex >= groups.size())
				{
					this.selectedIndex = groups.size() - 1;
				}
	
				MenuPanel anchor = itemAt(this.selectedIndex);
					
				if(anchor != null)
				{
					if(anchor.isFocusedMarked())
					{
						cursorActive = false;
					}
					else
					{
						cursorActive = true;
					}
				}
			}
			
			if(label > 0)
			{
				shiftGroupsFrom(mark);
			}
			
			layoutDirty = true;
		}
	}

	/**
	 * Calls updateState on the first group whose active panel's selected item has exactly this
	 * layer; itemAt may switch on the last panel of any group it scans.
	 */
	public final boolean activateByKey(int key)
	{
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				MenuPanel storeItem = itemAt(i);
				
				if(storeItem != null && storeItem.getSelectedItem() != null)
				{
					if(storeItem.getSelectedItem().layer == key)
					{
						storeItem.updateState();

						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Lays out the panels named in the host's pending child ids, or every panel on the host's
	 * first run, and then clears that list. Each child id carries the group index in bits 8 to 15,
	 * so group indices above 255 are never matched. Example: layer 0x30005 in group 2 gives
	 * 0x30205; (0x30205 >> 8) & 0xff is 2, and 0x30205 & ~0xff00 is 0x30005 again.
	 */
	public final void refreshItems()
	{
		layoutDirty = true;
		
		// layingOut keeps paintItems from drawing while panels are being laid out.
		layingOut = true;
		
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				if(host.childCount > 0 && !host.firstRun)
				{
					for(int j = 0; j < host.childCount; j++)
					{
						if(((host.childIds[j] >> 8) & 0xff) == i)
						{
							Vector groupRef = (Vector) groups.elementAt(i);
							
							MenuPanel storeItem;
							
							Widget item;
							
							for(int k = 0; k < groupRef.size(); k++) 
							{
								storeItem = (MenuPanel) groupRef.elementAt(k);
		
								// ownerId is rewritten to the panel's current group position.
								storeItem.ownerId = i;
								
								item = null;
								
								if(storeItem != null && (item = storeItem.getSelectedItem()) != null)
								{
									if(item.layer == (host.childIds[j] & ~0xff00))
									{
										storeItem.layout();
									}
								}
								else if(item == null)
								{
									storeItem.layout();
								}
							}
						}
					}
				}
				else if(host.firstRun)
				{
					Vector groupRef = (Vector) groups.elementAt(i);
					
					MenuPanel storeItem;
					
					for(int j = 0; j < groupRef.size(); j++)
					{
						storeItem = (MenuPanel) groupRef.elementAt(j);

						storeItem.ownerId = i;
						
						if(storeItem != null)
						{
							storeItem.layout();
						}
					}
				}
			}
		}
		
		// The pending list is cleared even when no groups exist, so ids recorded before then are
		// discarded.
		host.childCount = 0;
		
		host.childIds = null;
		
		layingOut = false;
	}

	/**
	 * Handles at most one strip key per call, then lets the active panel handle input unless
	 * TreeWidget.hasWarned is set. The do-while(true) runs once, and each break leaves it early.
	 * Keys count only while host.dirty is set and the active panel shows no popup, and checks run
	 * in a fixed order, so back beats forward and forward beats entering the panel. This method
	 * only ever sets hasWarned to true.
	 */
	public final void processInput()
	{
		do
		{
			// Nothing is handled during a MainCanvas transition or with no groups; the panel pass
			// after the loop still runs whenever groups exist.
			if(MainCanvas.transitioning || groups == null || groups.size() <= 0)
			{
				break;
			}
			
			if(host.dirty)
			{
				// A selection of -1, left by removing the last group, is reset to 0 with the
				// cursor on the strip.
				if(selectedIndex < 0)
				{
					selectedIndex = 0;
					
					cursorActive = true;
				}
				
				MenuPanel item = itemAt(selectedIndex);
	
				if(item.getPopup() == null)
				{
					if(host.dirty)
					{
						if(cursorActive && (InputState.isKeyPressed(4) || InputState.isKeyHeldFor(4, 5) || InputState.isKeyPressed(256) || InputState.isKeyHeldFor(256, 5)))
						{
							previousIndex = selectedIndex;
							
							// Wraps: from 0 the selection goes to the last group.
							selectedIndex = ((selectedIndex - 1) < 0) ? groups.size() - 1 : (selectedIndex - 1);
							
							layoutDirty = true;
							
							// scrollMode 4 tells paintItems to keep the window's right edge where
							// it can.
							scrollMode = 4;
							
							TreeWidget.hasWarned = true;
						
							// An unfocused host is handed to its canvas with addChild.
							if(!host.focused && host != null && host.canvas != null)
							{
								host.canvas.addChild(host);
							}
							
							// The cursor stays on the strip unless the new panel is focus-marked.
							if(itemAt(selectedIndex).isFocusedMarked())
							{
								cursorActive = false;
							}
							else
							{
								cursorActive = true;
							}
							
							break;
						}
					}
					
					if(host.dirty)
					{
						if(cursorActive && (InputState.isKeyPressed(8) || InputState.isKeyHeldFor(8, 5) || InputState.isKeyPressed(1024) || InputState.isKeyHeldFor(1024, 5)))
						{
							previousIndex = selectedIndex;
							
							// Wraps from the last group back to 0; scrollMode 8 makes paintItems
							// keep the window's left edge.
							selectedIndex = ((selectedIndex + 1) >= groups.size()) ? 0 : (selectedIndex + 1);

							layoutDirty = true;
														
							scrollMode = 8;
										
							TreeWidget.hasWarned = true;

							if(!host.focused && host != null && host.canvas != null)
							{
								host.canvas.addChild(host);
							}
							
							if(itemAt(selectedIndex).isFocusedMarked())
							{
								cursorActive = false;
							}
							else
							{
								cursorActive = true;
							}
							
							break;
						}
					}
					
					if(host.dirty)
					{
						if(cursorActive && (InputState.isKeyPressed(2) || InputState.isKeyHeldFor(2, 5) || InputState.isKeyPressed(4096) || InputState.isKeyHeldFor(4096, 5)))
						{
							if(groups != null && groups.size() > 0 && selectedIndex >= 0 && selectedIndex < groups.size())
							{
								Widget selectedItem = item.getSelectedItem();
								
								Rect itemBounds = null;
								
								if(selectedItem != null)
								{
									itemBounds = selectedItem.getBounds(0);
								}
								
								// Enters the panel: a panel with its own scroller gets false,
								// others get canScroll(). On success keys go to the panel; on
								// failure they go there only while MainCanvas.pendingSave is set.
								if(item.moveTo(2, (item.getScroller() != null) ? false : canScroll(), itemBounds))
								{
									cursorActive = false;
							
									TreeWidget.hasWarned = true;
								}
								else
								{
									if(MainCanvas.pendingSave)
									{
										cursorActive = false;
									}
								}
							}
				
							break;
						}
					}
					
					if(host.dirty)
					{
						if(cursorActive && (InputState.isKeyPressed(1) || InputState.isKeyHeldFor(1, 5) || InputState.isKeyPressed(64) || InputState.isKeyHeldFor(64, 5)))
						{
							if(host.canvas != null)
							{
							}
					
							break;
						}
					}
					
					if(host.dirty)
					{
						// Select keys count on press only, not while held.
						if(cursorActive && (InputState.isKeyPressed(16) || InputState.isKeyPressed(512)))
						{
							if(groups != null && groups.size() > 0 && selectedIndex >= 0 && selectedIndex < groups.size())
							{
								Widget selectedItem = item.getSelectedItem();
								
								if(selectedItem != null)
								{
									// An item with a positive offset is always dispatched;
									// otherwise, with host.scrollY 1024, an item whose row and col
									// are both nonzero is dispatched only when its curl parameter
									// is not blank.
									if(selectedItem.offsetX > 0 || selectedItem.offsetY > 0)
									{
										EventDispatcher.setActionItem(selectedItem);
									}
									else if(host.scrollY == 1024 && selectedItem.row != 0 && selectedItem.col != 0)
									{
										String command = NewsFeedHandler.extractValue(selectedItem.params, "curl");
										
										if(command != null && command.trim().length() > 0)
										{
											EventDispatcher.setActionItem(selectedItem);
										}
									}
							
									TreeWidget.hasWarned = true;
								}
							}
						}
					}
				}
			}

			break;
		} 
		while(true);
		
		if(groups != null)
		{
			// The active panel gets the input only when nothing, here or elsewhere, has set
			// hasWarned.
			if(!TreeWidget.hasWarned)
			{
				MenuPanel activeItem = itemAt(selectedIndex);
			
				if(activeItem != null)
				{
					activeItem.processInput();
				}
			}
		}
	}
	
	/**
	 * Sums the tab widths of the groups between two indices, inclusive and in either order:
	 * defaultWidth for a tab with userData, its text width otherwise, plus 8 each. Indices outside
	 * groups are skipped. Example: text widths 40 and 30 give (40 + 8) + (30 + 8) = 86.
	 */
	private int measureRange(int startIndex, int endIndex)
	{
		Widget selectedItem = null;

		int total = 0, lowerIndex, upperIndex;
		
		if (startIndex < endIndex)
		{
			lowerIndex = startIndex;
			
			upperIndex = endIndex;
		}
		else
		{
			lowerIndex = endIndex;
			
			upperIndex = startIndex;
		}
		
		for(int i = lowerIndex; i <= upperIndex; i++)
		{
			if(i >= groups.size() || i < 0)
			{
				continue;
			}

			MenuPanel item = itemAt(i);
			
			if(item != null)
			{
				selectedItem = item.getSelectedItem();
			}
			
			if(selectedItem != null)
			{
				if(selectedItem.userData != null)
				{
					total += TreeWidget.defaultWidth;
				}
				else
				{
					total += selectedItem.touchHandler.measureText(selectedItem.description);
				}
				
				total += 8;
			}
		}
		
		return total;
	}
	
	/**
	 * Walks from the neighbour of anchorIndex in direction, -1 or 1, while the tabs from there
	 * back to that neighbour fit in bound, and returns the farthest index that fit; anchorIndex
	 * itself comes back when the neighbour does not fit or does not exist. Example: anchor 3,
	 * direction -1, tabs 2, 1 and 0 each 38 wide, bound 80: 38 and 76 fit, 114 does not, so 1 is
	 * returned.
	 */
	private int findFitIndex(int anchorIndex, int direction, int bound)
	{
		int limit = anchorIndex + direction;

		while(limit >= 0 && limit < groups.size() && measureRange(limit, anchorIndex + direction) <= bound)
		{
			limit += direction;
		}
		
		return (limit - direction);	
	}

	/**
	 * Draws the tab strip shifted by X and Y. While layoutDirty is set it first fits the window
	 * firstVisible..lastVisible around the selected tab and places that tab; then it draws each
	 * window tab as an image or a text panel, the selected one through its panel's layout.
	 */
	public final void paintItems(GraphicsHandle g, int Y, int X)
	{
		Rect drawRect = new Rect();
		
		if(!layingOut && groups != null)
		{
			selectedItem = null;
			
			ScrollBar scrollbar = null;

			// WIDTH is the host width less 12; activeWidth below is the selected tab's width with
			// its 8 of padding.
			int WIDTH = host.bounds.width - 4, activeWidth;
			
			WIDTH -= 8;
			
			for(int i = 0; i < groups.size(); i++)
			{
				if(selectedIndex == i)
				{
					MenuPanel item = itemAt(i);
					
					if(item != null)
					{
						selectedItem = item.getSelectedItem();
						
						scrollbar = item.getScroller();
					}
					
					if(selectedItem != null && layoutDirty)
					{
						snapshots.removeAllElements();

						activeWidth = selectedItem.measure() + 8;
						
						// A tab wider than the strip is shown alone, at the full usable width.
						if(WIDTH < activeWidth)
						{
							drawRect.set((host.bounds.left + 2 + 8), (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)), WIDTH, (TreeWidget.defaultWidth - 4));
								
							selectedItem.setBounds(drawRect);
						
							firstVisible = i;
							
							lastVisible = i;
						}
						else if(scrollMode == 4)
						{
							// Moving back: while the selection is inside the window, the tabs up
							// to lastVisible stay and the remaining width is filled leftwards;
							// with no room left the window starts at the selection and fills
							// rightwards. A selection past lastVisible, as after a wrap to the
							// end, becomes the window's last tab.
							if(selectedIndex <= lastVisible)
							{
								int remaining = WIDTH - activeWidth - ((selectedIndex != lastVisible) ? measureRange((selectedIndex + 1), lastVisible) : (0));
							
								if(remaining > 0)
								{
									firstVisible = findFitIndex(selectedIndex, -1, (WIDTH - activeWidth - ((selectedIndex != lastVisible) ? measureRange((selectedIndex + 1), lastVisible) : (0))));
								}
								else
								{
									firstVisible = selectedIndex;
									
									lastVisible = findFitIndex(selectedIndex, 1, WIDTH - activeWidth);
								}
							}
							else
							{
								lastVisible = selectedIndex;
								
								firstVisible = findFitIndex(selectedIndex, -1, WIDTH - activeWidth);
							}
						}
						else if(scrollMode == 8)
						{
							// Moving forward mirrors this, holding firstVisible and filling to the
							// right.
							if(selectedIndex >= firstVisible)
							{
								int remaining = WIDTH - activeWidth - ((selectedIndex != firstVisible) ? measureRange((selectedIndex - 1), firstVisible) : (0));
							
								if(remaining > 0)
								{
									lastVisible = findFitIndex(selectedIndex, 1,  (WIDTH - activeWidth - ((selectedIndex != firstVisible) ? measureRange((selectedIndex - 1), firstVisible) : (0))));
								}
								else
								{
									firstVisible = findFitIndex(selectedIndex, -1,  WIDTH - activeWidth);
									
									lastVisible = selectedIndex;
								}
							}
							else
							{
								firstVisible = selectedIndex;
								
								lastVisible = findFitIndex(selectedIndex, 1,  WIDTH - activeWidth);
							}
						}
						
						layoutDirty = false;
						
						// At the strip's start the window is widened to the right as far as it
						// fits; at its end it is pinned to the last group and refilled to the
						// left.
						if(firstVisible == 0)
						{
							lastVisible = findFitIndex(selectedIndex, 1, WIDTH - activeWidth - ((selectedIndex != firstVisible) ? measureRange((selectedIndex - 1), firstVisible) : (0)));
						}
						
						if(lastVisible >= groups.size() - 1)
						{
							lastVisible = groups.size() - 1;
							
							firstVisible = findFitIndex(selectedIndex, -1,  WIDTH - activeWidth - ((selectedIndex != lastVisible) ? measureRange((selectedIndex + 1), lastVisible) : (0)));
						}
						
						firstVisible = (firstVisible < 0) ? 0 : firstVisible;
						
						// The selected tab starts after the widths of the window tabs to its left,
						// shifted by X; its width is capped at WIDTH.
						drawRect.set((host.bounds.left + 8 + ((selectedIndex != firstVisible) ? measureRange((selectedIndex - 1), firstVisible) : (0)) + X - 2), (host.bounds.top + Y + (host.header != null ? host.header.bounds.height : 1)), ((WIDTH < activeWidth - 8) ? WIDTH : activeWidth - 8 + 3), TreeWidget.defaultWidth);

						selectedItem.setBounds(drawRect);
						
						selectedItem.setClip(host.clip);
					}
					
					break;
				}
			}
			
			if(selectedItem != null)
			{
				// snapshots of the drawn areas are only recorded after a relayout
				int red_yellow_green = 0;
				
				if(snapshots.size() == 0)
				{
					red_yellow_green = 1;					
				}
				
				// Two 2-pixel strips at the host's left and right edges are recorded along with
				// the tabs.
				drawRect.set((host.bounds.left + 1), (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)), 2, (TreeWidget.defaultWidth  - 2));
						
				if(red_yellow_green != 0)
				{
					snapshots.addElement(new Rect(drawRect));
				}

				drawRect.left = (host.bounds.left + host.bounds.width - 2 + 3);
			
				if(red_yellow_green != 0)
				{
					snapshots.addElement(new Rect(drawRect));
				}
			
				MenuPanel drawItem;
				
				// One group past lastVisible is drawn too, bounded by groups.size().
				for(int i = firstVisible; i <= lastVisible + 1 && i < groups.size(); i++)
				{
					if(i == selectedIndex)
					{
						selectedX = selectedItem.bounds.left;
									
						// Only with host.scrollY 256 does the selected tab get a filled background
						// and an updated selectionRect; with 1024 or 512 only drawRect is
						// computed.
						if(host.scrollY == 256)
						{
							activeWidth = ((selectedItem.measure() + 8) < WIDTH) ? (selectedItem.measure() + 8) : WIDTH;
							
							// The width is cut so the highlight never runs past the tab's own
							// measured right edge.
							if(selectedX + activeWidth > selectedItem.bounds.left + selectedItem.measure() + 8)
							{
								activeWidth = selectedItem.bounds.left + selectedItem.measure() + 8 - selectedX;
							}

							selectionRect.set((selectedX - X), host.bounds.top, (activeWidth + 1), (TreeWidget.defaultWidth  - 2));
														
							drawRect.set((selectedX - X), host.bounds.top, (activeWidth + 1), (TreeWidget.defaultWidth + 1));
								
							WidgetPainter.drawPanel(g, drawRect, true, ColorTable.colors[9][0], true, ColorTable.colors[0][4], true, true, 0, host.clip);
							
							Rect bottomRect = new Rect(drawRect.left, (drawRect.top + drawRect.height - 8), drawRect.width, 8);
							
							WidgetPainter.drawPanel(g, bottomRect, true, ColorTable.colors[9][0], true, ColorTable.colors[0][4], true, false, 0, host.clip);
								
							WidgetPainter.drawRectOutline(g, (bottomRect.left + 1), bottomRect.top, (bottomRect.left + bottomRect.width - 2), bottomRect.top, ColorTable.colors[9][0], false, host.clip);
						}
						else if(host.scrollY == 1024 || host.scrollY == 512)
						{
							activeWidth = ((selectedItem.measure() + 8) < WIDTH) ? (selectedItem.measure() + 8) : WIDTH;
										
							if(selectedX + activeWidth > selectedItem.bounds.left + selectedItem.measure() + 8)
							{
								activeWidth = selectedItem.bounds.left + selectedItem.measure() + 8 - selectedX;
							}

							drawRect.set((selectedX - X), (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)), activeWidth, (TreeWidget.defaultWidth - 1));
						}
					}
					
					if((drawItem = itemAt(i)) != null)
					{
						if(i != selectedIndex)
						{
							Widget drawRef = drawItem.getSelectedItem();
							
							if(drawRef != null)
							{
								if(drawRef.dirty)
								{
									drawRef.setDirty(false);
								}
								
								int position = 0;
							
								position += host.bounds.left + 2;
												
								// Tabs after the selection are placed after its full width and
								// every tab in between; tabs before it only after the window tabs
								// from firstVisible.
								if(i > selectedIndex)
								{
									position += (selectedItem.measure() + 8) + ((firstVisible != selectedIndex) ? measureRange(firstVisible, (selectedIndex - 1)) : (0)) + ((selectedIndex + 1 != i) ? measureRange((selectedIndex + 1), (i - 1)) : (0));
								}
								else
								{
									position += (firstVisible != i) ? measureRange(firstVisible, (i - 1)) : (0);
								}

								position += 8;

								Rect clipBounds = new Rect((host.bounds.left + 2), (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)), (host.bounds.width - 4), TreeWidget.defaultWidth);
								
								// Drawing happens only while the host is on screen and the strip
								// area intersects the host clip.
								if(host.isOnScreen() && clipBounds.intersect(host.clip))
								{
									if(drawRef.userData != null)
									{
										drawRect.set(position, (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)), TreeWidget.defaultWidth, TreeWidget.defaultWidth);

										WidgetPainter.drawImageAligned(g, drawRef.userData, drawRect, 36, true, false, 0, clipBounds);
									}
									else
									{
										drawRect.set((position - 4), (host.bounds.top + ((host.header != null) ? host.header.bounds.height : 0)) + 2, drawRef.touchHandler.measureText(drawRef.description) + 8 + 1, TreeWidget.defaultWidth - 1);
										
										WidgetPainter.drawPanel(g, drawRect, true, 9868950, true, ColorTable.colors[0][4], true, true, 0, clipBounds);
							
										Rect bottomRect = new Rect(drawRect.left, (drawRect.top + drawRect.height - 8), drawRect.width, 8);
										
										WidgetPainter.drawPanel(g, bottomRect, true, 9868950, true, ColorTable.colors[0][4], true, false, 0, clipBounds);
										
										WidgetPainter.drawRectOutline(g, (bottomRect.left + 1), bottomRect.top, (bottomRect.left + bottomRect.width - 2), bottomRect.top, 9868950, false, host.clip);
									
										WidgetPainter.drawTextAligned(g, drawRect, drawRef.description, ColorTable.colors[0][4], drawRef.placeholder, 36, false, 0, false, 0, true, clipBounds);
									}
									
									if(red_yellow_green != 0)
									{
										// X is added for the stored copy and then taken off again,
										// so the rest of the loop works in unshifted coordinates.
										drawRect.left += X;
										
										clipBounds.left += X;
										
										if(drawRect.intersect(host.clip))
										{
											snapshots.addElement(new Rect(drawRect));
										}
										
										clipBounds.left -= X;

										drawRect.left -= X;
									}
								}
							}
						}
						else
						{
							drawItem.layout(g, Y, X);
							
							// The selected tab's dirty flag follows cursorActive.
							if(selectedItem.dirty != cursorActive)
							{
								selectedItem.setDirty(cursorActive);
							}
							
							if(red_yellow_green != 0)
							{
								// The bounds are stored without Y and restored at once.
								selectedItem.bounds.top -= Y;
								
								snapshots.addElement(new Rect(selectedItem.bounds));
								
								selectedItem.bounds.top += Y;							
							}
							
							WidgetPainter.drawTextAligned(g, selectionRect, selectedItem.description, ColorTable.colors[0][3], selectedItem.placeholder, 36, false, 0, false, 0, true, selectionRect);
							
							if(host.isOnScreen())
							{
								WidgetPainter.drawRectOutline(g, host.clip.left, selectionRect.top + selectionRect.height + 2, host.clip.left + host.clip.width - 1, selectionRect.top + selectionRect.height + 2, ColorTable.colors[0][4], true, host.clip);
								
								WidgetPainter.drawRectOutline(g, selectionRect.left, selectionRect.top + selectionRect.height + 2, selectionRect.left + selectionRect.width - 1, selectionRect.top + selectionRect.height + 2, ColorTable.colors[9][0], true, host.clip);						
							}
							
							if(scrollbar != null)
							{
								scrollbar.paint(g);
								
								scrollbar = null;
							}
						}
					}
				}
			}
			
			// With no selected tab only the scrollbar is drawn, and a lone group's panel is laid
			// out at X 0.
			if(selectedItem == null)
			{
				if(scrollbar != null)
				{
					scrollbar.paint(g);
				}
				
				if(groups.size() == 1)
				{
					MenuPanel item = itemAt(0);
					
					if(item != null)
					{
						item.layout(g, Y, 0);
					}
				}	
			}
		}
	}
	
	/**
	 * Content height of the selected group's active panel, or 0 when there is none.
	 */
	public final int getSelectedHeight()
	{
		MenuPanel item;
		
		if((item = itemAt(selectedIndex)) != null)
		{
			return item.getContentHeight();
		}
		
		return 0;
	}
	
	/**
	 * Tests the strip's own row against the host clip: the row spans the host width from its top
	 * less inset, below any header, and is defaultWidth tall only while showLogo is set. With
	 * enabled false any vertical overlap counts; otherwise the row's top must lie inside. A hit
	 * puts the cursor on the strip and sets hasWarned.
	 */
	public final boolean tryScroll(boolean down, boolean enabled)
	{
		if(!enabled)
		{
			if(WidgetPainter.overlapsVertically(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
			{
				cursorActive = true;
				
				TreeWidget.hasWarned = true;
				
				return true;
			}
		}
		else
		{
			if(WidgetPainter.isTopInside(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
			{
				cursorActive = true;
				
				TreeWidget.hasWarned = true;
				
				return true;
			}
		}
		
		return false;
	}

	public final boolean hasSelectedOption()
	{
		MenuPanel item;
		
		if((item = itemAt(selectedIndex)) != null)
		{
			return item.isFocusedActive();
		}
		
		return false;
	}

	/**
	 * Delegates to the active panel of group index; false when there is none. setItemChecked works
	 * the same way.
	 */
	public final boolean setItemEnabled(int index, boolean truncate)
	{
		MenuPanel item;
		
		if((item = itemAt(index)) != null)
		{
			return item.scrollIfOverflow(truncate);
		}
		
		return false;
	}

	public final boolean setItemChecked(int index, boolean chunk)
	{
		MenuPanel item;
		
		if((item = itemAt(index)) != null)
		{
			return item.setScrollPosition(chunk);
		}	

		return false;
	}

	/**
	 * Key 2 with showLogo set puts the cursor on the strip when the strip row's top is inside the
	 * clip, whatever armed is; without showLogo, and for key 1, the key goes to the active panel's
	 * moveTo. Other keys and an empty strip give false.
	 */
	public final boolean handleNavigation(int key, boolean armed, Rect parentBounds) 
	{
		MenuPanel item = itemAt(selectedIndex);
		
		if(groups != null)
		{
			if(key == 2)
			{
				if(host.showLogo)
				{
					if(!armed)
					{
						if(!WidgetPainter.isTopInside(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
						{
							return false;
						}
					}
					else
					{
						if(!WidgetPainter.isTopInside(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
						{
							return false;
						}
					}
					
					cursorActive = true;
		
					return true;
				}
				else if(item != null)
				{
					return item.moveTo(key, armed, parentBounds);
				}
			}
			else if(key == 1)
			{
				if(item != null)
				{
					return item.moveTo(key, armed, parentBounds);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Takes the cursor off a shown strip row and calls deactivateAll on the active panel.
	 */
	public final void onPress()
	{
		if(groups != null)
		{
			if(host.showLogo && cursorActive)
			{
				cursorActive = false;
			}

			MenuPanel item = itemAt(selectedIndex);
			
			if(item != null)
			{
				item.deactivateAll();
			}
		}
	}

	public final void setPressed(boolean pressed)
	{
		if(groups != null)
		{
			// cursorActive changes only when already true, so pressed false can clear it but true
			// never sets it here.
			if(host.showLogo && cursorActive)
			{
				cursorActive = pressed;
			}

			MenuPanel item = itemAt(selectedIndex);
			
			if(item != null)
			{
				item.setFocusedActive(pressed);
			}
		}
	}
	
	/**
	 * While the cursor is on a shown strip row the answer is whether the row's top is in the clip;
	 * otherwise the active panel decides.
	 */
	public final boolean canActivate()
	{
		if(host.showLogo && cursorActive)
		{
			return WidgetPainter.isTopInside(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip);
		}
		else
		{
			MenuPanel item;
			
			if((item = itemAt(selectedIndex)) != null)
			{
				return item.isFocusedChecked();
			}
		}

		return false;
	}
	
	/**
	 * Same split as canActivate, but any vertical overlap of the strip row counts.
	 */
	public final boolean canScroll()
	{
		if(host.showLogo && cursorActive)
		{
			return WidgetPainter.overlapsVertically(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip);
		}
		else
		{
			MenuPanel item;
			
			if((item = itemAt(selectedIndex)) != null)
			{
				return item.isFocusedScrollable();
			}
		}

		return false;
	}
		
	/**
	 * A strip row whose top is in the clip takes markRead as the new cursorActive; otherwise the
	 * active panel's selectMatching decides.
	 */
	public final boolean tryScrollTo(boolean markRead)
	{
		if(host.showLogo && WidgetPainter.isTopInside(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
		{
			cursorActive = markRead;
			
			return true;
		}
		
		MenuPanel item;
		
		if((item = itemAt(selectedIndex)) != null)
		{
			return item.selectMatching(markRead);
		}

		return false;
	}
	
	/**
	 * Bounds of the focus: the active panel's, or the host's when there is none, unless the cursor
	 * is on a shown strip row, in which case the selected tab's bounds, or null.
	 */
	public final Rect getItemBounds(int target)
	{
		MenuPanel item = itemAt(selectedIndex);
		
		if(!host.showLogo || !cursorActive || item == null)
		{
			if(item != null)
			{
				return item.getBounds(target);
			}
			
			return host.bounds;
		}
		
		Widget selectedItem;
		
		if((selectedItem = item.getSelectedItem()) != null)
		{					
			return selectedItem.getBounds(target);
		}

		return null;
	}

	/**
	 * With the cursor in the panel this is the panel's focused child; on a shown strip row it is
	 * the tab widget, and only when its getGroup() is 0.
	 */
	public final Widget getSelectedItem()
	{
		MenuPanel item = itemAt(selectedIndex);
		
		if(!host.showLogo || !cursorActive)
		{
			if(item != null)
			{
				return item.getFocusedChild();
			}
			
			return null;
		}
		else
		{
			Widget selectedItem;
			
			if(item != null && (selectedItem = item.getSelectedItem()) != null && selectedItem.getGroup() == 0)
			{					
				return selectedItem;
			}
		}

		return null;
	}

	public final boolean isSelectedOpen()
	{
		MenuPanel item;
		
		if((item = itemAt(selectedIndex)) != null)
		{
			return item.isOpenUpward();
		}

		return false;
	}

	public final boolean isSelectedLocked()
	{
		MenuPanel item;
		
		if((item = itemAt(selectedIndex)) != null)
		{
			return item.hasSubmenu();
		}
		
		return false;
	}
	
	/**
	 * id carries the id in its low 16 bits and a group number in its high 16. Among a group's
	 * leading panels with that id, each calls arrangeHeader, the first one's dirtyCount becomes
	 * the floor for the rest, and panels of the matching group get addId. The first group whose
	 * scan reaches its last panel returns that panel's dirtyCount packed above the id, so
	 * dirtyCount 3 and id 7 give 0x30007; otherwise only the low id comes back.
	 */
	public final int assignPriorities(int id)
	{
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				Vector groupRef = (Vector) groups.elementAt(i);
				
				int extent = -1;
				
				for(int j = 0; j < groupRef.size(); j++)
				{
					MenuPanel item = (MenuPanel) groupRef.elementAt(j);
					
					if(item != null)
					{
						Widget selectedItem = item.getSelectedItem();
						
						if(selectedItem != null)
						{
							if(selectedItem.getId() == (id & 0xffff))
							{
								item.arrangeHeader();
								
								if(extent == -1)
								{
									extent = item.dirtyCount;
								}
								else if(item.dirtyCount < extent)
								{
									item.dirtyCount = extent;
								}
								
								if(selectedItem.getGroup() == ((id >> 16) & 0xffff))
								{
									item.addId(item.dirtyCount);
								}
							}
							else
							{
								break;
							}
						}
						
						if(j == groupRef.size() - 1)
						{
							return (((item.dirtyCount  & 0xffff) << 16) | (id & 0xffff));
						}
					}
				}
			}
		}

		return (id & 0xffff);
	}

	public final ChainBuilder getItemPart(int index, int which)
	{
		MenuPanel item;
		
		if((item = itemAt(index)) != null)
		{
			return item.findMenuByType(which);
		}

		return null;
	}
	
	/**
	 * True when index is the selection; with highlight the host's propagateBack decides instead.
	 */
	public final boolean isCurrent(int index, boolean highlight)
	{
		if(highlight)
		{
			if(selectedIndex >= 0 && selectedIndex == index)
			{
				return host.propagateBack(0, highlight);
			}
		}
		else if(selectedIndex >= 0 && selectedIndex == index)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Without a canvas, or with a focused host, the active panel picks its default; otherwise,
	 * when the strip row overlaps the clip, footer becomes cursorActive.
	 */
	public final boolean tryFocus(boolean footer)
	{
		MenuPanel item = itemAt(selectedIndex);

		if(host.canvas == null)
		{
			if(item != null)
			{
				return item.selectDefault(footer);
			}
		}
		else if(host.focused)
		{
			if(item != null)
			{
				return item.selectDefault(footer);
			}
		}
		else if(WidgetPainter.overlapsVertically(new Rect(host.bounds.left, (host.bounds.top - host.inset + ((host.header != null) ? host.header.bounds.height : 0)), host.bounds.width, host.showLogo ? TreeWidget.defaultWidth : 0), host.clip))
		{
			cursorActive = footer;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks only each group's active panel, comparing its id with the low 16 bits of layer.
	 */
	public final boolean containsKey(int layer)
	{
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				MenuPanel item;
				
				if((item = itemAt(i)) != null)
				{
					if(item.getSelectedItem() != null)
					{
						if(item.getSelectedItem().getId() == (layer & 0xffff))
						{
							return true;
						}
					}
				}
			}
		}		
		
		return false;
	}

	/**
	 * Looks the name up only in the panel findItemByKey matches for id.
	 */
	public final Widget findItemInGroup(String name, int id)
	{
		MenuPanel item;
		
		if(groups != null && (item = findItemByKey(id)) != null)
		{
			return item.findItemByName(name);
		}
		
		return null;
	}

	/**
	 * Returns the first match over every panel, in group then panel order, or null when none
	 * matches.
	 */
	public final Widget findItemByName(String name)
	{
		Widget item = null;
		
		if(groups != null)
		{
			for(int i = 0; i < groups.size(); i++)
			{
				Vector groupRef = (Vector) groups.elementAt(i);
	
				for(int j = 0; j < groupRef.size(); j++)
				{
					MenuPanel subItem = (MenuPanel) groupRef.elementAt(j);
					
					if(subItem != null)
					{
						item = subItem.findItemByLabel(name);
						
						if(item != null)
						{
							return item;
						}
					}
				}
			}
		}

		return item;
	}

	/**
	 * Sets each panel's group index to its group's position from index onwards; called after
	 * inserts and removals that move groups.
	 */
	private void shiftGroupsFrom(int index) 
	{
		if(groups != null)
		{
			for(int i = index; i < groups.size(); i++)
			{
				Vector groupRef = (Vector) groups.elementAt(i);
				
				for(int j = 0; j < groupRef.size(); j++)
				{
					MenuPanel item = (MenuPanel) groupRef.elementAt(j);

					item.setGroupIndex(i);
				}
			}
		}
	}
	
	/**
	 * Hands the widget to the panel matching its layer key; true is also returned when no panel
	 * matches.
	 */
	public final boolean updateItem(Widget item)
	{
		MenuPanel itemGroup;
		
		if((itemGroup = findItemByKey(item.layer)) != null)
		{
			return itemGroup.updateItem(item);
		}

		return true;
	}
	
	// The names the panels and rows use for the members above.

	public final boolean isNested()
	{
		return isCursorActive();
	}

	public final void setFocusMode(boolean active)
	{
		setCursorActive(active);
	}

	/**
	 * MenuPanel's Left/Right that no row took: setFocusMode(true) hands the key to the tab strip,
	 * and this lets the strip take it in the same tick (the next tab), before onUpdate's
	 * confirmSelection puts the focus back into the list.
	 */
	public final void refresh()
	{
		processInput();
	}

	/**
	 * Forwards to handleNavigation unchanged.
	 */
	public final boolean handleTouch(int key, boolean armed, Rect parentBounds)
	{
		return handleNavigation(key, armed, parentBounds);
	}

	/** Puts the cursor back on the first item; the same as confirmSelection. */
	public final void resetSelection()
	{
		confirmSelection();
	}

	public final void reset()
	{
		confirmSelection();
	}

	/** The same as getSelectedHeight. */
	public final int getContentHeight()
	{
		return getSelectedHeight();
	}

	public final int getHeight()
	{
		return getSelectedHeight();
	}

	public final boolean isCursorActive()
	{
		return cursorActive;
	}
	
	public final void setCursorActive(boolean active)
	{
		cursorActive = active;
	}

	/**
	 * Enters the selected panel exactly as processInput's key 2 branch does, without looking at
	 * keys, host.dirty or cursorActive.
	 */
	public final void confirmSelection()
	{
		MenuPanel item = itemAt(selectedIndex);

		if(groups != null && groups.size() > 0 && selectedIndex >= 0 && selectedIndex < groups.size())
		{
			Widget selectedItem = item.getSelectedItem();
			
			Rect itemBounds = null;
			
			if(selectedItem != null)
			{
				itemBounds = selectedItem.getBounds(0);
			}
			
			if(item.moveTo(2, (item.getScroller() != null) ? false : canScroll(), itemBounds))
			{
				cursorActive = false;
		
				TreeWidget.hasWarned = true;
				
				return;
			}
			
			if(MainCanvas.pendingSave)
			{
				cursorActive = false;
			}
		}
	}
}
