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

}
