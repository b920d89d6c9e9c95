/*
 * Vertical scroll bar that scrolls by key input with momentum. handleInput turns key presses into
 * a velocity, an acceleration and a direction. paint then calls updateScroll once per frame, which
 * adds the acceleration to the velocity, moves scrollOffset, clamps it to the scroll range and
 * recomputes the thumb. dragState orders these steps: input sets it to 0, paint moves it from 0 to
 * 1 after one step, and the next paint at 1 switches a held-key acceleration or a full-speed fling
 * into braking and resets it to -1.
 */
package unnamed;

public final class ScrollBar {
	/**
	 * Width of the bar strip at the right edge of bounds; the track is drawn 3 pixels narrower.
	 */
	public static int barWidth = 7;
	/**
	 * The thumb is trackInset - 3 = 15 pixels long and travels over bounds.height - trackInset
	 * pixels.
	 */
	private static int trackInset = 18;
	public Rect bounds = new Rect();
	private int orientation;
	private int trackLength;
	// thumb position with 4 fractional bits
	private int thumbPosition = 0;
	/**
	 * Pixels scrolled, kept between 0 and trackLength - bounds.height by updateScroll.
	 */
	private int scrollOffset = 0;
	/**
	 * Pixels added to scrollOffset each frame; capped at 50 in either direction.
	 */
	private int velocity = 0;
	private int accel = 0;
	private byte direction = 0;
	private boolean scrollable;
	private boolean locked = false;
	/**
	 * -1 when idle, 0 right after input sets it, 1 after the first step since then; paint reads
	 * it.
	 */
	private int dragState = -1;
	private int pendingId = -1;

	public ScrollBar(int x, int y, int width, int height,
			int orient, int contentSize) {
		bounds.set(x, y, width, height);
		// always vertical, the orientation argument is ignored
		orientation = 2;
		trackLength = contentSize;
		if (orientation == 2) {
			scrollable = trackLength > bounds.height;
		} else if (orientation == 1) {
			scrollable = trackLength > bounds.width;
		}
	}

	public final void paint(GraphicsHandle g_) {
		// Motion is stepped only while scrolling is possible and not locked; the track and thumb
		// are painted either way.
		if (scrollable && !locked
				&& pendingId == -1) {
			if (dragState == 1) {

				// A held key (accel of ±3) or full speed (±50) turns into braking of 4 per frame
				// against the direction of motion.
				if (accel == 3
						|| velocity >= 50) {
					accel = -4;
				} else if (accel == -3
						|| velocity <= -50) {
					accel = 4;
				}

				dragState = -1;
			}

			updateScroll();
			if (dragState == 0) {
				dragState = 1;
			}
		}

		if (orientation == 2) {
			WidgetPainter.drawPanel(g_,
					new Rect(bounds.left
							+ bounds.width
							- barWidth + 1,
							bounds.top + 1, barWidth - 3,
							bounds.height - 1), true,
					0x5c5c5c, true, 0xffffff, true,
					false, 0, bounds);
			WidgetPainter.drawPanel(g_,
					new Rect(bounds.left
							+ bounds.width
							- barWidth,
							bounds.top
									+ (thumbPosition >> 4)
									+ 2, barWidth,
							trackInset - 3), true,
					0xababab, true, 0xffffff, true,
					false, 0, bounds);
		}
	}

	public final void setLocked(boolean b) {
		locked = b;
	}

	public final int getThumbPosition() {
		return thumbPosition;
	}

	/**
	 * Largest thumbPosition, with the same 4 fractional bits; subtraction binds before the shift,
	 * so a height of 200 gives (200 - 18) << 4 = 2912.
	 */
	public final int getMaxOffset() {
		if (orientation == 2) {
			return bounds.height - trackInset << 4;
		}
		if (orientation == 1) {
			return bounds.width - trackInset << 4;
		}
		return 1;
	}

	/**
	 * With adjusted, the scroll range, which is content minus visible size and is negative when
	 * the content fits; otherwise the content length.
	 */
	public final int getRemaining(boolean adjusted) {
		if (adjusted) {
			if (orientation == 2) {
				return trackLength - bounds.height;
			}
			return trackLength - bounds.width;
		}
		return trackLength;
	}

	public final int getScrollOffset() {
		return scrollOffset;
	}

	public final boolean isScrollable() {
		return scrollable;
	}

	public final void setScrollOffset(int i) {
		this.scrollOffset = i;
	}

	// The names MenuPanel uses for the members above.

	public final void setThumbPosition(int i) {
		setScrollOffset(i);
	}

	public final int getViewSize(boolean adjusted) {
		return getRemaining(adjusted);
	}

	public final int getContentSize() {
		return getMaxOffset();
	}

	public final int getOffset() {
		return getThumbPosition();
	}

	public final boolean isInRange() {
		return isScrollable();
	}

