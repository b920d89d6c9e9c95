/*
 * A cascading pop-up menu that takes its rows from one chunk list of a ChainBuilder, where each
 * ResponseBuffer chunk is a group of PlainItems and a group whose data is another group's data
 * plus one trailing index is the submenu for that item. computeLayout measures the labels, sizes
 * the menu and fits it inside the clip rectangle, and it cuts the visible rows and adds scroll
 * strips when the height does not fit. update reads keys and soft-key taps each frame, moves the
 * focus, opens submenus through activate and closes the chain. paint walks the submenu chain,
 * advancing each menu's open or close animation before drawing it. update ignores input until
 * paint has advanced animStep to animSteps, so paint must run for the menu to respond, and the
 * static dismissed and hovering flags are shared by every menu in the chain.
 */
package unnamed;

// Pop-Up Menu /////////////////////////////////////////////////////////////////

public final class PopupMenu extends Widget {
    /**
     * Shared by every instance: once set, each menu's next update calls close, so one choice or
     * cancel in any submenu shuts the whole chain.
     */
    private static boolean dismissed = false;

    /**
     * Zero shows the full height at once in paint; any other value grows the height with animStep
     * as the width does.
     */
    private int slideMode = 0;
    private int highlightColor = 0xffffff;
    private int selectedMarkColor = 0xc0ffffff;
    private int markColor = 0x447ba3;
    private int backgroundColor = 0xd1d1d1;
    private int disabledColor = 0x808080;
    /**
     * These tints come from row 8 of ColorTable and are read once, when the menu is constructed.
     */
    private int edgeTintPrimary = ColorTable.colors[8][2];
    private int edgeTintSecondary = ColorTable.colors[8][3];
    private int edgeTintAccent = ColorTable.colors[8][4];
    private int edgeTintBase = ColorTable.colors[8][0];
    private int arrowTint = ColorTable.colors[8][1];
    private boolean shadowEnabled = true;
    private boolean outlined = true;

	/**
	 * A value above zero replaces the measured content width in computeLayout.
	 */
	private int fixedWidth = 0;
    private int menuWidth = 0;
    private int menuHeight = 0;
    /**
     * Starts at 10 and is only ever raised by the label loop, so a later layout through refresh
     * never ends up narrower from measuring alone.
     */
    private int contentWidth = 10;
    private int labelOffset = 0;
    private int lineHeight = 6;
    private int innerPadding = 2;
    private int itemCount = 0;

	private int animStep = 0;
    /**
     * With a single step, one paint call finishes the opening animation and one paint call after
     * close finishes the closing.
     */
    private int animSteps = 1;
	private boolean opening = true;
    private boolean closing = false;
    private boolean finished = false;
    /**
     * When set from outside, the next update dismisses the whole chain and then clears the flag.
     */
    public boolean closeOnNext = false;

    /**
     * Vertical padding above and below the rows; computeLayout sets it back to 4 and adds 8 when
     * rows are cut, and the scroll strips painted at the edges are scrollInset - 3 tall.
     */
    private int scrollInset = 4;
    private PopupMenu submenu = null;
    private int anchorX = 0;
    private int anchorY = 0;
    private int itemIndex = -1;
    private int focusIndex = 0;
    /**
     * Indexed by item position; true where a child chunk exists for that item, and it is used both
     * for the marker arrows and through activate.
     */
    private boolean[] hasChildren = null;
    private boolean hasIndicator = false;
    private boolean hasSubItems = false;

	/**
	 * Zero opens to the right of anchorX and 1 to the left, because paint subtracts the width when
	 * this is 1; 2 and 3 use submenuGap, and paint treats 2 as full width at once.
	 */
	private int placement = -1;
    /**
     * Zero puts the menu above anchorY, since paint subtracts the height, and 1 puts it below.
     */
    private int orientation = 0;
    /**
     * Negative lets computeLayout choose the side with more room, zero prefers upward, and any
     * other value forces downward.
     */
    private int openDirection = -1;

	private int scrollOffset = 0;

    private int visibleCount = 0;
    private Object contentStyle = MainCanvas.primaryBuffer;
    private Object measureStyle = MainCanvas.primaryBuffer;
    private ChainBuilder itemSource = null;
    private ResponseBuffer currentGroup = null;
    /**
     * Reset to -1 whenever the focus moves and increased by each update, and it is passed to
     * drawTextBlock for the focused row only.
     */
    private int focusTick = -1;
    private int submenuGap = 0;
    /**
     * Stays false until the first layout, so only later layouts take back the gap that an earlier
     * downward layout added to anchorY.
     */
    private boolean flipped = false;

    /**
     * Shared flag set when activate(4) finds no submenu to open; getFocusedItem returns null
     * unless it is set.
     */
    private static boolean hovering = false;

    private int listIndex = -1;
    private int labelWidth = 0;

