package unnamed;

/** The choice list as the pages create it (see ToggleItem). */
public final class SelectField extends ToggleItem {
    /**
     * Passes all six arguments to ToggleItem unchanged; mode 262144 makes it single-choice.
     */
    public SelectField(String label, Object image, String title, Object unused, Object data, int mode) {
        super(label, image, title, unused, data, mode);
    }
}
