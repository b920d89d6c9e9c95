/*
 * Holds five independent boolean states with plain getters and setters; each starts false and no
 * setter changes any other flag.
 */
package unnamed;

public final class ToggleFlags {
	private boolean visible;
	private boolean enabled;
	private boolean selected;
	private boolean focused;
	private boolean pressed;

	public final void setVisible(boolean b) {
		visible = b;
	}

	public final boolean getVisible() {
		return visible;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return enabled;
	}

	public final void setSelected(boolean b) {
		selected = b;
	}

	public final boolean getSelected() {
		return selected;
	}

	public final void setFocused(boolean b) {
		focused = b;
	}

	public final boolean getFocused() {
		return focused;
	}

	public final void setPressed(boolean b) {
		pressed = b;
	}

	public final boolean getPressed() {
		return pressed;
	}
}