	/**
	 * Copies the anchor and clip, picks the group at selectedIndex from chunk list listIdx and
	 * lays it out at once. topOffset becomes the gap only for placements 2 and 3. Clearing the two
	 * static flags at the end also clears them for any other menu that is still open.
	 */
	public PopupMenu(ChainBuilder list, int alignment, int x, int y,
		    		Rect context, int animStyle, int selectedIndex,
		    		int forcedWidth, int topOffset, int dropDirection,
		    		int listIdx) 
	{
		listIndex = listIdx;

		itemSource = list;

        placement = alignment;
        anchorX = x;
        anchorY = y;

        this.clip.setFrom(context);

        slideMode = animStyle;

        itemIndex = selectedIndex;

		fixedWidth = forcedWidth;
		if (placement == 2 || placement == 3) submenuGap = topOffset;
		else submenuGap = 0;

		currentGroup = findGroup(itemIndex);
		openDirection = dropDirection;
		computeLayout(currentGroup);

		dismissed = false;
		hovering = false;
	}

	/**
	 * Gives null when there is no source, no chunk list, or the index is past the end of the list.
	 */
	private ResponseBuffer findGroup(int childIndex) {
	    if (itemSource == null || itemSource.getChunks(listIndex) == null || childIndex >= itemSource.getChunks(listIndex).size()) return null;
	    else return(ResponseBuffer) itemSource.getChunks(listIndex).elementAt(childIndex);
	}

	/**
	 * Submenus are refreshed first, then this group is fetched again and laid out again;
	 * focusIndex is kept, but computeLayout sets scrollOffset back to 0.
	 */
	public final void refresh() {
	    if (submenu != null) submenu.refresh();
	    currentGroup = null;
	    currentGroup = findGroup(itemIndex);
	    computeLayout(currentGroup);
	}

