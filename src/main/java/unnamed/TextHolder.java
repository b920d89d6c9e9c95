/*
 * Holds three nullable strings in slots first, second and third. A second set of accessors names
 * the same fields as MIME type, encoding and data. A value set through one name is read through
 * the other, so both sets must keep this slot order.
 */
package unnamed;

public final class TextHolder {
	
	private String first;

	private String second;

	private String third;

	public final void setFirst(String first) {
		this.first = first;
	}

	public final String getFirst() {
		return first;
	}

	public final void setSecond(String second) {
		this.second = second;
	}

	public final String getSecond() {
		return second;
	}

	public final void setThird(String third) {
		this.third = third;
	}

	public final String getThird() {
		return third;
	}

	/*
	 * A message body (SendMessageTask): MIME_TYPE first, ENCODING second, DATA third. Callers
	 * use these names.
	 */
	public final void setContentType(String mimeType) {
		this.first = mimeType;
	}

	/**
	 * Reads the slot written by setContentType; the getter and setter names differ but share the
	 * field.
	 */
	public final String getMimeType() {
		return first;
	}

	public final void setEncoding(String encoding) {
		this.second = encoding;
	}

	public final String getEncoding() {
		return second;
	}

	public final void setText(String data) {
		this.third = data;
	}

	public final String getData() {
		return third;
	}
}
