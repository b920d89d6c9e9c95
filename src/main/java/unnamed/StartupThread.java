/*
 * Runs the start-up loading on its own thread: colours, menus, stored credentials and settings,
 * the map screen, and checks for optional platform APIs, raising host.loadProgress by 3 after each
 * stage. The first exception ends the run early, skipping the remaining stages, and is shown as an
 * alert with its text.
 */
package unnamed;

final class StartupThread extends Thread {
	private final MainCanvas host;

	StartupThread(MainCanvas host) {

		this.host = host;
	}

	/**
	 * Each stage adds 3 to loadProgress, so a full run adds 30; an exception stops loading with
	 * progress short and is shown as an alert once the splash ends.
	 */
	public final void run() {
		try {
			ColorTable.load();
			host.loadProgress += 3;

			host.loadProgress += 3;

			MenuLoader.loadMenus();
			host.loadProgress += 3;

			host.username = MainCanvas.connection
					.getStorage().loadUsername();
			host.password = MainCanvas.connection
					.getStorage().loadPassword();
			// Login is flagged only when both a username and a password were stored and
			// isChinaServer is false.
			if (host.username != null
					&& host.password != null
					&& !MainCanvas
							.isChinaServer()) {

				host.loginRequired = true;
			}

			host.loadProgress += 3;

			host.settingsString = MainCanvas.connection
					.getStorage().loadSettings();
			if (host.settingsString != null
					&& !host.settingsString
							.equals("")) {

				host.parseOptions();
			} else {
				host.encodeOptions();
			}

			host.loadProgress += 3;

			MainCanvas.initMapScreen(host);
			host.loadProgress += 3;

			MainCanvas.mapReady = false;
			// The Location API system property decides mapReady; a renderer is created below only
			// when isOptionFlag0 and isMapReady both hold.
			if (System.getProperty(
					"microedition.location.version") != null) {

				MainCanvas.mapReady = true;
			}

			host.loadProgress += 3;

			if (host.isOptionFlag0()
					&& MainCanvas.isMapReady()) {

				MainCanvas.lastFix = null;
				MainCanvas.lastFix = MainCanvas.connection
						.getServer().createMapRenderer();
			}

			host.loadProgress += 3;

			MainCanvas.overlayVisible = false;
			if (System.getProperty(
					"microedition.io.file.FileConnection.version") != null) {
				MainCanvas.overlayVisible = true;
			}

			// A run without exceptions ends after nine increments, 27 in total.
			host.loadProgress += 3;
			return;
		} catch (Exception e) {
			MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
			return;
		}
	}
}
