/*
 * Mutable holder for one GeoLocation and three strings, label, detail and extra, each with a plain
 * getter and setter. Nothing is validated, so any field may be null.
 */
package unnamed;

public final class ProfileHolder {
	
	private GeoLocation handler;

	public final void setHandler(GeoLocation handler) {
		this.handler = handler;
	}

	public final GeoLocation getHandler() {
		return handler;
	}
	
	private String label;

	private String detail;

	private String extra;

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final void setDetail(String detail) {
		this.detail = detail;
	}

	public final String getDetail() {
		return detail;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getExtra() {
		return extra;
	}

}
