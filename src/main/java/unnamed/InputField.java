package unnamed;

/**
 * A form field as the command code (EventDispatcher) and some handlers see it. ChoiceGroupItem,
 * the one text and choice field, extends this, so their casts and instanceof tests hold the real
 * fields.
 */
public abstract class InputField extends Widget {

    public abstract String getText();

    public abstract void setText(String text);

    public abstract int getSelectedIndex();

    public abstract void setSelectedIndex(int index);

    public abstract void setOptions(String[] options);

    /**
     * An alias of setText. It is final, so subclasses change the behaviour only by overriding
     * setText.
     */
    public final void setValue(String text) {
        setText(text);
    }
}
