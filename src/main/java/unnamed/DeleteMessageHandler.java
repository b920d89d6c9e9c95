/*
 * Handles the outcome of a message delete. The constructor turns the busy spinner on. onResult,
 * holding MainCanvas.lock, first navigates back, then shows an alert for an error or a non-success
 * message. On "SUCCESS" it also hides the two panel rows that start at the current widget's col.
 */
package unnamed;

public final class DeleteMessageHandler implements ResultListener {
	
	private MainCanvas app;

	public DeleteMessageHandler(MainCanvas app) {
		this.app = app;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object res) {
		synchronized (MainCanvas.lock) {
			app.commandRouter.back();
			if (res instanceof ServiceException) {
				ServiceException se = (ServiceException) res;
				MainCanvas.showAlert(se.getMessage(), IconCache.getIconById(52), 0);
			} else if (res instanceof Exception) {
				Exception e1 = (Exception) res;
				MainCanvas.setShowSpinner(false);
				MainCanvas.showAlert(e1.toString(), IconCache.getIconById(52), 0);
			} else if (res instanceof String) {
				String message = (String) res;
				if (message.equals("SUCCESS")) {
					MainCanvas.showAlert(Localizer.translate("|:message_delsuc"), IconCache.getIconById(52), 0);
					// The deleted entry spans rows col and col+1, so both are hidden. The screen
					// read here is the one current after back() has already run.
					int row = MainCanvas.currentScreen.getCurrentWidget().col;
                	MainCanvas.currentScreen.panel.setRowVisible(MainCanvas.currentScreen.displayTime, row,false);
                	MainCanvas.currentScreen.panel.setRowVisible(MainCanvas.currentScreen.displayTime, row+1,false);
				} else {
					MainCanvas.showAlert(message, IconCache.getIconById(52), 0);
				}
			}
			MainCanvas.setShowSpinner(false);
		}
	}
}
