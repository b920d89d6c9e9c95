/*
 * A focusable widget that draws a picture and, beside it, a list of text rows hosted in a lazily
 * created TreeWidget, in one of three looks chosen by mode. Rows are queued by addItem into a
 * Vector. onClick then creates the list box, attaches the queued rows once, measures them and
 * sizes this widget and the picture area bounds3 to fit, so it has to run after the rows are added
 * and before layout draws the list. onUpdate starts a one-time fetch of url and handles keys,
 * while handleTouch and setDirty flip the expanded flag that decides whether keys go to the list
 * box or to the widget itself.
 */
package unnamed;

import java.util.Vector;

public final class ItemListWidget extends Widget {

	/**
	 * Queued rows, either LabelledTextItem or EmptyLayoutView spacers; stays null until addItem
	 * first gets a non-null title.
	 */
	private Vector items = null;
	/**
	 * Set once the queued rows are attached to listBox, so later onClick calls don't attach them
	 * twice; rows added after that are not attached by onClick.
	 */
	private boolean itemsLoaded = false;
	/**
	 * Created by the first onClick that finds rows, and set back to null by an onClick that finds
	 * none.
	 */
	private TreeWidget listBox = null;
	/**
	 * Picks the look in layout (0, 1, anything else) and the list placement in onClick (2 versus
	 * the rest); onUpdate and handleTouch give 1 and unlisted values the list-navigation handling.
	 */
	private int mode = 0;
	/**
	 * Fetched by onUpdate only while loadStarted is false.
	 */
	private String url = null;
	private boolean loadStarted = false;
	/**
	 * True while keys act on the widget itself, false while they go to the list box; mode 1 also
	 * uses it to choose the highlighted frame colours in layout.
	 */
	private boolean expanded = true;
	/**
	 * Gap between the picture and the list, one seventeenth of the screen width: a 240-pixel
	 * screen gives 240 / 17 = 14.
	 */
	private int padding = MainCanvas.screenWidth / 17;
	/**
	 * Picture area, rebuilt by onClick from the widget's left, top and height with a width of
	 * picture width plus padding.
	 */
	private Rect bounds3 = new Rect();
	/**
	 * Wraps userData only so its width and height can be read for sizing and framing.
	 */
	private Bitmap picture = null;

	private MainCanvas app = null;

	/**
	 * userData holds the picture that layout draws; the widget starts focused with option 5 set.
	 */
	public ItemListWidget(java.lang.Object paramObject, String paramString, int flags, MainCanvas paramImageCanvas) {
		userData = paramObject;
		picture = new Bitmap(userData);
		params = null;
		marginRight = WidgetPainter.modeToScale(0);
		placeholder = MainCanvas.primaryBuffer;
		scrollY = 5;
		app = paramImageCanvas;
		setFocused(true);
		setOption(5, true);
	}

	/**
	 * onClick reads mode to place the list box, so a change shows in the list position only after
	 * the next onClick.
	 */
	public final void setMode(int paramI) {
		mode = paramI;
	}

	/** The popup the widget is on; the same as getScreen. */
	public final Popup getItemFont() {
		return screen;
	}

	/** The same as setFocused. */
	public final void setSelectable(boolean selectable) {
		setFocused(selectable);
	}

	/**
	 * Only takes effect if set before the first onUpdate that finds a url, because loadStarted
	 * then blocks any further fetch.
	 */
	public final void setUrl(String paramString) {
		url = paramString;
	}