	public final void handleInput() {
		if (TreeWidget.hasWarned) {
			return;
		}
		if (scrollable && !locked) {
			// A key press starts a fling at 16 pixels per frame that slows by 1 each frame;
			// starting from 16 it moves 15 + 14 + ... + 1 = 120 pixels before stopping.
			if (InputState.isKeyPressed(2)
					|| InputState.isKeyPressed(8)
					|| InputState.isKeyPressed(1024)
					|| InputState.isKeyPressed(4096)) {

				accel = -1;
				velocity = 16;
				direction = 1;
				// hasWarned marks the key as consumed so that other widgets skip it; each branch
				// sets it.
				TreeWidget.hasWarned = true;
				dragState = 0;
				return;
			}

			if (InputState.isKeyPressed(1)
					|| InputState.isKeyPressed(4)
					|| InputState.isKeyPressed(256)
					|| InputState.isKeyPressed(64)) {

				accel = 1;
				velocity = -16;
				direction = -1;
				TreeWidget.hasWarned = true;
				dragState = 0;
				return;
			}

			// Held keys set accel to ±3 without resetting velocity, so the current speed keeps
			// growing until paint turns it into braking.
			if (InputState.isKeyHeldFor(2, 1)
					|| InputState.isKeyHeldFor(8,
							1)
					|| InputState.isKeyHeldFor(1024,
							1)
					|| InputState.isKeyHeldFor(4096, 1)) {

				accel = 3;
				direction = 1;
				TreeWidget.hasWarned = true;
				dragState = 0;
				return;
			}

			if (InputState.isKeyHeldFor(1, 1)
					|| InputState.isKeyHeldFor(4, 1)
					|| InputState.isKeyHeldFor(
							64, 1)
					|| InputState.isKeyHeldFor(
							256, 1)) {

				accel = -3;
				direction = -1;
				TreeWidget.hasWarned = true;
				dragState = 0;
				return;
			}

			// Key 32 jumps back at once by the view height minus 60 pixels and then also starts a
			// backward fling; key 128 does the same forwards.
			if (InputState.isKeyPressed(32)) {
				scrollOffset -= bounds.height - 60;
				TreeWidget.hasWarned = true;
				updateScroll();
				accel = 1;
				velocity = -16;
				direction = -1;
				dragState = 0;
				return;
			}

			if (InputState.isKeyHeldFor(32,
					5)) {
				scrollOffset -= bounds.height - 60;
				TreeWidget.hasWarned = true;

				updateScroll();
				accel = -3;
				direction = -1;
				dragState = 0;
				return;
			}

			if (InputState.isKeyPressed(128)) {
				scrollOffset += bounds.height - 60;
				TreeWidget.hasWarned = true;
				updateScroll();
				accel = -1;
				velocity = 16;
				direction = 1;
				dragState = 0;
				return;
			}

			if (InputState.isKeyHeldFor(
					128, 5)) {
				scrollOffset += bounds.height - 60;
				TreeWidget.hasWarned = true;
				updateScroll();
				accel = 3;
				direction = 1;
				dragState = 0;
			}
		}
	}

	/**
	 * Near zero speed the braking stays at 1 per frame, a velocity of exactly 0 stops the motion,
	 * and beyond 50 the speed is capped with no further acceleration.
	 */
	private void updateScroll() {
		velocity += accel;
		if (direction == -1) {
			if (velocity < -50) {
				velocity = -50;
				accel = 0;
			} else if (velocity < 0
					&& velocity > -16 && accel > 0) {

				accel = 1;
			} else if (velocity == 0) {
				accel = 0;
			}
		} else {

			if (direction == 1) {
				if (velocity > 0 && velocity < 16
						&& accel < 0) {
					accel = -1;
				} else if (velocity == 0) {
					accel = 0;
				} else if (velocity > 50) {
					velocity = 50;
					accel = 0;
				}
			}
		}

		if (orientation == 2) {
			scrollOffset += velocity;
			// The upper clamp comes first, so when the content is shorter than the view and the
			// limit is negative, the lower clamp still leaves 0.
			if (scrollOffset >= trackLength
					- bounds.height) {

				scrollOffset = trackLength
						- bounds.height;
			}

			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}

			// Maps scrollOffset onto the thumb travel with 4 fractional bits; height 200, content
			// 1000 and offset 400 give (182 * 400 << 4) / 800 = 1456, drawn 1456 >> 4 = 91 pixels
			// down. A range of 0 divides by 1 instead.
			thumbPosition = ((bounds.height - trackInset)
					* scrollOffset
					<< 4)
					/ (trackLength - bounds.height == 0 ? 1
							: trackLength
									- bounds.height);
		} else if (orientation == 1) {
			scrollOffset += velocity;
			if (scrollOffset >= trackLength
					- bounds.width) {
				scrollOffset = trackLength
						- bounds.width;
			}

			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}

			thumbPosition = ((bounds.width - trackInset) * scrollOffset << 4)
					/ (trackLength - bounds.height == 0 ? 1
							: trackLength
									- bounds.height);
		}
	}
}
