package unnamed;

/**
 * Takes getUser's reply on a person's page (13, or 38 for a friend request): the head row with the
 * name, and the person kept on the page (leftButton) for its links. The line under the status is
 * where the person was last seen, as on a place's page: distance and time, or on the "cn" server
 * the location's description; ProfileResponseHandler takes that text and adds the rest.
 */
public final class PersonDetailHandler implements ResultListener {

	private MainCanvas app;
	private Widget loader;
	private int pageType;

	public PersonDetailHandler(MainCanvas app, Widget loader, int pageType) {
		this.app = app;
		this.loader = loader;
		this.pageType = pageType;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object result) {
		synchronized (MainCanvas.lock) {
			// A page that was closed or emptied takes no result, and the spinner is then left on.
			if (loader == null || loader.screen == null || loader.screen.getWidgetCount() <= 0) {
				return;
			}
			if (result instanceof ServiceException) {
				MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
				MainCanvas.setShowSpinner(false);
			} else if (result instanceof Exception) {
				MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
				MainCanvas.setShowSpinner(false);
			} else if (result instanceof PlaceInfo) {
				PlaceInfo person = (PlaceInfo) result;
				ItemListWidget head = new ItemListWidget(IconCache.getIconById(6464), null, 0, app);
				head.setLayout(0, loader.row, 10);
				head.setMode(1);
				head.addItem(person.getName(), true, 0, null, null);
				// The person is kept on the screen's leftButton so the page's links can reach it.
				loader.screen.leftButton = person;

				// On this branch the spinner stays on here; only the error branches turn it off in
				// this handler.
				ProfileResponseHandler next = new ProfileResponseHandler(app, head, loader, person, 0, pageType);
				TimedLocation seen = person.getUser().getLocation();
				// This is the text after the last dot of the address: a host ending in ".cn" gives
				// "cn". With no dot the whole address is used.
				String server = MainCanvas.displayServerUrl.substring(MainCanvas.displayServerUrl.lastIndexOf('.') + 1);
				if (seen == null) {
					// With no known location the line is empty, but the rest of the page still
					// follows.
					next.onResult("");
				} else if (server.equals("cn")) {
					PageNavigator.pendingRequestId = MainCanvas.connection.getApi().searchNearby(seen.getLocation(), next);
				} else {
					// The id is cast to int before the division, so 2500 shows as 2.
					next.onResult(((int) person.getId() / 1000) + " " + TextUtils.translate("|:common_kmaway") + "  "
							+ TimeFormat.timeAgo(seen.getTime()) + " " + TextUtils.translate("|:common_ago"));
				}
			}
		}
	}
}
