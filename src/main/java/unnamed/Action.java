package unnamed;

/**
 * A queued profile change, as the profile editor creates it.
 */
public class Action extends LabeledCode {

    /**
     * Code and label are passed to LabeledCode unchanged; nothing is added here.
     */
    public Action(int code, String label) {
        super(code, label);
    }
}