	/**
	 * Sets the sizes, side, orientation and visible row count from the group's items and the clip
	 * rectangle. It returns without any change when the group or its item list is null.
	 */
	private void computeLayout(ResponseBuffer menu) {
		if (menu == null || menu.getItems() == null) return;

		NativeHandle targetFont = new NativeHandle(contentStyle);
		NativeHandle measureFont = new NativeHandle(measureStyle);
        scrollInset = 4;

        // undo the gap applied by a previous downward layout before laying out again
        if (!flipped) {
	        flipped = true;
	    }
		else if (placement == 2 || placement == 3) {
	        if (orientation == 1) {
	        	anchorY -= submenuGap;
	        }
	    }

        // Row height is the font's count plus 2; with a count of 12, lineHeight is 14, and five
        // rows with inset 4 give 14*5 + 6*4 + 8 = 102 for menuHeight.
        lineHeight = targetFont.getCount() + 2;
        itemCount = menu.getItems().size();

        // mark the items that open a submenu
		hasSubItems = false;
		// A chunk is a child when its data is one element longer than this group's and starts with
		// the same values; its last element is the item index it belongs to. Any exception, such
		// as that index falling outside the array, ends the scan and keeps the marks already made.
		try {
	        if (currentGroup != null && currentGroup.getItems() != null && currentGroup.getData()!= null && itemSource != null && itemSource.getChunks(listIndex) != null) {
	            hasChildren = null;
	            for (int i = 0; i < itemSource.getChunks(listIndex).size(); i++) {
	                ResponseBuffer child;
	                if ((child = (ResponseBuffer) itemSource.getChunks(listIndex).elementAt(i)).getData() != null && child.getLength() == currentGroup.getLength() + 1) {
	                    int j;
	                    for (j = 0; j < currentGroup.getLength(); j++) {
	                        if (currentGroup.getData()[j] != child.getData()[j]) break;
	                    }
	                    if (j == currentGroup.getLength()) {
	                        if (hasChildren == null) hasChildren = new boolean[currentGroup.getItems().size()];  
	                        hasSubItems = true;
	                        hasChildren[child.getData()[j]] = true;
	                    }
	                }
	            }
	        }
		} catch (Exception ignored) {}

		// Any item with userData or a state above 1 needs an icon column, and that column adds
		// lineHeight + scrollInset to the widths below.
		hasIndicator = false;
    	if (currentGroup != null && currentGroup.getItems() != null) {
			for(int j = 0; j < currentGroup.getItems().size(); j++) {
			    PlainItem item;
			    if ((item = (PlainItem) currentGroup.getItems().elementAt(j)).userData!= null || ((PlainItem) currentGroup.getItems().elementAt(j)).getIndex() > 1) {
			        hasIndicator = true;
			        break;
			    }
			}
    	}

        // widen the menu until every label fits
        for (int k = 0; k < menu.getItems().size(); k++) {
            // Example: a label 60 wide with no icon column sets contentWidth to 76; the while loop
            // then adds steps of 8 until the label also fits the measuring font, allowing 6 for
            // margins.
            PlainItem e;
            String s;
            if ((s = (e = (PlainItem) menu.getItems().elementAt(k)).description) != null) {
        		if (contentWidth < targetFont.findIndex(s.trim()) + 16 + (hasIndicator ? lineHeight + scrollInset :  0)) {
        			contentWidth = targetFont.findIndex(s.trim()) + 16 + (hasIndicator ? lineHeight + scrollInset :  0);

        			while (contentWidth - 6 - (hasIndicator ? lineHeight + scrollInset :  0) < measureFont.findIndex(s.trim()))
        				contentWidth = contentWidth + 8;
        		}
            }
        }

        if (fixedWidth > 0) contentWidth = fixedWidth;

        // The menu is never narrower than half the screen minus 8, for example 112 on a 240-wide
        // screen, even when fixedWidth is smaller.
        if (contentWidth < MainCanvas.screenWidth / 2 - 8) 
            contentWidth = MainCanvas.screenWidth / 2 - 8;

		// Eight more pixels go to the frame, and 8 more to the marker column when any item has a
		// submenu; with fixedWidth set, that case uses fixedWidth as the full menu width instead.
		menuWidth = contentWidth + 8;
		if (hasSubItems) {
		    menuWidth += 8;
		    if (fixedWidth > 0) {
		        menuWidth = fixedWidth;
		        contentWidth = menuWidth - 8;
		    }
		}
		if (hasIndicator) labelOffset = contentWidth - (lineHeight + scrollInset);
		else labelOffset = contentWidth;

		// Each row takes lineHeight and each gap between rows takes 6, plus scrollInset above and
		// below.
		menuHeight = (lineHeight * itemCount) + (6 * (itemCount - 1)) + (scrollInset << 1);
		visibleCount = itemCount;
        scrollOffset = 0;

        // fit horizontally, flipping side or shifting when there is no room
        if (placement == 0) {
			// If the menu does not fit to the right, it flips to the left only when less than half
			// of it fits on the right and there is more room on the left. Otherwise it shifts
			// left: with a clip from 0 to 240, anchor 150 and width 120, the anchor moves to 120
			// and the width becomes 118.
			if (menuWidth > clip.width - (anchorX - clip.left)) {
				if (clip.width - (anchorX - clip.left) < (menuWidth >> 1) && (clip.width - (anchorX - clip.left) >= (menuWidth >> 1) || anchorX - clip.left > clip.width - (anchorX - clip.left))) {
					if (anchorX - clip.left > clip.width - (anchorX - clip.left)) {
						placement = 1;

						if (anchorX - clip.left < menuWidth) {
						    anchorX = menuWidth + clip.left;
						    anchorX = anchorX > clip.left + clip.width ? clip.left + clip.width : anchorX;
							menuWidth = anchorX - clip.left - 2;
						}
					}
				} 
				else {
					anchorX = anchorX - (menuWidth - (clip.width- (anchorX - clip.left)));
					anchorX = anchorX < clip.left ? clip.left : anchorX;
					menuWidth = clip.width - (anchorX - clip.left) - 2;
				}
			}
        } 
        else if (placement == 1) {
			// Mirror of the rule for placement 0: flip to the right only when less than half fits
			// on the left and there is more room on the right, and otherwise pin the menu to the
			// left edge of the clip and trim its width.
			if (menuWidth > anchorX - clip.left) {
				if (anchorX - clip.left < (menuWidth >> 1) && (anchorX - clip.left >= (menuWidth >> 1) || anchorX - clip.left < clip.width - (anchorX - clip.left))) {
					if (anchorX - clip.left < clip.width - (anchorX - clip.left)) {
						placement = 0;
						if (clip.width - (anchorX - clip.left) < menuWidth) {
							anchorX = anchorX - (menuWidth - (clip.width - (anchorX - clip.left)));
							anchorX = anchorX < clip.left ? clip.left : anchorX;
							menuWidth = clip.width - (anchorX - clip.left) - 2;
						}
					}
				} 
				else {
					anchorX = menuWidth + clip.left;
					anchorX = anchorX > clip.left + clip.width ? clip.left + clip.width : anchorX;
					menuWidth = anchorX - clip.left - 2;
				}
			}
		}

		// The text width leaves out the marker column and, when present, the icon column.
		labelWidth = hasIndicator ?
					(hasSubItems ? menuWidth - 8 : menuWidth) - (lineHeight + scrollInset) :
					hasSubItems ? 
						menuWidth - 8 : 
						menuWidth;

	    // When the full height fits below the anchor after the gap and downward is not excluded,
	    // the menu opens downward and keeps all its rows.
	    if (menuHeight <= (anchorY - clip.top) + clip.height) {
	        if (menuHeight <= clip.height - (anchorY - clip.top) - submenuGap && openDirection != 0) {
	            orientation = 1;
	            anchorY += submenuGap;
	            return;
	        }

	        // The offset reserves room for the two scroll strips: 16 for the side placements and 8
	        // for placements 2 and 3.
	        int offset = placement != 2 && placement != 3 ? 16 : 8;
			int freeHeight;

			// With openDirection 0, only the room above is measured and orientation is left
			// unchanged, which is 0 on the first layout.
			if (openDirection < 0) {
			    if (anchorY - clip.top >= clip.height - (anchorY - clip.top)  - submenuGap) {
	                orientation = 0;
	                freeHeight = anchorY - clip.top; 
	            }
			    else {
	                orientation = 1;
	                anchorY += submenuGap;
	                freeHeight = clip.height - (anchorY - clip.top);
			    }
			}
			else if (openDirection == 0) {
                freeHeight = (anchorY - clip.top); 
			}
			else {
                orientation = 1;
                anchorY += submenuGap;
                freeHeight = clip.height - (anchorY - clip.top);
			}

			// drop rows until the menu fits, leaving room for the scroll arrows
			while (menuHeight > freeHeight) {
				// Example with lineHeight 14, ten items, inset 4, offset 16 and 150 free: the
				// heights are 202, 198, 178, 158 and then 138, so six rows stay visible.
				visibleCount = visibleCount - 1;
				menuHeight = (lineHeight * visibleCount)
						+ (6 * (visibleCount - 1)) + (scrollInset << 1) + offset;
			}

			// The extra 8 pushes the rows clear of the scroll strips that paint draws at the
			// edges.
			if (visibleCount != itemCount) scrollInset = scrollInset + 8;
			return;
	    }

	    // When even the whole clip height cannot hold the menu, it opens toward the larger half,
	    // and placements 2 and 3 also allow for the gap.
	    orientation = 0;
	    if (placement != 2 && placement != 3 || openDirection == 0) {
	        if (anchorY - clip.top < clip.height - (anchorY - clip.top)) orientation = 1;
	    } else {
	        if (anchorY - clip.top < clip.height - (anchorY - clip.top) - submenuGap || menuHeight < clip.height - (anchorY - clip.top) - submenuGap) {
	            orientation = 1;
	            anchorY += submenuGap;
	        }
	    }
	}