	public final void layout(GraphicsHandle graphics, int offsetY, int offsetX) {
		// offsetY is both stored as the inset and subtracted from y, and offsetX from x; the same
		// amounts are added back at the end, so the bounds keep their values after layout.
		inset = offsetY;

		// shift into the offset coordinates while drawing
		bounds.top = (bounds.top - offsetY);
		bounds.left = (bounds.left - offsetX);

		bounds3.top = (bounds3.top - offsetY);
		bounds3.left = (bounds3.left - offsetX);

		// Mode 0 draws an outer panel, a second panel one pixel inside it and, while dirty, two
		// shaded bevels splitting the inner area into top and bottom halves, then the picture over
		// bounds3.
		if (mode == 0) {
			WidgetPainter.drawPanel(graphics, bounds, false, 0, dirty, ColorTable.colors[11][0], true, false, 0, clip);
			WidgetPainter.drawPanel(graphics, new Rect(bounds.left + 1, bounds.top + 1, bounds.width - 2, bounds.height - 2), false, 0, dirty, ColorTable.colors[11][1], true,
					false, 0, clip);
			if (dirty) {
				WidgetPainter.drawShadedBevel(graphics, ColorTable.colors[11][2], ColorTable.colors[11][3], new Rect(bounds.left + 2, bounds.top + 2, bounds.width - 4,
						bounds.height / 2 - 2), false, false, false, 0, true, clip);

				WidgetPainter.drawShadedBevel(graphics, ColorTable.colors[11][4], ColorTable.colors[11][5], new Rect(bounds.left + 2, bounds.top + bounds.height / 2,
						bounds.width - 4, bounds.height / 2 - 2), false, false, false, 0, true, clip);
			}
			WidgetPainter.drawImageAligned(graphics, userData, bounds3, 36, true, false, 16777215, clip);
		} else if (mode == 1) {
			// Mode 1 frames the picture with a panel 2 pixels larger on every side, centred in
			// bounds3; for example a 40x30 picture in a 60x40 bounds3 at (0,0) gives a 44x34 panel
			// at ((60-40)/2-2, (40-30)/2-2) = (8,3).
			WidgetPainter.drawPanel(graphics, new Rect(bounds3.left + (bounds3.width - picture.getWidth()) / 2 - 2, bounds3.top + (bounds3.height - picture.getHeight()) / 2 - 2, picture
					.getWidth() + 4, picture.getHeight() + 4), (dirty) && (expanded), (dirty) && (expanded) ? ColorTable.colors[4][0] : ColorTable.colors[4][1], (dirty)
					&& (expanded), (dirty) && (expanded) ? ColorTable.colors[4][3] : ColorTable.colors[4][2], true, false, 0, clip);

			WidgetPainter.drawImageAligned(graphics, userData, bounds3, 36, true, false, ColorTable.colors[11][6], clip);
		} else {
			// Other modes frame the picture at bounds3's top-left, fill the width right of picture
			// plus padding with a panel 6 pixels shorter than the widget, and overlap its left
			// edge with a small icon.
			Rect localRect4 = new Rect(bounds3.left, bounds3.top, picture.getWidth() + 4, picture.getHeight() + 4);

			WidgetPainter.drawPanel(graphics, localRect4, dirty, dirty ? ColorTable.colors[4][0] : ColorTable.colors[4][1], dirty, dirty ? ColorTable.colors[4][3]
					: ColorTable.colors[4][2], true, false, 0, clip);

			WidgetPainter.drawImageAligned(graphics, userData, localRect4, 36, true, false, 0, clip);
			WidgetPainter.drawPanel(graphics, new Rect(bounds.left + picture.getWidth() + padding, bounds3.top, bounds.width - picture.getWidth() - padding, bounds.height - 6), true, 16777215, true,
					0, true, false, 0, clip);

			WidgetPainter.drawImageAligned(graphics, IconCache.loadIcon("picstr"), new Rect(bounds.left + picture.getWidth() + padding - 8, bounds3.top + 10, 12, 11), 9, true,
					false, 0, clip);
		}
		if (listBox != null) {
			// the list box clips its lines to itself (each layout of it), but the page scrolls it:
			// they are drawn with the page's clip
			for (int k = 0; k < items.size(); k++) {
				((Widget) items.elementAt(k)).setClip(clip);
			}
			listBox.layout(graphics, offsetY, offsetX);
		}
		// restore the original coordinates
		bounds3.top = (bounds3.top + offsetY);
		bounds3.left = (bounds3.left + offsetX);

		bounds.top = (bounds.top + offsetY);
		bounds.left = (bounds.left + offsetX);
	}

