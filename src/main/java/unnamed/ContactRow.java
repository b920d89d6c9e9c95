/*
 * Draws one row made of the image in userData, with a frame chosen by mode, and can expand into a
 * TreeWidget sub-menu holding the widgets collected by addItem. addItem only fills the items
 * vector. onClick attaches those widgets to the sub-menu, places the sub-menu beside the image and
 * resizes the row to fit it. layout then paints the row and sub-menu with the same offsets.
 * onUpdate requests the row's image from the server once and turns key presses into commands, or
 * in mode 1 moves focus between the row and its sub-menu, with active recording which of the two
 * holds it.
 */
package unnamed;

import java.util.Vector;

public final class ContactRow extends Widget {
	/**
	 * Child widgets queued by addItem; null until the first call with a non-null label.
	 */
	private Vector items = null;
	/**
	 * Horizontal gap between the image column and the sub-menu, for example 240 / 17 = 14 pixels
	 * on a 240-pixel-wide screen.
	 */
	private int padding = MainCanvas.screenWidth / 17;
	private TreeWidget subMenu = null;
	/**
	 * Set once the items have been attached to subMenu, so later onClick calls do not attach them
	 * again.
	 */
	private boolean itemsAdded = false;
	private String imageKey = null;
	/**
	 * Guards onUpdate so the image request is sent at most once per row.
	 */
	private boolean imageRequested = false;
	private MainCanvas host = null;
	private int mode = 0;
	private Rect contentBounds = new Rect();
	/**
	 * Built from userData; only its width and height are read, to size the image column and the
	 * row.
	 */
	private Bitmap metrics = null;
	/**
	 * Sizes passed to the constructor; layout compares height with the row's bottom edge to decide
	 * whether the strokes fit.
	 */
	private int width;
	private int height;
	/**
	 * In mode 1, true while the row itself takes keys and false while key input goes to subMenu.
	 */
	private boolean active = true;

	public ContactRow(Object data, String label, int tag,
							final MainCanvas host, int sw, int sh) {
		userData = data;
		metrics = new Bitmap(userData);
		params = null;
		marginRight = WidgetPainter.modeToScale(0);
		placeholder = MainCanvas.primaryBuffer;

		scrollY = 5;
		this.host = host;
		width = sw;
		height = sh;
		setFocused(true);
		setFlags(5, true);
	}

	public final void resetMode(int m) {
		mode = 0;
	}

	public final void setImageKey(String key) {
		imageKey = key;
	}