	/**
	 * Index 4 is the select action, and it toggles a checkable focused item between states 2 and
	 * 4, posting the item through EventDispatcher instead of opening anything. After that, any
	 * index opens the focused item's submenu when one exists; only index 4 sets hovering and
	 * dismissed when none exists.
	 */
	private void activate(int index) {
        // toggle items whose state is 2 or 4
        if (index == 4 && currentGroup != null && currentGroup.getItems() != null && focusIndex < currentGroup.getItems().size()) {
            PlainItem item;
            if((item = (PlainItem) currentGroup.getItems().elementAt(focusIndex)).getIndex() == 2) {
            	item.setIndex(4);
            	EventDispatcher.setPendingMessage(item);
            	return;
            }
            else if(item.getIndex() == 4) {
            	item.setIndex(2);
            	EventDispatcher.setPendingMessage(item);
            	return;
            }
        }

	    if (currentGroup == null || currentGroup.getItems() == null || currentGroup.getData() == null || itemSource == null || itemSource.getChunks(listIndex) == null) return;
		for (int i = 0; i < itemSource.getChunks(listIndex).size(); i++) {
		    ResponseBuffer child;
		    // The menu's own chunk is skipped, and a match needs this group's data as its prefix
		    // with the focused index as its last element.
		    if (i != itemIndex && (child = (ResponseBuffer) itemSource.getChunks(listIndex).elementAt(i)).getData() != null && child.getLength() == currentGroup.getLength() + 1) {
			    int j;
			    for (j = 0; j < currentGroup.getLength(); j++) {
				    if (currentGroup.getData()[j] != child.getData()[j]) break;
			    }
				if (j == currentGroup.getLength() && child.getData()[j] == focusIndex) {
					int offset = i;

					focusTick = -1;

					// The submenu is anchored at this menu's outer edge and at the focused row's
					// top, using the row's position within the visible window when the menu
					// scrolls.
					int px = placement == 1 ? anchorX - menuWidth : anchorX + menuWidth;
					int py = orientation == 0 ? anchorY - menuHeight + ((visibleCount == itemCount ? focusIndex : focusIndex - scrollOffset) * (lineHeight + 6)) 
											: anchorY + ((visibleCount == itemCount ? focusIndex : focusIndex - scrollOffset) * (lineHeight + 6));

					// Side placements carry over, while placements 2 and 3 become 0; the child has
					// no gap, no fixed width and chooses its own vertical direction.
					this.submenu = new PopupMenu(itemSource, placement != 2 && placement != 3 ? placement : 0, px, py, clip, 0, offset, 0, 0, -1, listIndex);

					return;
				}
			}
		}
        if (index == 4) {
    	    hovering = true;
            if (!dismissed) dismissed = true;
        }
	}

