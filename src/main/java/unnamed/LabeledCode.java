package unnamed;

/**
 * A code with a label: one queued profile change (the code picks the setter, the label is the
 * value sent).
 */
public class LabeledCode {
    private int code;
    private String label;

    public LabeledCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Static accessors that take the item; a null item throws NullPointerException.
     */
    public static int getCode(LabeledCode item) {
        return item.code;
    }

    public static String getLabel(LabeledCode item) {
        return item.label;
    }
}