	/**
	 * With no rows the widget shrinks to the picture and drops the list box; otherwise the list
	 * box is created if needed, placed right of the picture, filled once, and its onClick runs
	 * twice, first to read the content height and again after its top may have moved.
	 */
	public final void onClick() {
		int i = 0;
		// For null or empty rows the height becomes the picture height and bounds3 covers picture
		// plus padding.
		if ((items == null) || (items.size() <= 0)) {
			bounds.height = picture.getHeight();
			listBox = null;
			bounds3 = new Rect(bounds.left, bounds.top, picture.getWidth() + padding, bounds.height);
			return;
		}
		if (listBox == null) {
			listBox = new TreeWidget(null, null, null, null);
			listBox.setOption(1, true);
			listBox.setBorderVisible(false);
			listBox.setEnabled(true);
			listBox.setFocused(true);
			listBox.setPlacement(20, 0, 0);
		}
		// Each call that has rows moves bounds 2 pixels right and makes it 4 pixels narrower, and
		// the change builds up over repeated calls.
		bounds.left =  (bounds.left + 2);
		bounds.width =  (bounds.width - 4);
		// Mode 2 keeps a 6-pixel margin on all sides of the list inside the side panel that layout
		// draws; other modes put the list flush right of the picture and padding with 2 pixels
		// spare.
		if (mode == 2) {
			listBox.setBounds(bounds.left + picture.getWidth() + padding + 6, bounds.top + 6, bounds.width - picture.getWidth() - padding - 12, 0);
		} else {
			listBox.setBounds(bounds.left + picture.getWidth() + padding, bounds.top, bounds.width - picture.getWidth() - padding - 2, 0);
		}
		listBox.setClip(clip);

		listBox.firstRun = true;

		if (!itemsLoaded) {
			int k = 0;
			for (int j = items.size(); k < j; k++) {
				Widget localgn = (Widget) items.elementAt(k);
				listBox.attach(localgn);
			}

			itemsLoaded = true;
		}
		// The list box was given height 0 above; running its onClick here lets the tree report the
		// content height read next.
		listBox.onClick();
		i = listBox.tree.getContentHeight();
		// fit the height to the taller of list and picture, centring the list if it is shorter
		if (mode == 2) {
			// Mode 2 adds 12 for the two 6-pixel margins and compares against picture height plus
			// headerHeight plus 2; with content 30, picture 40 and header 20, 42 is not above 62,
			// so height is 62 and the list moves down (62-42)>>1 = 10.
			if (i + 12 > picture.getHeight() + MainCanvas.headerHeight + 2) {
				bounds.height = (i + 12);
			} else {
				bounds.height = (picture.getHeight() + 2 + MainCanvas.headerHeight);
				listBox.bounds.top = (bounds.top + ((picture.getHeight() + MainCanvas.headerHeight + 2 - (i + 12)) >> 1));
			}
		} else if (i > picture.getHeight()) {
			bounds.height =  (i + 6);
		} else {
			bounds.height =  (picture.getHeight() + 6);
			listBox.bounds.top = (bounds.top + ((picture.getHeight() - i) >> 1));
		}

		// Runs again so the list box works from the top that may have been moved above.
		listBox.onClick();
		bounds3 = new Rect(bounds.left, bounds.top, picture.getWidth() + padding, bounds.height);
	}

	/**
	 * A null title adds nothing, and an empty title adds no text row but still allows a spacer. A
	 * positive countKey gives the row that action, the popup paramdv and sublineText as params.
	 * highlighted appends an EmptyLayoutView after the row.
	 */
	public final void addItem(String title, boolean highlighted, int countKey, String sublineText, Popup paramdv) {
		if (title == null) {
			return;
		}
		if (items == null) {
			items = new Vector();
		}
		if (title.length() > 0) {
			Widget localgn;

			if (countKey > 0) {
				localgn = new LabelledTextItem(null, null, title, "www", null, null);
				localgn.setAction(countKey, 0);
				localgn.screen = paramdv;
				if (sublineText != null)
					localgn.params = sublineText;
			} else {
				localgn = new LabelledTextItem(null, null, title, null, null, null);
			}
			localgn.setPlacement(20, 0, 2);
			items.addElement(localgn);
		}
		if (highlighted) {
			EmptyLayoutView localhk = new EmptyLayoutView();
			localhk.setPlacement(20, 0, 2);
			items.addElement(localhk);
		}
	}