	public final void update() {
		// Input waits until the opening animation, which paint advances, is complete.
		if (animStep < animSteps) return;

		focusTick++;

		// While an open submenu is running, it alone gets the update, so input reaches the deepest
		// menu; a finished one is dropped, and this menu handles input in the same frame.
		if (submenu != null) {
			if (!submenu.finished) {
				submenu.update();
				if (!dismissed) return;
			}
			else removeSubmenu();
		}

		// Dismissal takes priority over input, and while TreeWidget.hasWarned is set, keys are
		// ignored.
		if (dismissed)
			close();

        else if (TreeWidget.hasWarned) ;

		else if (InputState.isKeyPressed(2) || InputState.isKeyHeldFor(2, 5) || InputState.isKeyPressed(4096) || InputState.isKeyHeldFor(4096, 5)) {
		    // Keys 2 and 4096, pressed or held for 5, move the focus forward past rows in state 1.
		    // The first skip can stop at size, which the wrap below turns into 0. For example,
		    // with five items where 3 and 4 are in state 1, focus at 2 becomes 0.
		    ensureVisible();
		    ++focusIndex;

		    // skip disabled items
		    if (currentGroup != null && currentGroup.getItems() != null && focusIndex < currentGroup.getItems().size()) {
		        PlainItem item;
		        while ((item = (PlainItem) currentGroup.getItems().elementAt(focusIndex)).getIndex() == 1) {
		            ++focusIndex;
		            if (currentGroup == null || currentGroup.getItems() == null || focusIndex >= currentGroup.getItems().size()) break;
		        }
		    }

			// Scrolling moves one row at a time when the focus passes the last visible row.
			if (focusIndex > scrollOffset + visibleCount - 1) ++scrollOffset;

			if (focusIndex >= itemCount) {
				focusIndex = 0;
				scrollOffset = 0;
			}

			// Skipping again after the wrap keeps the focus off a state-1 row at the top.
			if (currentGroup != null && currentGroup.getItems() != null && focusIndex < currentGroup.getItems().size()) {
		        PlainItem item;
		        while ((item = (PlainItem) currentGroup.getItems().elementAt(focusIndex)).getIndex() == 1) {
		            ++focusIndex;
		            if (currentGroup == null || currentGroup.getItems() == null || focusIndex >= currentGroup.getItems().size()) break;
		        }
			}

			focusTick = -1;
			ensureVisible();
		}
		else if (InputState.isKeyPressed(1) || InputState.isKeyHeldFor(1, 5) || InputState.isKeyPressed(64) || InputState.isKeyHeldFor(64, 5)) {
		    // Mirror of the forward move for keys 1 and 64, skipping state-1 rows backward.
		    ensureVisible();
		    --focusIndex;

		    // skip disabled items
		    if (currentGroup != null && currentGroup.getItems() != null && focusIndex >= 0) {
                PlainItem item;
		        while ((item = (PlainItem) currentGroup.getItems().elementAt(focusIndex)).getIndex() == 1) {
		            --focusIndex;
		            if (currentGroup == null || currentGroup.getItems() == null || focusIndex < 0) break;
		        }
		    }

			if (focusIndex < scrollOffset) scrollOffset = focusIndex;

			// Wrapping to the last item shows the final window; with ten items and six visible,
			// scrollOffset becomes 4.
			if (focusIndex < 0) {
				focusIndex = itemCount - 1;
				scrollOffset = focusIndex - (visibleCount - 1);
			}

			if (currentGroup != null && currentGroup.getItems() != null && focusIndex >= 0) {
		        PlainItem item;
		        while ((item = (PlainItem) currentGroup.getItems().elementAt(focusIndex)).getIndex() == 1) {
		            --focusIndex;
		            if (currentGroup == null || currentGroup.getItems() == null || focusIndex < 0) break;
		        }
			}

			focusTick = -1;
			ensureVisible();
		}
		else if (InputState.isKeyPressed(4) || InputState.isKeyPressed(256)) {
		    // Keys 4 and 256 close this menu in placements 0 and 2 and try to open a submenu
		    // otherwise; the next branch does the mirror for placement 1.
		    ensureVisible();
			if (placement == 0 || placement == 2) close();
			else activate(0);
		    ensureVisible();

            hovering = false;
		}
        else if (InputState.isKeyPressed(8) || InputState.isKeyPressed(1024)) {
		    ensureVisible();
            if (placement == 1) close();
            else activate(1);
		    ensureVisible();

            hovering = false;
		}
        else if (InputState.isKeyPressed(16) || InputState.isKeyPressed(512)) {
            // The select keys and a tap in a left soft-key area both run activate(4), which either
            // toggles, opens a submenu or dismisses with a choice.
            ensureVisible();
            activate(4);
            ensureVisible();
        } else if (InputState.isKeyPressed(131072)
                || InputState.isClicked(1048576, 0)
                        && (MenuPanel.leftKeyBounds != null && InputState.isInDragArea(MenuPanel.leftKeyBounds.left + (MainCanvas.portrait ? 0 : MenuPanel.leftKeyBounds.width - MenuPanel.leftKeyWidth),
                                    MenuPanel.leftKeyBounds.top, MenuPanel.leftKeyWidth + 4, MenuPanel.leftKeyBounds.height) 
                            ||  MenuPanel.rightKeyBounds != null && InputState.isInDragArea(MenuPanel.rightKeyBounds.left + (MainCanvas.portrait ? 0 : MenuPanel.rightKeyBounds.width - MenuPanel.leftKeyWidth),
                                    MenuPanel.rightKeyBounds.top, MenuPanel.leftKeyWidth + 4, MenuPanel.rightKeyBounds.height))) {
            ensureVisible();
            activate(4);
            ensureVisible();
        } 
        else if (InputState.isKeyPressed(262144)
                || InputState.isClicked(1048576, 0)
                    && ((MenuPanel.leftKeyBounds != null && InputState.isInDragArea(MenuPanel.leftKeyBounds.left + MenuPanel.leftKeyBounds.width - (MenuPanel.rightKeyWidth + 4),
                                        (MainCanvas.portrait ? MenuPanel.leftKeyBounds.top : 0), MenuPanel.rightKeyWidth + 4, MenuPanel.leftKeyBounds.height))
                        || (MenuPanel.rightKeyBounds != null && InputState.isInDragArea(MenuPanel.rightKeyBounds.left + MenuPanel.rightKeyBounds.width - (MenuPanel.rightKeyWidth + 4),
                                       (MainCanvas.portrait ? MenuPanel.rightKeyBounds.top : 0), MenuPanel.rightKeyWidth + 4, MenuPanel.rightKeyBounds.height)))
                    || closeOnNext) {
            // Key 262144, a tap in the right soft-key area, or closeOnNext cancels the chain;
            // hovering is cleared so no item is reported.
            if (!dismissed) dismissed = true;
            hovering = false;
            close();
            if (closeOnNext) closeOnNext = false;
        }
	}

