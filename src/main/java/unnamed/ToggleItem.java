package unnamed;

import java.util.Vector;

/**
 * A titled list of options, each a ContentPanel whose expanded state is its check mark. Scroll
 * mode 262144 keeps one option checked (a rating), any other mode checks each option on its own
 * (friends or photos to pick). The command code reads the choice back with getSelectedIndex,
 * getStates or getSelectedIds.
 */
public class ToggleItem extends Widget {
    private Vector options = new Vector();
    private LabelledTextItem titleItem = null;
    private int cursor = -1;
    private boolean expanded = false;

    /**
     * The image becomes userData, the title the text shown above the options, and the mode the
     * scroll mode. A null data keeps the inherited placeholder, and unused is ignored.
     */
    public ToggleItem(String label, Object image, String title, Object unused, Object data, int mode) {
        this.label = label;
        this.userData = image;
        this.description = title;
        this.scrollY = mode;
        if (data != null) {
            this.placeholder = data;
        }
        // Made after the placeholder is settled, so the handle wraps data whenever data was given.
        this.touchHandler = new NativeHandle(this.placeholder);
        setStyle(mode, true);
        setFocused(true);
    }

    /** Takes an option placed in this field's column; false when it belongs elsewhere. */
    public final boolean addOption(ContentPanel option) {
        // Refused when both layers are set and differ, or when the option's row is not this
        // field's col.
        if ((layer >= 0 && option.layer >= 0 && layer != option.layer) || option.row != col) {
            return false;
        }
        // The option takes this field's canvas, index and screen before it is listed.
        option.attachTo(canvas, index);
        option.screen = screen;
        options.addElement(option);
        return true;
    }

    /** Index of the first checked option, or -1. */
    public final int getSelectedIndex() {
        for (int i = 0; i < options.size(); i++) {
            if (((ContentPanel) options.elementAt(i)).isExpanded()) {
                return i;
            }
        }
        return -1;
    }

    /** 1 for each checked option, 0 for the others. */
    public final int[] getStates() {
        int[] states = new int[options.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = ((ContentPanel) options.elementAt(i)).isExpanded() ? 1 : 0;
        }
        return states;
    }

    /** The id (timestamp) of each checked option, 0 for the others. */
    public final long[] getSelectedIds() {
        long[] ids = new long[options.size()];
        for (int i = 0; i < ids.length; i++) {
            ContentPanel option = (ContentPanel) options.elementAt(i);
            ids[i] = option.isExpanded() ? option.getTimestamp() : 0;
        }
        return ids;
    }

    /** Only a collapsed field (mode 1048576) flows on its line like text. */
    public final boolean isWrapped() {
        return scrollY == 1048576 && !expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The title on the first line, then one option per line below it. */
    public final void onClick() {
        int top = bounds.top;
        // The height is reset and then rebuilt from the stacked heights below.
        bounds.height = 0;
        if (description != null) {
            titleItem = new LabelledTextItem(null, null, description, null, null, placeholder);
            titleItem.setBoundsRect(bounds.left + 2, top, -10000, -10000);
            titleItem.setSize(bounds.left + 2, bounds.width - 4);
            titleItem.setClip(clip);
            titleItem.onClick();
            top += titleItem.bounds.height;
        }
        for (int i = 0; i < options.size(); i++) {
            ContentPanel option = (ContentPanel) options.elementAt(i);
            option.setClip(clip);
            option.setBoundsRect(bounds.left, top, bounds.width, -10000);
            option.onClick();
            top += option.bounds.height;
        }
        // Example: a 20-high title and two 15-high options give a height of 50.
        bounds.height = top - bounds.top;
        // padLeft and padTop hold the right and bottom edges of the laid-out field.
        padLeft = bounds.left + bounds.width;
        padTop = bounds.top + bounds.height;
    }

    public final void layout(GraphicsHandle g, int offsetY, int offsetX) {
        inset = offsetY;
        if (titleItem != null) {
            titleItem.layout(g, offsetY, offsetX);
        }
        for (int i = 0; i < options.size(); i++) {
            ContentPanel option = (ContentPanel) options.elementAt(i);
            // An option is dirty only while this field is dirty and the cursor is on it, so at
            // most one option is dirty.
            option.setDirty(dirty && i == cursor);
            option.layout(g, offsetY, offsetX);
        }
    }

    /**
     * While focused, up and down move between the options and the select key checks the one at
     * the cursor; moving past the first or last option leaves the key to the panel.
     */
    public final void onUpdate() {
        // Once TreeWidget.hasWarned is set, this returns at once until it is cleared, so one key
        // press is handled only once.
        if (TreeWidget.hasWarned || !dirty || MainCanvas.transitioning || options.size() == 0) {
            return;
        }
        // The cursor is moved back to the first option when it is unset or the list has shrunk.
        if (cursor < 0 || cursor >= options.size()) {
            cursor = 0;
        }
        if ((InputState.isKeyPressed(1) || InputState.isKeyPressed(64)) && cursor > 0) {
            cursor--;
            TreeWidget.hasWarned = true;
        } else if ((InputState.isKeyPressed(2) || InputState.isKeyPressed(4096)) && cursor < options.size() - 1) {
            cursor++;
            TreeWidget.hasWarned = true;
        } else if (InputState.isKeyPressed(16) || InputState.isKeyPressed(512)) {
            ContentPanel option = (ContentPanel) options.elementAt(cursor);
            boolean check = !option.isExpanded();
            // In single-choice mode every option is cleared and the chosen one always ends
            // checked. Selecting it again never unchecks it.
            if (scrollY == 262144) {
                for (int i = 0; i < options.size(); i++) {
                    ((ContentPanel) options.elementAt(i)).setExpanded(false);
                }
                check = true;
            }
            option.setExpanded(check);
            TreeWidget.hasWarned = true;
        }
    }

    public boolean isInteractive() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }
}
