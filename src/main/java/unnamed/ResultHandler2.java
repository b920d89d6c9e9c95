/*
 * Turns the reply to a pending person request into a details list on the waiting screen. The
 * constructor shows the spinner and each handled path in onResult clears it. Error results show an
 * alert; a PendingRequest is stored on the screen, and then either a people map is loaded or a
 * list is filled and the poster's icon and comments are requested. All of it runs under
 * MainCanvas.lock.
 */
package unnamed;

import java.util.Vector;

public final class ResultHandler2 implements ResultListener {

	private MainCanvas app;
	private Widget screen;

	public ResultHandler2(MainCanvas canvas, Widget widget) {
		this.screen = widget;
		this.app = canvas;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object result) {
		synchronized (MainCanvas.lock) {
			// Results arriving after the widget's screen has left the display are ignored.
			if (this.screen == null || this.screen.screen == null || this.screen.screen.isOnScreen() <= 0)
				return;
			// Checked before Exception because ServiceException is a subclass; its getMessage
			// gives translated text for known codes.
			if (result instanceof ServiceException) {
				MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
				MainCanvas.setShowSpinner(false);
			} else if (result instanceof Exception) {
				MainCanvas.setShowSpinner(false);
				MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
			} else if (result instanceof PendingRequest) {
				PendingRequest request = (PendingRequest) result;
				ItemListWidget list = new ItemListWidget(IconCache.getIconById(6464), null, 0, this.app);
				list.setLayout(0, this.screen.row, 10);
				list.setMode(1);
				list.addItem(request.getCallback().getDisplayName(), true, 0, (String) null, null);
				// Stored here because later lines read rightButton back from
				// MainCanvas.currentScreen.
				this.screen.screen.rightButton = request;
				String serverUrl = MainCanvas.displayServerUrl;
				// Text after the last dot, "example.cn" gives "cn"; with no dot lastIndexOf is -1
				// and the whole string is kept.
				String topLevel = serverUrl.substring(serverUrl.lastIndexOf('.') + 1);
				// Servers under the "cn" domain show the people map instead of the details list.
				if (topLevel.equals("cn")) {
					MainCanvas.setShowSpinner(false);
					MainCanvas.connection.getService().loadPeopleMap(request.getCallback().getCurrentLocation(),
							new PeopleMapCallback(this.app, list, this.screen));
				} else {
					// The start time divided by 1000, then translated labels around the relative
					// end time.
					list.addItem(new StringBuffer().append(request.getStartTime() / 1000L).append(" ")
							.append(TextUtils.translate("|:common_kmaway")).append(" ")
							.append(TimeFormat.timeAgo(request.getEndTime())).append(" ")
							.append(TextUtils.translate("|:common_ago")).toString(), true, 0, (String) null, null);
					list.addItem(TextUtils.translate("|:people_showonmap"), true, 5067, (String) null,
							this.screen.screen);

					long userId = request.getCallback().getUserId();
					// Keeps only the low 30 bits of the user id.
					PageNavigator.lastSyncTime = userId & 0x3fffffffL;
					this.screen.screen.attach(list);
					Vector persons;
					// The first person's name and icon are loaded only when the request has items.
					if ((persons = MainCanvas.currentScreen.rightButton.getItems()) != null && persons.size() > 0) {
						PersonEntry person = (PersonEntry) MainCanvas.currentScreen.rightButton.getItems().elementAt(0);
						list.extra = person.getName();
						MainCanvas.connection.getService().loadIcon(person.getId(), PlaceTypes.ICON_TYPE,
								new TextResultHandler(this.app, list));
					}

					MainCanvas.setShowSpinner(false);
					// The id of the comments request is kept in PageNavigator.pendingRequestId.
					PageNavigator.pendingRequestId = MainCanvas.connection.getService()
							.requestComments(MainCanvas.currentScreen.rightButton.getCallback().getId(),
									new PoiCommentCallback(this.app, this.screen));
				}
			}

		}
	}
}