	/**
	 * Only a scrolling menu changes; when the focus is outside the window, the window starts at
	 * the focus and is clamped at the end, so focus 8 among ten items with six visible gives
	 * offset 4.
	 */
	private void ensureVisible() {
		if (visibleCount != itemCount) {
			if (focusIndex < scrollOffset || focusIndex >= visibleCount + scrollOffset) {
				scrollOffset = focusIndex;
				if (scrollOffset > itemCount - visibleCount)
					scrollOffset = itemCount - visibleCount;
			}
		}
	}

	/**
	 * Submenus are drawn after their parent and so appear on top; a menu whose closing reaches
	 * step 0 is marked finished and not drawn.
	 */
	public final void paint(GraphicsHandle g) {
		// draws this menu and then each open submenu in turn
		for (PopupMenu menu = this; menu != null; menu = menu.submenu) {
		if (menu.currentGroup == null) continue;
	    Rect rect = new Rect();

		if (menu.opening) {
			menu.animStep = menu.animStep + 1;

			if (menu.animStep > menu.animSteps) {
				menu.animStep = menu.animSteps;
				menu.opening = false;
			}
		} 
		else if (menu.closing) {
			menu.animStep = menu.animStep - 1;
			if (menu.animStep <= 0) {
				menu.closing = false;
				menu.finished = true;
				continue;
			}
		}

		int animWidth, animHeight;
		// Placement 2 keeps its full width during the animation, and the other placements widen
		// with animStep.
		if (menu.placement == 2) {
		    animWidth = menu.menuWidth;
		}
		else animWidth = menu.animStep * menu.menuWidth / menu.animSteps;

		if (menu.slideMode == 0) animHeight = menu.menuHeight;
		else animHeight = menu.animStep * menu.menuHeight / menu.animSteps;

		// The frame grows leftward from anchorX for placement 1 and upward from anchorY for
		// orientation 0.
		rect.set(menu.anchorX - (menu.placement == 1 ? animWidth : 0), menu.anchorY - (menu.orientation == 0 ? animHeight : 0),
					animWidth, animHeight);

		WidgetPainter.drawPanel(g, rect, true, menu.backgroundColor, menu.shadowEnabled, menu.edgeTintBase, true, false, 0, menu.clip);

		// scroll bars when not all items fit
		if (menu.visibleCount < menu.itemCount) {
		    // Placement 2 gets a single strip on the far side, and the others get strips at both
		    // the top and bottom edges.
		    if (menu.placement == 2) {
		        rect.set(menu.anchorX, menu.anchorY - (menu.orientation == 0 ? animHeight : -animHeight + (menu.scrollInset - 3)), animWidth, menu.scrollInset - 3);
		        WidgetPainter.drawPanel(g, rect, true, menu.arrowTint, menu.shadowEnabled, menu.edgeTintBase, false, false, 0, menu.clip);
		    }
		    else{
                rect.set(menu.anchorX - (menu.placement == 1 ? animWidth : 0), menu.anchorY - (menu.orientation == 0 ? animHeight : 0),animWidth, menu.scrollInset - 3);
                WidgetPainter.drawPanel(g, rect, true, menu.arrowTint, menu.shadowEnabled, menu.edgeTintBase, false, false, 0, menu.clip);

    			rect.set(menu.anchorX - (menu.placement == 1 ? animWidth : 0), menu.anchorY + (menu.orientation == 0 ? 0 : animHeight) - (menu.scrollInset - 3), animWidth, menu.scrollInset - 3);
    			WidgetPainter.drawPanel(g, rect, true, menu.arrowTint, menu.shadowEnabled, menu.edgeTintBase, false, false, 0, menu.clip);
		    }
		}

		// Row i shows item i + scrollOffset, and row tops start from the full menuHeight rather
		// than the animated height.
		for (int i = 0; i < menu.visibleCount; i++) {
		    if (i + menu.scrollOffset == menu.focusIndex) {
				rect.set(menu.anchorX - (menu.placement == 1 ? animWidth : 0) + 1 + menu.innerPadding, 
                       menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * menu.lineHeight + i * 6 + (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3) + menu.innerPadding, 
                       animWidth - 2 - (menu.innerPadding << 1), menu.lineHeight + 6 - (menu.innerPadding << 1));
				WidgetPainter.drawShadedBevel(g, menu.edgeTintSecondary, menu.edgeTintAccent, rect, false, false, menu.outlined, menu.edgeTintPrimary, false, rect);
			}
			// The null check uses the unscrolled index i, while the item drawn uses i +
			// scrollOffset.
			if (menu.currentGroup == null || menu.currentGroup.getItems() == null || menu.currentGroup.getItems().elementAt(i) == null) ;
			else {
				PlainItem item = (PlainItem) menu.currentGroup.getItems().elementAt(i + menu.scrollOffset);
                rect.set(menu.anchorX - (menu.placement == 1 ? menu.contentWidth < animWidth ? menu.contentWidth : animWidth : -menu.contentWidth + menu.lineHeight), 
                            menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * (menu.lineHeight + 6) + 
                            (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3), 
                            menu.lineHeight + 6, menu.lineHeight + 6);

				// States 2 and 4 draw icons 2019 and 2018; other rows draw payload when focused
				// and userData when not.
				WidgetPainter.drawImageAligned(g, item.getIndex() == 2 ? 
				        										IconCache.getIconById(2019):
				        										item.getIndex() == 4 ?
				        												IconCache.getIconById(2018):
						        							(i + menu.scrollOffset == menu.focusIndex ? item.payload : item.userData),
														rect, 36, false, false, 0, menu.clip);
				rect.set(menu.anchorX - (menu.placement == 1 ? menu.labelOffset < animWidth - (menu.hasIndicator ? menu.lineHeight : 0) ? menu.labelOffset : animWidth - (menu.hasIndicator ? menu.lineHeight : 0) : 0) + 3 + menu.innerPadding, 
						menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * (menu.lineHeight + 6) + (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3), menu.labelWidth, menu.lineHeight + 6);

				// The focused row uses highlightColor, rows in state 1 use disabledColor, and the
				// rest use ColorTable.colors[5][2].
				WidgetPainter.drawTextBlock(g, item.description, i + menu.scrollOffset == menu.focusIndex ? menu.highlightColor : item.getIndex() == 1 ? menu.disabledColor : ColorTable.colors[5][2], 
				        menu.contentStyle, rect, false, false, 0, false, 0, 0, i + menu.scrollOffset == menu.focusIndex ? menu.focusTick : -1, 2, false, false, 0,  false, 0, menu.clip);
			}

			// submenu marker
			if (menu.hasChildren != null && menu.hasChildren[i + menu.scrollOffset]) {
				// The three points form a small triangle at the outer edge, centred on the row and
				// 8 high; the focused row's triangle sits one pixel further out.
				WidgetPainter.fillRectWithColor(g, i + menu.scrollOffset == menu.focusIndex ? menu.selectedMarkColor : menu.markColor, menu.anchorX + (menu.placement == 1 ? -animWidth + (i + menu.scrollOffset == menu.focusIndex ? 2 : 3) : animWidth - (i + menu.scrollOffset == menu.focusIndex ? 2 : 3)),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * (menu.lineHeight + 6)
									+ (6 + menu.lineHeight >> 1)
									+ (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3),
							menu.anchorX + (menu.placement == 1 ? -animWidth + (i + menu.scrollOffset == menu.focusIndex ? 8 : 7) : animWidth - (i + menu.scrollOffset == menu.focusIndex ? 8 : 7)),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * (menu.lineHeight + 6)
									+ (6 + menu.lineHeight >> 1)
									+ (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3) - 4,
							menu.anchorX + (menu.placement == 1 ? -animWidth + (i + menu.scrollOffset == menu.focusIndex ? 8 : 7) : animWidth - (i + menu.scrollOffset == menu.focusIndex ? 8 : 7)),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : 0) + i * (menu.lineHeight + 6)
									+ (6 + menu.lineHeight >> 1)
									+ (menu.placement == 2 && menu.orientation != 0 ? 0 : menu.scrollInset - 3) + 4, false);
			}
		}

		// scroll arrows
		if (menu.visibleCount != menu.itemCount) {
			// The value is a shift: with 1 both arrows sit at half the width, and with 2, for
			// placement 2, they sit at one quarter and three quarters.
			int arrowSize = menu.placement == 2 ? 2 : 1;

			// The first triangle has its tip 2 below the top and its base 6 below it, and the
			// second mirrors it at the bottom edge.
			WidgetPainter.fillRectWithColor(g, menu.markColor, menu.anchorX + (menu.placement == 1 ? -animWidth + (animWidth >> arrowSize) : animWidth - (animWidth >> arrowSize)),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : menu.placement == 2 ? -menu.menuHeight + (menu.scrollInset - 3) : 0) + 2,
							menu.anchorX + (menu.placement == 1 ? -animWidth + (animWidth >> arrowSize) - 4 : animWidth - (animWidth >> arrowSize) - 4),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : menu.placement == 2 ? -menu.menuHeight + (menu.scrollInset - 3) : 0) + 6,
							menu.anchorX + (menu.placement == 1 ? -animWidth + (animWidth >> arrowSize) + 4 : animWidth - (animWidth >> arrowSize) + 4),
							menu.anchorY - (menu.orientation == 0 ? menu.menuHeight : menu.placement == 2 ? -menu.menuHeight + (menu.scrollInset - 3) : 0) + 6, false);
			WidgetPainter.fillRectWithColor(g, menu.markColor, menu.anchorX + (menu.placement == 1 ? -(animWidth >> arrowSize) : animWidth >> arrowSize), 
							menu.anchorY - (menu.orientation == 0 ? menu.placement == 2 ? menu.menuHeight - (menu.scrollInset - 3) :  0 : -menu.menuHeight) - 2,
							menu.anchorX + (menu.placement == 1 ? -(animWidth >> arrowSize) - 4 : (animWidth >> arrowSize) - 4),
							menu.anchorY - (menu.orientation == 0 ? menu.placement == 2 ? menu.menuHeight - (menu.scrollInset - 3) :  0 : -menu.menuHeight) - 6,
							menu.anchorX + (menu.placement == 1 ? -(animWidth >> arrowSize) + 4 : (animWidth >> arrowSize) + 4),
							menu.anchorY - (menu.orientation == 0 ? menu.placement == 2 ? menu.menuHeight - (menu.scrollInset - 3) :  0 : -menu.menuHeight) - 6, false);
		}
        }
	}

	/**
	 * Closes every submenu below this one as well; paint then runs the closing steps until
	 * finished is set.
	 */
	private void close() {
		if (submenu != null) submenu.close();
		opening = false;
		closing = true;
	}

	public final boolean isFinished() {
	    return finished;
	}

	/**
	 * Returns an item only after a selection set hovering, and returns null after a cancel or
	 * while only navigating.
	 */
	public final PlainItem getFocusedItem() {
	    if (hovering && currentGroup != null && currentGroup.getItems() != null && focusIndex < currentGroup.getItems().size()) return (PlainItem) currentGroup.getItems().elementAt(focusIndex);
	    else return null;
	}

    public final PlainItem findItem(String str) {
        if (currentGroup != null && currentGroup.getItems() != null) {
            for (int i = 0 ; i < currentGroup.getItems().size(); i++) {

                PlainItem item;
                // Descriptions are compared after trimming both sides, so str must not be null;
                // the first match in item order is returned.
                if ((item = (PlainItem) currentGroup.getItems().elementAt(i)) != null && item.description != null && item.description.trim().compareTo(str.trim()) == 0) return item;
            }
        }
        return null;
    }

	/** The same as getDeepestFocusedItem: the item chosen in the menu. */
	public final PlainItem getSelected() {
		return getDeepestFocusedItem();
	}

	/**
	 * Walks to the last open submenu and asks it for its focused item, so a selection in a parent
	 * menu is not returned while a child is open.
	 */
	public final PlainItem getDeepestFocusedItem() {
	    PopupMenu menu;
	    for (menu = this; menu.submenu != null; menu = menu.submenu) {}
	    return menu.getFocusedItem();
	}

	/**
	 * Clears the whole chain of submenus below this menu without any closing animation.
	 */
	private void removeSubmenu() {
		if (submenu != null) submenu.removeSubmenu();
		submenu = null;
	}

    /**
     * The Widget hooks are left empty; the menu is driven through update and paint and reports
     * itself as neither interactive nor focusable.
     */
    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {}
    public final boolean isInteractive() {return false;}
    public final boolean isFocusable() {return false;}
    public final void onClick() {}
    public final void onUpdate() {}
}