	/**
	 * offsetY is subtracted from the y coordinates and offsetX from the x coordinates, and both are
	 * added back after drawing; keep the two blocks paired or the bounds drift on every paint.
	 */
	public final void layout(GraphicsHandle g_, int offsetY,
			int offsetX) {
		inset = offsetY;
		bounds.top -= offsetY;
		bounds.left -= offsetX;
		contentBounds.top -= offsetY;
		contentBounds.left -= offsetX;

		// Mode 0 draws a two-layer panel filling bounds, plus a two-part bevel only while dirty,
		// with the image placed inside contentBounds.
		if (mode == 0) {
			WidgetPainter.drawPanel(g_, bounds, false, 0,
					dirty,
					ColorTable.colors[11][0], true, false, 0,
					clip);
			// Inner panel inset by one pixel on every side.
			WidgetPainter.drawPanel(g_, new Rect(bounds.left + 1,
									bounds.top + 1, bounds.width - 2,
									bounds.height - 2), false, 0,
					dirty,
					ColorTable.colors[11][1], true, false, 0,
					clip);

			if(dirty) {
				// The two bevels split the inner area into upper and lower halves; for a height of
				// 40 each is 18 pixels tall, starting at top + 2 and top + 20.
				WidgetPainter.drawShadedBevel(g_,
					ColorTable.colors[11][2],
					ColorTable.colors[11][3],
					new Rect(bounds.left + 2, bounds.top + 2,
							bounds.width - 4,
							(bounds.height / 2) - 2), false,
					false, false, 0, true, clip);
				WidgetPainter.drawShadedBevel(g_,
					ColorTable.colors[11][4],
					ColorTable.colors[11][5],
					new Rect(bounds.left + 2, bounds.top
							+ bounds.height / 2,
							bounds.width - 4,
							(bounds.height / 2) - 2), false,
					false, false, 0, true, clip);
			}

			WidgetPainter.drawImageAligned(g_, userData,
					contentBounds, 36, true,
					false, 0xffffff, clip);
		} else if (mode == 1) {
			// Mode 1 frames the image centred in contentBounds with a 2-pixel margin; the
			// highlight colours are used only while dirty and active are both set.
			WidgetPainter
					.drawPanel(
							g_,
							new Rect(contentBounds.left
									+ (contentBounds.width - metrics.getWidth()) / 2
									- 2,
									contentBounds.top
											+ (contentBounds.height - metrics.getHeight())
											/ 2 - 2, metrics.getWidth() + 4,
									metrics.getHeight() + 4),
							dirty && active,
							dirty && active ? ColorTable.colors[4][0]
									: ColorTable.colors[4][1],
							dirty && active,
							dirty && active ? ColorTable.colors[4][3]
									: ColorTable.colors[4][2],
							true, false, 0, clip);
			WidgetPainter.drawImageAligned(g_, userData,
					contentBounds, 36, true,
					false, ColorTable.colors[11][6],
					clip);
		} else {
			// Other modes put the framed image at the top-left of contentBounds and a white panel
			// to its right, starting metrics width plus padding from the left edge, with a small
			// icon overlapping that panel's left edge by 8 pixels.
			Rect imgb = new Rect(contentBounds.left,
					contentBounds.top, metrics.getWidth() + 4,
					metrics.getHeight() + 4);
			WidgetPainter.drawPanel(
					g_,
					imgb,
					dirty,
					dirty ? ColorTable.colors[4][0]
							: ColorTable.colors[4][1],
					dirty,
					dirty ? ColorTable.colors[4][3]
							: ColorTable.colors[4][2],
					true, false, 0, clip);
			WidgetPainter.drawImageAligned(g_, userData,
					imgb, 36, true,
					false, 0, clip);

			WidgetPainter.drawPanel(g_, new Rect(bounds.left
					+ metrics.getWidth() + padding, contentBounds.top,
					bounds.width - metrics.getWidth() - padding,
					bounds.height - 6), true, 0xffffff, true, 0,
					true, false, 0, clip);
			WidgetPainter.drawImageAligned(
					g_,
					IconCache.loadIcon("picstr"),
					new Rect(bounds.left + metrics.getWidth()
							+ padding - 8,
							contentBounds.top + 10, 12, 11),
					9, true,
					false, 0, clip);
		}

		// The sub-menu is painted with the same shifted coordinates, before they are restored
		// below.
		if (subMenu != null)
			subMenu.layout(g_, offsetY, offsetX);

		contentBounds.top += offsetY;
		contentBounds.left += offsetX;
		bounds.top += offsetY;
		bounds.left += offsetX;

		// strokes under the row, drawn only when there is room for them
		{
			// left starts a quarter of the way across the row, and bottom is the row's lower edge.
			int left;
			int bottom;
			left = bounds.left + bounds.width / 4;
			bottom = bounds.top + bounds.height;
			int quarter = bounds.width / 4;
			GraphicsHandle g = g_;
			ContactRow bi = this;
			int i;
			g.drawRect(0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight);
			g.drawRect(0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight);
			g.drawRect(0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight);
			g.setLayer(ColorTable.colors[9][0]);
			i = 0;

			// The test uses the height given to the constructor, not bounds; with height 320,
			// bounds.top 100 and bounds.height 50, 320 - 2 - 149 = 169, so the strokes are drawn.
			if (bi.height - 2 - (bottom - 1) >= 4) {
				// One fill per pixel step for a quarter of quarter; a row 100 pixels wide gives
				// quarter 25, so the loop runs 6 times, from left to left + 5.
				for (i = 0; i < quarter / 4; ++i) {
					g.fillRect(left + i, bottom - 1,
							bi.width, bi.height - 2);
				}

				g.setLayer(0xffffff);
				g.fillRect(left, bottom - 1, bi.width,
						bi.height - 2);
				g.fillRect(left + quarter / 4, bottom - 1,
						bi.width, bi.height - 2);
				g.drawRect(0, 0, MainCanvas.screenWidth,
						MainCanvas.screenHeight);
				return;
			}
		}
	}

