package unnamed;

/**
 * The way back from the file browser opened in mode 100, by "add picture" on the place being
 * edited (page 61).
 */
final class MapLayer {

	/**
	 * Steps back through the browser's pages to the place being edited, which then lists the
	 * pictures waiting for its save.
	 */
	static void show() {
		PageNavigator navigator = FileBrowser.getPage().menu;
		// Goes back until page 61 is on top or goBack returns false, so the loop ends when there
		// is nothing left to go back to.
		while (MainCanvas.currentScreen != null && MainCanvas.currentScreen.sequence != 61
				&& navigator.goBack()) {
		}
		Popup page = MainCanvas.currentScreen;
		// If page 61 was never reached, the upload list is left untouched.
		if (page == null || page.sequence != 61) {
			return;
		}
		// one line per upload slot after "add picture" (ids 13 to 12 + 2 * maxUploads, the line and
		// its line break); selecting it (5084 with the slot) takes the picture off, and 5084 lists
		// the slots again
		for (int slot = 1; slot <= App.maxUploads; slot++) {
			// Both lines of every slot are removed first, so a slot emptied since the last call
			// disappears; slot 1 uses ids 13 and 14, slot 2 uses 15 and 16.
			page.panel.removeItem(page.displayTime, 11 + 2 * slot, false);
			page.panel.removeItem(page.displayTime, 12 + 2 * slot, false);
			String file = (String) App.pendingUploads.get("" + slot);
			if (file != null) {
				LabelledTextItem item = new LabelledTextItem(null, null, TextUtils.translate("|:edit_place_remove_pic")
						+ " " + file.substring(file.lastIndexOf('/') + 1), "1", null, null);
				item.setLayout(0, 0, 11 + 2 * slot);
				item.setOffset(5084, slot);
				page.bindItem(item);
				EmptyLayoutView line = new EmptyLayoutView();
				line.setLayout(0, 0, 12 + 2 * slot);
				page.bindItem(line);
			}
		}
		page.dismissed = true;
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
		// Mode 101 never uses the upload slots; the file travels in the navigate parameters
		// instead.
		if (browser.getMode() == 101) {
			browser.menu.navigate(0, "#pagetype=65#upload=" + file + "#", true);
			return;
		}
		for (int slot = 1; slot <= App.maxUploads; slot++) {
			if (App.pendingUploads.get("" + slot) == null) {
				App.pendingUploads.put("" + slot, file);
				// Fills only the first free slot; with every slot taken, the file is dropped and
				// the list is shown unchanged.
				break;
			}
		}
		show();
	}
}
