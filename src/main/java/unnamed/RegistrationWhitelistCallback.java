/*
 * Handles the reply to a registration request under MainCanvas.lock, with the spinner shown from
 * construction until the reply is handled. A ServiceException, another Exception, a String, or a
 * Vector without exactly two elements raises an alert and navigates to page type 21. A two-element
 * Vector supplies the password first and the username second; both are saved, pending work runs
 * and navigation goes to page type 86.
 */
package unnamed;

import java.util.Vector;

public final class RegistrationWhitelistCallback
		implements ResultListener {
	private MainCanvas app;
	
	public RegistrationWhitelistCallback(
			MainCanvas paramMainCanvas) {
		app = paramMainCanvas;
		MainCanvas.setShowSpinner(true);
	}
	
	public final void onResult(Object paramObject) {
		synchronized (MainCanvas.lock) {
			if ((paramObject instanceof ServiceException)) {
				MainCanvas.showAlert(
						((ServiceException) paramObject).getMessage(),
						IconCache.getIconById(52), 0);

				app.commandRouter.navigate(0,
						"#pagetype=21#", false);
			} else if ((paramObject instanceof Exception)) {
				MainCanvas.showAlert(
						((Exception) paramObject).toString(),
						IconCache.getIconById(52), 0);

				app.commandRouter.navigate(0,
						"#pagetype=21#", false);
			} else if ((paramObject instanceof String)) {
				MainCanvas.showAlert(
						(String) paramObject,
						IconCache.getIconById(52), 0);

				app.commandRouter.navigate(0,
						"#pagetype=21#", false);
			} else if ((paramObject instanceof Vector)) {
				Vector localVector = (Vector) paramObject;
				if (localVector.size() == 2) {
					app.password = ((String) localVector
							.elementAt(0));
					app.username = ((String) localVector
							.elementAt(1));

					MainCanvas.connection.getSettings().saveCredentials(1L,
							app.username,
							app.password);

					// With a current screen, a pending panel is applied and the screen updated
					// unless processPending returns true; with only a map view, pending work alone
					// is processed.
					if (MainCanvas.currentScreen != null) {
						app.applyPendingPanel();

						if (!app.commandRouter.processPending())
							MainCanvas.currentScreen.onUpdate();

					} else if (MainCanvas.mapView != null) {
						app.commandRouter.processPending();
					}
					app.commandRouter.navigate(0,
							"#pagetype=86#", false);
				} else {
					MainCanvas.showAlert(
							TextUtils.translate("|:reg_whitelist_failed"),
							IconCache.getIconById(52), 0);
		
					app.commandRouter.navigate(0,
							"#pagetype=21#", false);
				}
			}
			MainCanvas.setShowSpinner(false);
		}
	}
}