	public final void onClick() {

		// With no items the row shrinks to the image height and any sub-menu is dropped, as the
		// else branch shows.
		if (items != null && items.size() > 0) {
			// The sub-menu is created on the first click that finds items and reused afterwards.
			if (subMenu == null) {
				subMenu = new TreeWidget(null, null, null,
						null);
				subMenu.setFlags(1, true);
				subMenu.setScrollable(false);
				subMenu.setCompact(true);
				subMenu.setFocused(true);
				subMenu.setLayout(20, 0, 0);
			}
			bounds.left += 2;
			bounds.width -= 4;

			// In mode 2 the sub-menu sits 6 pixels further right and down and is 10 pixels
			// narrower than in other modes, which leaves room for the white panel that layout
			// draws.
			if (mode == 2) {
				subMenu.setBounds(bounds.left
						+ metrics.getWidth() + padding + 6,
						bounds.top + 6, bounds.width
								- metrics.getWidth() - padding
								- 12, 0);
			} else {
				subMenu.setBounds(bounds.left
						+ metrics.getWidth() + padding,
						bounds.top, bounds.width - metrics.getWidth()
								- padding - 2, 0);
			}
			subMenu.setClip(clip);
			subMenu.firstRun = true;

			int heightNeeded;
			// Attaching happens once; elements added to items later are not attached by later
			// clicks, because itemsAdded stays true.
			if (!itemsAdded) {
				for (heightNeeded = 0; heightNeeded < items
						.size(); ++heightNeeded) {

					Widget item = (Widget) items
							.elementAt(heightNeeded);
					subMenu.attach(item);
				}

				itemsAdded = true;
			}

			// This first onClick lets the tree compute its height; the second one runs after the
			// row height and sub-menu top have been adjusted.
			subMenu.onClick();

			heightNeeded = subMenu.tree.getHeight();
			// Mode 2 compares against the image height plus the header height plus 2, and adds 12
			// pixels of padding to the tree height.
			if (mode == 2) {
				if (heightNeeded + 12 > metrics.getHeight()
						+ MainCanvas.headerHeight + 2) {
					bounds.height = heightNeeded + 12;
				} else {
					bounds.height = metrics.getHeight()
							+ 2
							+ MainCanvas.headerHeight;
					subMenu.bounds.top = bounds.top
							+ (metrics.getHeight()
									+ MainCanvas.headerHeight
									+ 2 - (heightNeeded + 12) >> 1);
				}
			} else if (heightNeeded > metrics.getHeight()) {
				// When the tree is taller than the image, the row grows to the tree height plus 6.
				bounds.height = heightNeeded + 6;
			} else {
				// Otherwise the row keeps the image height plus 6 and the sub-menu is centred
				// vertically; an image of 40 and a tree of 20 give height 46 and a subMenu top of
				// bounds.top + 10.
				bounds.height = metrics.getHeight() + 6;
				subMenu.bounds.top = bounds.top
						+ (metrics.getHeight() - heightNeeded >> 1);
			}
			subMenu.onClick();
		} else {
			bounds.height = metrics.getHeight();
			subMenu = null;
		}

		// The image column spans the full new row height and is metrics width plus padding wide.
		contentBounds = new Rect(bounds.left,
				bounds.top, metrics.getWidth() + padding, bounds.height);
	}

