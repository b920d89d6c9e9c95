/*
 * Shows the outcome of a request as an alert: the message of an exception, a translated success
 * text for the string "SUCCESS", or "Fail:" followed by any other string. The spinner turned on in
 * the constructor is turned off after the result is handled, under MainCanvas.lock.
 */
package unnamed;

public final class DeletePlaceCallback implements
		ResultListener {
	private MainCanvas host;

	public DeletePlaceCallback(MainCanvas host) {
		this.host = host;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object data) {
		synchronized (MainCanvas.lock) {
			if (data instanceof ServiceException) {
				MainCanvas.showAlert(
						((ServiceException) data)
								.getMessage(),
						IconCache.getIconById(52), 0);
			} else if (data instanceof Throwable) {
				MainCanvas.showAlert(
						((Throwable) data)
								.getMessage(),
						IconCache.getIconById(52), 0);
			} else if (data instanceof String) {
				String result;
				if ((result = (String) data)
						.equals("SUCCESS")) {
					MainCanvas.showAlert(
							TextUtils.translate("|:delplacesuc"),
							IconCache.getIconById(52), 0);
				} else {
					MainCanvas.showAlert(
							new StringBuffer()
									.append("Fail:")
									.append(result)
									.toString(),
							IconCache.getIconById(52), 0);
				}
			}

			MainCanvas.setShowSpinner(false);
		}
	}
}