	public final boolean isInteractive() {
		return true;
	}

	public final boolean isFocusable() {
		return true;
	}

	/**
	 * Without actionButton the widget has to be inside its clip, and with it on screen; otherwise
	 * the touch is refused. Any accepted touch sets dirty, and every mode but 1 reports it as
	 * handled.
	 */
	public final boolean handleTouch(int tap, boolean actionButton, Rect touchPoint) {
		if (!actionButton) {
			if (!isInClip())
				return false;
		} else if (!isOnScreen())
			return false;

		dirty = true;
		// Only mode 1 handles touch in detail; taps 1 and 4 collapse it and pass the tap to the
		// tree when listBox exists, which requires onClick to have run with items.
		if (mode == 1) {
			if ((tap == 1) || (tap == 4)) {
				expanded = false;
				if ((listBox != null) && (listBox.tree != null)) {
					// Whether tap 1 or tap 4 arrived, the tree receives tap 1, and its answer is
					// what this widget returns.
					if (listBox.tree.handleTouch(1, actionButton, touchPoint)) {
						listBox.dirty = true;

						return true;
					}

					return false;
				}
				return true;
			}
			// Taps 2 and 8 give the keys back to the widget itself.
			if ((tap == 2) || (tap == 8)) {
				dirty = true;
				expanded = true;
				return true;
			}
			return true;
		}

		return true;
	}

	/**
	 * Clearing the flag also clears the list's selection and refreshes it, so no row stays
	 * selected.
	 */
	public final void setDirty(boolean paramBoolean) {
		dirty = paramBoolean;
		if ((!paramBoolean) && (listBox != null)) {
			listBox.getTree().resetSelection();
			listBox.refresh();
		}
	}

	public final void onUpdate() {
		if ((url != null) && (!loadStarted)) {
			// The fetch happens once, and its result goes to a ResultDispatcher for this widget; a
			// positive request id is tracked on the popup, and the popup's pending count rises
			// whatever the id.
			int i = MainCanvas.connection.getApi().fetchUrl(url, new ResultDispatcher(
					app, this));

			if (screen != null) {
				if (i > 0) {
					screen.trackRequest(Integer.toString(i));
				}

				screen.pendingCount += 1;
			}

			loadStarted = true;
		}
		// While TreeWidget.hasWarned is set no key handling runs here; the branch below sets it
		// when keys are handed back from the list.
		if (TreeWidget.hasWarned) {
			return;
		}
		// Modes 0 and 2 act only on key 16 while dirty, making this widget the action item.
		if (mode == 0) {
			if ((dirty) && (InputState.isKeyPressed(16))) {
				EventDispatcher.setActionItem(this);
				return;
			}
		} else if (mode == 2) {
			if ((dirty) && (InputState.isKeyPressed(16))) {
				EventDispatcher.setActionItem(this);
				return;
			}
		} else if (listBox != null) {
			// Key 2 pressed, or held for the given count, moves keys into the list: expanded
			// clears, and the list is refreshed, marked dirty and has its selection reset.
			if ((dirty) && (expanded) && ((InputState.isKeyPressed(2)) || (InputState.isKeyHeldFor(2, 5)))) {
				expanded = false;
				listBox.refresh();
				listBox.setDirty(true);
				listBox.getTree().resetSelection();
			}
			// While the list has the keys it gets this widget's updates. Key 1 hands them back,
			// clears the list's dirty flag and sets the static hasWarned, which stops key handling
			// here in every ItemListWidget until it is cleared elsewhere.
			if (!expanded) {
				if ((dirty) && (focused) && (listBox != null))
					listBox.onUpdate();
				if (!TreeWidget.hasWarned) {
					if (InputState.isKeyPressed(1)) {
						expanded = true;
						listBox.setDirty(false);
						listBox.refresh();
						TreeWidget.hasWarned = true;
						return;
					}
				}
			} else if ((dirty) && (InputState.isKeyPressed(16))
					&& (extra != null)) {
						setAction(5017, 0);
				EventDispatcher.setActionItem(this);
			}
		}
	}
}
