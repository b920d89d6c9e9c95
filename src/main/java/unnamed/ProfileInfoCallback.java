/*
 * Fills a profile screen when a request returns: errors become alerts, and a string result adds
 * menu entries to the screen and then appends one row for each profile field that is present.
 * Every row goes on the same layout row of the screen with an increasing index. After the rows are
 * added, the user's picture is requested as ContentTypes.ICON_64 through a TextResultHandler bound
 * to the same screen. The spinner started in the constructor is stopped once the result is
 * handled.
 */
package unnamed;

public final class ProfileInfoCallback implements
		ResultListener {
	private MainCanvas host;
	private ItemListWidget screen;
	private PlaceInfo profile;
	private int mode;

	public ProfileInfoCallback(MainCanvas host,
			ItemListWidget screen, PlaceInfo profile, int mode) {

		this.host = host;
		this.screen = screen;
		this.profile = profile;
		this.mode = mode;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object params) {
		synchronized (MainCanvas.lock) {
			// With no profile or no screen the method returns at once, leaving the spinner as it
			// is.
			if (profile == null || screen == null) {
				return;
			}

			if (params instanceof ServiceException) {
				MainCanvas.showAlert(
						((ServiceException) params)
								.getMessage(),
						IconCache.getIconById(52), 0);
			} else if (params instanceof Exception) {
				MainCanvas.showAlert(
						((Exception) params).toString(),
						IconCache.getIconById(52), 0);
			} else if (params instanceof String) {
				// The condition comes down to: the result is exactly "FALSE" and mode is not 38;
				// only then is the add-friend entry offered.
				if (!params.equals("TRUE")
						&& params.equals("FALSE")
						&& mode != 38) {
					screen.addItem(TextUtils
							.translate("|:people_addfriend"),
							true, 5014, null,
							MainCanvas.currentScreen);
				}

				// A user with a location gets a show-on-map entry with tag 5012; otherwise a
				// visible entry with tag 0 is added.
				if (profile.getUser().getLocation() != null) {
					screen.addItem(TextUtils
							.translate("|:people_showonmap"),
							true, 5012, null,
							MainCanvas.currentScreen);
				} else {
					screen.addItem(
							TextUtils.translate("|:people_visible"),
							true, 0, null,
							MainCanvas.currentScreen);
				}
				PageNavigator.lastSyncTime = profile
						.getUser().getId();
				MainCanvas.currentScreen
						.setMenu(screen);
				// layout rows are numbered from 21 in display order
				int value = 21;
				TextInputField slot = new TextInputField(
						null,
						new int[] { 0, 0 }, 10);
				slot.setLayout(0, screen.row, value);
				slot.setReadOnly(true);
				// line and divider are single instances that are added again before and after
				// every field row; they take indices 21 and 22, so the first field row gets 23.
				Widget line = new LabelledTextItem(
						null, null, "  ",
						null, null, null);
				line.setLayout(0, screen.row,
						value++);
				Widget divider = new EmptyLayoutView();
				divider.setLayout(0, screen.row, value++);
				// A field counts as present when it is not null and not the literal text "null";
				// with only name and age present, their rows get indices 23 and 24.
				if (profile.getName() != null
						&& !profile.getName()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(158),
							profile.getName(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getGender() != null
						&& !profile.getGender()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(159),
							profile.getGender(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getAge() != null
						&& !profile.getAge()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(160),
							profile.getAge(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getCity() != null
						&& !profile.getCity()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(161),
							profile.getCity(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getCountry() != null
						&& !profile.getCountry()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(163),
							profile.getCountry(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getAbout() != null
						&& !profile.getAbout()
								.equals("null")) {
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(162),
							profile.getAbout(), null,
							null, null);
					row.setLayout(0, screen.row, value++);
					screen.screen.add(row);
					screen.screen.add(divider);
				}

				if (profile.getLink() != null
						&& !profile.getLink()
								.equals("null")) {
					// The link row passes its text twice, gets setOffset(5017, 0), and takes the
					// current index without advancing it, since it is the last row.
					screen.screen.add(line);
					Widget row = new LabelledTextItem(
							null,
							IconCache.getIconById(154),
							profile.getLink(),
							profile.getLink(),
							null, null);
					row.setOffset(5017, 0);
					row.setLayout(0, screen.row, value);
					screen.screen.add(row);
					screen.screen.add(divider);
				}
				// Sent for any string result, after the rows are added.
				MainCanvas.connection
						.getServer()
						.requestPicture(profile.getUser().getId(),
								ContentTypes.ICON_64,
								new TextResultHandler(
										host,
										screen));
			}

			MainCanvas.setShowSpinner(false);
		}
	}
}
