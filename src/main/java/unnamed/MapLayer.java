package unnamed;

/**
 * The way back from the file browser opened in mode 100, by "add picture" on the place being
 * edited (page 61).
 */
final class MapLayer {

	/** Steps back through the browser's pages to the place being edited. */
	static void show() {
		PageNavigator navigator = FileBrowser.getPage().menu;
		while (MainCanvas.currentScreen != null && MainCanvas.currentScreen.sequence != 61
				&& navigator.goBack()) {
		}
	}

	/**
	 * Takes the file shown on page 76: mode 100 puts it in the first free upload slot ("1" to
	 * maxUploads), which the place's save sends, and returns to the place; mode 101 goes on to name
	 * the new place (page 65) with the file attached.
	 */
	static void confirmSelection() {
		FileBrowser browser = FileBrowser.getPage();
		String file = browser.getSelected();
		if (file == null) {
			return;
		}
		if (browser.getMode() == 101) {
			browser.menu.navigate(0, "#pagetype=65#upload=" + file + "#", true);
			return;
		}
		for (int slot = 1; slot <= App.maxUploads; slot++) {
			if (App.pendingUploads.get("" + slot) == null) {
				App.pendingUploads.put("" + slot, file);
				break;
			}
		}
		show();
	}
}
