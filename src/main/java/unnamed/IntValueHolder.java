/*
 * A mutable int box that reads zero until setValue is called.
 */
package unnamed;

public final class IntValueHolder {
	private int value;
	
	public IntValueHolder() {
	}
	
	public final void setValue(int newValue) {
		value = newValue;
	}
	
	public final int getValue() {
		return value;
	}
}