	/**
	 * Each call with a non-null label appends one or two widgets: a LabelledTextItem when the
	 * label is non-empty, then an EmptyLayoutView; a null label adds nothing and does not create
	 * the vector.
	 */
	public final void addItem(String label, boolean visible,
							  int tag, String altLabel, Popup slot) {
		if (label == null) {
			return;
		}
		if (items == null) {
			items = new Vector();
		}
		// An empty label adds only the EmptyLayoutView.
		if (!label.equals("")) {
			LabelledTextItem slot_ = new LabelledTextItem(
					null, null, label, null, null, null);
			slot_.setLayout(20, 0, 2);
			items.addElement(slot_);
		}
		EmptyLayoutView slot_ = new EmptyLayoutView();
		slot_.setLayout(20, 0, 2);
		items.addElement(slot_);
	}

	public final boolean isInteractive() {

		return true;
	}

	public final boolean isFocusable() {

		return true;
	}

	/**
	 * Returns false only when the row is off screen (global) or outside its clip, or when mode 1
	 * forwards to a tree that rejects the touch; every other path marks the row dirty and returns
	 * true.
	 */
	public final boolean handleTouch(int x,
			boolean global, Rect bound) {
		if (global) {
			if (!isOnScreen()) {
				return false;
			}
		} else if (!isInClip()) {
			return false;
		}

		dirty = true;
		// In mode 1, x of 1 or 4 hands focus to the sub-menu's tree and forwards the touch as 1,
		// while 2 or 8 gives focus back to the row.
		if (mode == 1) {
			if (x != 1
					&& x != 4) {
				if (x == 2 || x == 8) {
					dirty = true;
					active = true;
					return true;
				}
			} else {
				active = false;

				if (subMenu.tree != null) {
					if (subMenu.tree.handleTouch(1,
							global, bound)) {
						subMenu.dirty = true;
						return true;
					}

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Clearing dirty also clears the sub-menu's selection and refreshes it; setting it changes
	 * only this row.
	 */
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (!dirty && subMenu != null) {
			subMenu.getSelection().reset();
			subMenu.refresh();
		}
	}

	public final void onUpdate() {
		// The request is sent at most once; when a screen is set, a positive return is shown as
		// its status and screen.pendingCount counts the request.
		if (imageKey != null && !imageRequested) {
			int textWidth = MainCanvas.connection
					.getServer().requestImage(
							imageKey,
							new ResultDispatcher(
									host,
									this));
			if (screen != null) {
				if (textWidth > 0) {
					screen.setStatus(Integer.toString(textWidth));
				}

				screen.pendingCount++;
			}

			imageRequested = true;
		}

		// Once TreeWidget.hasWarned is set, by this row or by another widget such as ScrollBar, no
		// keys are handled here.
		if (TreeWidget.hasWarned) {
			return;
		}
		if (mode == 0) {
			if (dirty && InputState
					.isKeyPressed(16)) {
				CommandHandler.handle(this);
				return;
			}
		} else {
			if (mode == 2) {
				if (dirty && InputState
						.isKeyPressed(16)) {
					CommandHandler.handle(this);
					return;
				}
			} else if (subMenu != null) {
				// Key 2, pressed or held for 5, moves focus from the row into the sub-menu and
				// clears its selection; because this runs before the active test below, the
				// sub-menu can get its first onUpdate in the same call.
				if (dirty && active
						&& (InputState
								.isKeyPressed(2)
								|| InputState
										.isKeyHeldFor(
												2,
												5))) {
					active = false;
					subMenu.refresh();
					subMenu.setDirty(true);
					subMenu.getSelection()
							.reset();
				}

				if (active) {
					if (dirty
							&& InputState
									.isKeyPressed(16)
							&& extra != null) {
						// Key 16 on the active row issues a command only when extra is set, after
						// calling setOffset(5017, 0) on the row.
						setOffset(5017, 0);
						CommandHandler.handle(this);
					}
				} else {
					if (dirty && focused
							&& subMenu != null) {
						subMenu.onUpdate();
					}

					// Key 1 returns focus to the row, clears the sub-menu's dirty state and sets
					// hasWarned so no other widget handles the same key.
					if (!TreeWidget.hasWarned
							&& InputState
									.isKeyPressed(1)) {
						active = true;
						subMenu.setDirty(false);
						subMenu.refresh();
						TreeWidget.hasWarned = true;
						return;
					}
				}
			}
		}
	}
}
