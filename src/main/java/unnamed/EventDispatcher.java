/*
 * Turns queued user input into work: the key handler stores an event with setPendingMessage,
 * widgets queue themselves with setActionItem, and each handleEvent call drains these two static
 * slots. The pending event is dispatched first on its offsetX code, with offsetY as a sub-id. The
 * action item is dispatched afterwards on its own offsetX code and offsetY argument, but only when
 * no event was pending or the event was code 3003 with a screen present, which makes the focused
 * widget the action item. Branches read form fields from App.currentScreen.panel and refuse empty
 * or mismatched input with App.showAlert. Otherwise they open pages through app.navigator with
 * "#key=value#" parameter strings, or send API requests whose ids go to
 * PageNavigator.pendingRequestId while callback objects handle the replies. Private helpers hold
 * the flows both chains share, and loadFeed starts the requests a page's FeedLoader row asks for.
 */
package unnamed;

import com.zalrano.midlet.Main;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Keeps its queues in static fields, so every instance and every caller of the static setters
 * share one pending event and one action item. An instance is bound to one MainCanvas, whose state
 * the handlers read and change.
 */
public final class EventDispatcher {

	// event queued by the key handler
	private static PlainItem pendingMessage = null;
	// item whose action is still to be run
	private static Widget actionItem = null;
	/**
	 * Holds the latest item given to setActionItem. Unlike actionItem, it is never cleared here,
	 * so getLastItem still returns it after the item's action has run or the empty event has
	 * dropped the queue.
	 */
	private static Widget lastItem = null;

	/**
	 * Canvas whose navigator, settings string, credentials and option fields the branches read or
	 * change; set once by the constructor.
	 */
	private MainCanvas app;

	public static Widget getLastItem() {
		return lastItem;
	}

	public EventDispatcher(MainCanvas app) {
		this.app = app;
	}

	/**
	 * Overwrites any event not yet handled, so when two events are queued between handleEvent
	 * calls only the later one is dispatched.
	 */
	public static void setPendingMessage(PlainItem event) {
		pendingMessage = event;
	}

	/**
	 * Sets both slots. handleEvent calls it too, for codes 3003 and 5084, to replace the queued
	 * item with the focused widget of the current screen.
	 */
	public static void setActionItem(Widget item) {
		actionItem = item;
		lastItem = item;
	}

	/**
	 * Call once per cycle: dispatches and clears the pending event, then dispatches and clears the
	 * action item unless the event blocked it. Branches that read App.currentScreen.panel expect a
	 * current screen to exist, and those that parse ids from a title expect them to be numeric.
	 */
	public final void handleEvent() {

		// the queued item is only dispatched when no event was pending,
		// or when the pending event selected the focused item
		boolean flag = true;

		if (pendingMessage != null) {

			// The event packs its code in offsetX and a sub-id in offsetY. Only the
			// 1011/1100/3004/3020 branch reads the sub-id, where 1 and 2 pick which form's fields
			// are saved.
			int pendingMessageType = pendingMessage.getOffsetX();
			int pendingMessageId = pendingMessage.getOffsetY();
			// An event blocks the action item for this call by default; only the 3003 branch sets
			// the flag back.
			flag = false;

			// an empty event clears both queues
			if (pendingMessageType == 0 && pendingMessageId == 0) {
				pendingMessage = null;
				actionItem = null;
				return;
			}

			if (pendingMessageType == 5012) {
				// 5012: asks for the detail of the check-in held by the event's screen; see
				// requestItemDetail.
				requestItemDetail(pendingMessage);

			} else if (pendingMessageType == 5014) {

				// 5014: the screen title carries the page parameters, and its peopleid must be
				// numeric for Long.parseLong. A greeting with the fixed text "hello" is sent from
				// app.elapsedTime to that id.
				if (pendingMessage.screen != null) {
					String s = Lang.param(pendingMessage.screen.title, "peopleid");
					PageNavigator.pendingRequestId = App.connection.api().sendGreeting(app.elapsedTime, Long.parseLong(s), "hello", new ResultHandler4(app));
				}
			} else if (pendingMessageType == 5061
					|| pendingMessageType == 5062) {
				// 5061/5062: the event's own params string names the page to open, as in the
				// action-item chain for these codes.
				app.navigator.open(0, pendingMessage.params, true);

			} else if (pendingMessageType == 1007) {
				// 1007 and 1045 act on the pending panel directly; both expect app.pendingPanel to
				// exist.
				app.pendingPanel.stop();

			} else if (pendingMessageType == 1045) {
				app.pendingPanel.capture();

			} else if (pendingMessageType == 1033) {
				// 1033: stores the quick-login preference, closes the current screen and drops the
				// licence lines held by the canvas.
				App.connection.preferences().setQuickLogin(true);
				App.currentScreen.close();
				app.licenseLines = null;

			} else if (pendingMessageType == 1027) {
				// Codes 1027, 1050, 1029, 1032 and 1030 each open one fixed page type with no
				// further parameters.
				app.navigator.open(0, "#pagetype=39#", true);
			} else if (pendingMessageType == 1050) {
				app.navigator.open(0, "#pagetype=77#", true);
			} else if (pendingMessageType == 1029) {
				app.navigator.open(0, "#pagetype=42#", true);
			} else if (pendingMessageType == 1032) {
				app.navigator.open(0, "#pagetype=45#", true);
			} else if (pendingMessageType == 1030) {
				app.navigator.open(0, "#pagetype=43#", true);
			} else if (pendingMessageType == 1016) {
				// 1016: the start page depends on login state; see showStartPage.
				showStartPage();

			} else if (pendingMessageType == 5013) {
				// 5013: focuses the map on the screen's target place and switches to the map;
				// without a target nothing happens. The event's screen must not be null here.
				if (pendingMessage.screen.target != null) {
					App.map().focusPlace(pendingMessage.screen.target);
					showOnMap();
				}
			} else if (pendingMessageType == 3003) {
				// 3003: makes the focused widget the action item and sets the flag, so the second
				// chain runs it in this same call; the event itself is still cleared afterwards.
				// Without a current screen the flag stays false and nothing else runs.
				if (App.currentScreen != null) {
					setActionItem(App.currentScreen.getCurrentWidget());
					if (actionItem instanceof InputField) {
						// When that widget is an input field, KeyState is cleared before its
						// action runs.
						KeyState.clear();
					}
					flag = true;
				}
			} else if (pendingMessageType == 3005) {
				// 3005: display name and verification code are read and checked in
				// submitVerificationCode.
				submitVerificationCode();

			} else if (pendingMessageType == 5095) {
				// 5095: logs in again with the credentials the canvas already holds. The handler
				// gets them as a "#username=...#password=...#" string, the same format page
				// parameters use, plus the current loginRequired flag.
				PageNavigator.pendingRequestId = App.connection.api().login(app.username, app.password,
						new LoginResultHandler(app, "#username=" + app.username
								+ "#password=" + app.password + "#", app.loginRequired));

			} else if (pendingMessageType == 5096) {
				// 5096: opens the login page type with 201 as the first argument and false as the
				// flag; the logout branch also builds its login page with 201.
				app.navigator.open(201, "#pagetype=8#", false);
			} else if (pendingMessageType == 3016) {
				submitPhoneRegistration(pendingMessage);
			} else if (pendingMessageType == 3006) {

				// 3006: registration. The checks run in order, and the first failure shows its
				// alert and stops: e-mail present, display name present, password present,
				// confirmation equal to the password, and password at least 6 characters. Fields
				// are looked up by name within the event's layer. Example: "abc12" confirmed as
				// "abc12" passes the equality check but has 5 characters, so setting_passwordshort
				// is shown and nothing is sent.
				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = null;

				Widget il2;
				Widget il = App.currentScreen.panel.findChild("email", pendingMessage.layer);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					il2 = App.currentScreen.panel.findChild("displayname", pendingMessage.layer);
					if (il2 != null && il2 instanceof InputField)
						s3 = ((InputField) il2).getText();
					if (s3 != null && s3.length() > 0) {
						Widget il3 = App.currentScreen.panel.findChild("password", pendingMessage.layer);
						if (il3 != null && il3 instanceof InputField)
							s1 = ((InputField) il3).getText();
						if (s1 != null && s1.length() > 0) {
							Widget il4 = App.currentScreen.panel.findChild("passwordconfirm",
									pendingMessage.layer);
							if (il4 != null && il4 instanceof InputField)
								s2 = ((InputField) il4).getText();
							// A missing confirmation field leaves s2 null, which counts as a
							// mismatch.
							if (s2 != null && s2.equals(s1)) {
								if (s1.length() < 6) {
									App.showAlert(
											Lang.text("|:setting_passwordshort"),
											Strings.get(52), 0);
								} else {
									// Each value goes through Util.encode before the register
									// call. SmsAuthCallback gets mode 1 here, while password reset
									// passes 3, phone registration 0 and the verification request
									// 4.
									TypedValue account = new TypedValue();
									account.setEmail(Util.encode(s));
									account.setDisplayName(Util.encode(s3));
									account.setPassword(Util.encode(s1));
									PageNavigator.pendingRequestId = App.connection.api()
											.register(
													account,
													new SmsAuthCallback(app, 1,
															""));
								}
							} else {
								App
										.showAlert(Lang.text("|:reg_passwordnotsame"),
												Strings.get(52), 0);
							}
						} else {
							App.showAlert(Lang.text("|:reg_passwordnull"),
									Strings.get(52), 0);
						}
					} else {
						App.showAlert(Lang.text("|:reg_displaynamenull"), Strings
								.get(52), 0);
					}
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}
			} else if (pendingMessageType == 3019) {
				// 3019, 3013 and 3014 pass the event itself, so the helpers search its layer for
				// their fields.
				submitDisplayName(pendingMessage);
			} else if (pendingMessageType == 3013) {
				inviteBySms(pendingMessage);
			} else if (pendingMessageType == 3014) {
				inviteByEmail(pendingMessage);
			} else if (pendingMessageType == 3007) {
				// 3007: password reset needs a non-empty e-mail field in the event's layer; the
				// address is encoded before it is sent.
				String s = null;

				Widget il = App.currentScreen.panel.findChild("email", pendingMessage.layer);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().resetPassword(Util.encode(s),
							new SmsAuthCallback(app, 3, ""));
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}
			} else if (pendingMessageType == 3009) {

				// 3009: profile edit. The change list is rebuilt from scratch, and each field
				// whose text differs from the stored profile in app.currentRoute adds one Action
				// with its own code: 0 display name, 13 description, 3 relationship, 14 gender, 4
				// birthday, 6 url, 7 interest, 8 movie, 9 music, 10 book. Stored values pass
				// through Lang.orEmpty before the comparison, so a field left as it was adds
				// nothing.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				Widget il2;
				String s;
				Widget il = App.currentScreen.panel.findChild("displayname", pendingMessage.layer);
				if (il != null && il instanceof InputField) {
					s = ((InputField) il).getText();
					if (!s.equals(Lang.orEmpty(app.currentRoute.getUser().getName()))) {
						app.navigator.changes.addElement(new Action(0,
								s));
					}
				}
				il2 = App.currentScreen.panel.findChild("description", pendingMessage.layer);
				if (il2 != null && il2 instanceof InputField) {
					String a1 = ((InputField) il2).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getDescription()))) {
						app.navigator.changes.addElement(new Action(13, a1));
					}
				}

				Widget il3 = App.currentScreen.panel.findChild("relationship", pendingMessage.layer);
				if (il3 != null && il3 instanceof InputField) {
					InputField fm2 = (InputField) il3;

					String s2 = app.currentRoute.getRelationship();
					if (s2 == null)
						s2 = "";

					// Index 0 maps to SINGLE and 1 to ATTACHED; any other index adds no change. A
					// null stored relationship is compared as "", so either choice then counts as
					// a change.
					switch (fm2.getSelectedIndex()) {
					case 0:
						if (!s2.equals(StatusConstants.SINGLE)) {
							app.navigator.changes.addElement(new Action(3,
									StatusConstants.SINGLE));
						}
						break;
					case 1:
						if (!s2.equals(StatusConstants.ATTACHED)) {
							app.navigator.changes.addElement(new Action(
									3,
									StatusConstants.ATTACHED));
						}
						break;
					default:
						break;
					}
				}

				Widget il4 = App.currentScreen.panel.findChild("gender", pendingMessage.layer);
				if (il4 != null && il4 instanceof InputField) {
					InputField fm2 = (InputField) il4;

					String s2 = app.currentRoute.getGender();
					if (s2 == null)
						s2 = "";

					// Gender follows the same rule: index 0 is MALE, 1 is FEMALE, and anything
					// else is left out.
					switch (fm2.getSelectedIndex()) {
					case 0:
						if (!s2.equals(GenderConstants.MALE)) {
							app.navigator.changes.addElement(new Action(14, GenderConstants.MALE));
						}
						break;
					case 1:
						if (!s2.equals(GenderConstants.FEMALE)) {
							app.navigator.changes.addElement(new Action(14, GenderConstants.FEMALE));
						}
						break;
					default:
						break;
					}
				}

				// Age is compared, not the birthday. The age TimeFormat.yearsFromPrefix derives
				// from the stored birthday is set against the typed number, and an empty field
				// counts as 0. The typed text must be digits for Integer.parseInt.
				Widget il5 = App.currentScreen.panel.findChild("age", pendingMessage.layer);
				if (il5 != null && il5 instanceof InputField) {
					InputField fm2 = (InputField) il5;

					String s2 = app.currentRoute.getBirthday();
					int age = TimeFormat.yearsFromPrefix(app.currentRoute.getBirthday());

					String s3 = fm2.getText();
					if (s3 == null || s3.equals("")) {
						s3 = "0";
					}

					if (age != Integer.parseInt(s3)) {
						// A new age becomes a year through TimeFormat.yearsSince. Month and day
						// are kept from the stored birthday, from its first '-' on, or set to
						// "-01-01" when none is stored. Example: stored "1980-05-17" and a year of
						// 1990 give "1990-05-17"; with no stored birthday the value is
						// "1990-01-01".
						int year = TimeFormat.yearsSince(Integer.parseInt(s3));

						if (s2 != null && !s2.equals("")) {
							app.navigator.changes.addElement(new Action(4,
									year
											+ s2.substring(s2.indexOf('-'), s2
													.length())));
						} else {
							app.navigator.changes.addElement(new Action(4,
									year + "-01-01"));
						}
					}
				}

				Widget il6 = App.currentScreen.panel.findChild("url", pendingMessage.layer);
				if (il6 != null && il6 instanceof InputField) {
					String a1 = ((InputField) il6).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getLink()))) {
						app.navigator.changes.addElement(new Action(6, a1));
					}
				}

				Widget il7 = App.currentScreen.panel.findChild("interest", pendingMessage.layer);
				if (il7 != null && il7 instanceof InputField) {
					String a1 = ((InputField) il7).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getInterests()))) {
						app.navigator.changes.addElement(new Action(7, a1));
					}
				}

				Widget il8 = App.currentScreen.panel.findChild("movie", pendingMessage.layer);
				if (il8 != null && il8 instanceof InputField) {
					String a1 = ((InputField) il8).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getMovies()))) {
						app.navigator.changes.addElement(new Action(8, a1));
					}
				}

				Widget il9 = App.currentScreen.panel.findChild("music", pendingMessage.layer);
				if (il9 != null && il9 instanceof InputField) {
					String a1 = ((InputField) il9).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getMusic()))) {
						app.navigator.changes.addElement(new Action(9, a1));
					}
				}

				Widget il10 = App.currentScreen.panel.findChild("book", pendingMessage.layer);
				if (il10 != null && il10 instanceof InputField) {
					String a1 = ((InputField) il10).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getBooks()))) {
						app.navigator.changes.addElement(new Action(10, a1));
					}
				}

				// An empty change list means nothing was edited. Otherwise submitChanges sends the
				// list the navigator now holds.
				if (app.navigator.changes.size() == 0) {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				} else {
					app.navigator.submitChanges();
				}
			} else if (pendingMessageType == 3010) {

				// 3010: app settings. flag1 records any change and flag3 a language change. Each
				// choice is written into app.settingsString as a "#n=index" token, and the
				// settings are applied only once, at the end.
				boolean flag1 = false;
				boolean flag3 = false;
				Widget il2;
				int a1;
				Widget il = App.currentScreen.panel.findChildByName("autorefresh");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					// The test is true when the chosen index disagrees with the current boolean:
					// index 0 stands for true and 1 for false, so the old token is "#1=0" while
					// autoRefresh is on. Example: with autoRefresh on, choosing index 1 turns
					// "#1=0" into "#1=1". An index of 2 or more always counts as a change.
					if ((a1 != 0 || !app.autoRefresh)
							&& (a1 != 1 || app.autoRefresh)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#1="
										+ (app.autoRefresh ? 0 : 1),
										"#1=" + a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("freqrefresh");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					// Numeric choices map index i to the value (i+1)*10, and the old token is
					// recovered as value/10-1. Example: optionValue2 of 30 is stored as "#2=2";
					// choosing index 0, the value 10, writes "#2=0".
					if ((a1 + 1) * 10 != app.optionValue2) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#2="
										+ (app.optionValue2 / 10 - 1), "#2="
										+ a1);
					}
				}

				// gpsset uses the "#0" token and app.gpsEnabled with the same true-is-index-0
				// rule.
				il2 = App.currentScreen.panel.findChildByName("gpsset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled) && (a1 != 1 || app.gpsEnabled)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("radius");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					// radius ("#3", optionValue3) and pins ("#4", optionValue4) follow the numeric
					// rule of freqrefresh.
					if ((a1 + 1) * 10 != app.optionValue3) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#3="
										+ (app.optionValue3 / 10 - 1), "#3="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("pins");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.optionValue4) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#4="
										+ (app.optionValue4 / 10 - 1), "#4="
										+ a1);
					}
				}

				// detailshowset maps app.showDetails onto the "#8" token, which the display-scope
				// branch 1028 also writes.
				il2 = App.currentScreen.panel.findChildByName("detailshowset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("language");

				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					// The language offers a single switch. With localeMismatch set, index 0 stores
					// "0"; otherwise index 1 stores "1". Either one counts as a change and selects
					// the language success text.
					if (app.localeMismatch) {
						if (a1 == 0) {
							App.connection.preferences().setLanguage("0");
							flag1 = true;
							flag3 = true;
						}
					} else {
						if (a1 == 1) {
							App.connection.preferences().setLanguage("1");
							flag1 = true;
							flag3 = true;
						}
					}
				}

				// Settings are applied, then saved. lastFix is replaced by a fresh requestLocation
				// result when location and GPS are both on, or set to null otherwise.
				if (flag1) {
					app.applySettings();
					app.saveSettings();
					if (app.locationEnabled() && App.hasGps()) {
						App.lastFix = null;
						App.lastFix = App.connection.api().requestLocation();
					} else {
						App.lastFix = null;
					}
					App
							.showAlert(
									flag3 ? Lang
											.text("|:setting_languagesetsuc")
											: Lang
													.text("|:setting_appsetsuccess"),
									Strings.get(52), 0);

				} else {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				}
			} else if (pendingMessageType == 3011) {

				// 3011: privacy settings. invisibility and showinfoto go to the server as Actions
				// 11 and 12, carrying the chosen index as text. showcontentto only edits the local
				// "#7" token, tested against App.optionFlag7 with the same index-0-is-true rule.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				boolean flag1 = false;
				Widget il2;
				int a1;
				Widget il = App.currentScreen.panel.findChildByName("invisibility");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.optionFlag5)
							&& (a1 != 1 || app.optionFlag5)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(11, a1 + ""));
					}
				}

				il2 = App.currentScreen.panel.findChildByName("showinfoto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.optionFlag6) && (a1 != 1 || app.optionFlag6)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(12, a1 + ""));
					}
				}

				il2 = App.currentScreen.panel.findChildByName("showcontentto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !App.optionFlag7)
							&& (a1 != 1 || App.optionFlag7)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#7="
										+ (App.optionFlag7 ? 0 : 1), "#7="
										+ a1);
					}
				}

				// When only the local token changed, the settings are applied and saved here. Once
				// any Action is queued, the branch hands over to submitChanges instead.
				if (flag1) {
					if (app.navigator.changes.size() == 0) {
						app.applySettings();
						app.saveSettings();
						App.showAlert(Lang
								.text("|:setting_setsecuritysucess"),
								Strings.get(52), 0);
					} else {
						app.navigator.submitChanges();
					}
				} else {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				}
			} else if (pendingMessageType == 1051) {
				saveNetSetting();
			} else if (pendingMessageType == 3012) {

				// 3012: saves the GPS choice alone, with the token rule of 3010. It then applies,
				// saves and closes the page even when nothing changed, and renews or drops lastFix
				// as the settings branch does.
				int a1;
				Widget il = App.currentScreen.panel.findChildByName("gpsset");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled)
							&& (a1 != 1 || app.gpsEnabled)) {
						app.settingsString = Lang
								.replace(app.settingsString, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}
				app.applySettings();
				app.saveSettings();
				app.navigator.clear();
				App.currentScreen.close();
				if (app.locationEnabled() && App.hasGps()) {
					App.lastFix = null;
					App.lastFix = App.connection.api().requestLocation();
				} else {
					App.lastFix = null;
				}
			} else if (pendingMessageType == 1014) {

				// 1014 logs in from the form fields, 1034 from the stored account.
				loginFromForm();

			} else if (pendingMessageType == 1034) {
				loginWithSavedAccount();

			} else if (pendingMessageType == 1039 || pendingMessageType == 1038) {
				// nothing to do for these events
			} else if (pendingMessageType == 1037) {
				// 1037: without file access nothing happens. Leaving the current page comes first,
				// so the mode-101 browser is bound to the page that is current after going back.
				if (App.hasFileAccess()) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentScreen.close();
					}

					App.fileBrowser = null;
					App.fileBrowser = RequestGate.create(
							app, 101, App.currentScreen,
							false);
					App.fileBrowser.open();
				}
			} else if (pendingMessageType == 1043) {

				browseImages();

			} else if (pendingMessageType == 1042) {

				// 1042: reads the share subject and text from the page shown at
				// App.currentScreen.displayTime, not from the event's layer, and keeps them in
				// Command for the send step. A missing text becomes "" so the later concatenation
				// does not write "null".
				Widget il2 = App.currentScreen.panel.findChild("sharesubject", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareSubject = ((InputField) il2).getText();
				}
				il2 = App.currentScreen.panel.findChild("sharetext", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareText = ((InputField) il2).getText();
				}
				if (Command.shareText == null)
					Command.shareText = "";

				app.navigator.open(0, "#pagetype=59#", true);

			} else if (pendingMessageType == 1036) {
				shareToFriend(pendingMessage);

			} else if (pendingMessageType == 3000) {
				app.showHome();
			} else if (pendingMessageType == 3001) {
				app.showMenu();
			} else if (pendingMessageType == 3015) {
				// 3015: message. The page title's text parameter, when present and not the literal
				// "null", is appended to the typed body. The message is refused only when both
				// subject and body are empty. The recipient is the title's peopleid and the sender
				// is app.elapsedTime.
				String s = null;
				String s1 = null;
				Widget il2 = App.currentScreen.panel.findChild("subject", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChild("text", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;

					if (Lang.param(App.currentScreen.title, "text") != null
							&& !Lang.param(App.currentScreen.title, "text").equals("null"))
						s1 = fm.getText()
								+ Lang.param(App.currentScreen.title,
										"text");
					else
						s1 = fm.getText();

				}

				if ((s == null || s.length() <= 0)
						&& (s1 == null || s1.length() <= 0)) {
					App.showAlert(Lang.text("|:message_messagenull"), Strings
							.get(52), 0);
				} else {
					SearchRecord fs = new SearchRecord();
					TextHolder bq = new TextHolder();
					bq.setText(Util.encode(s1));
					bq.setContentType("text/plain");
					bq.setEncoding(Encoding.TEXT);

					fs.setBody(bq);
					fs.setSubject(Util.encode(s));

					fs.setSenderId(app.elapsedTime);
					fs.setRecipientId(Long.parseLong(Lang.param(App.currentScreen.title,
							"peopleid")));

					PageNavigator.pendingRequestId = App.connection.api().sendMessage(fs,

					new MathOps(app, 1));
				}
			} else if (pendingMessageType == 1001) {
				// 1001: the menu bar's selected id picks the page. Ids 0, 1, 5 and 7 first send a
				// changed GPS position through reportLocationChange, 8 exits, and 4 or any other
				// id does nothing. The action-item code 5002 keeps the same table, keyed on its
				// argument.
				switch (app.menuBar.getSelectedId()) {
				case 0:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=10#", true);
					break;
				case 1:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=6#", true);
					break;
				case 2:
					app.navigator.open(0, "#pagetype=18#peopleid=" + app.elapsedTime
							+ "#subreq=" + 2 + "#", true);
					break;
				case 3:
					app.navigator.open(0, "#pagetype=34#", true);
					break;
				case 5:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=11#", true);
					break;
				case 6:
					app.navigator.open(0, "#pagetype=31#", true);
					break;
				case 7:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=17#", true);
					break;
				case 8:
					App.exit();
					break;
				default:
					break;
				}
			} else if (pendingMessageType == 1002) {
				app.navigator.open(0, "#pagetype=51#", true);
			} else if (pendingMessageType == 1003) {
				app.navigator.open(0, "#pagetype=44#", true);
			} else if (pendingMessageType == 1035) {
				app.navigator.open(0, "#pagetype=60#", true);

			} else if (pendingMessageType == 1031) {
				// 1031: logout. Credentials and UrlConfig.defaultBase are dropped, and a login
				// page built by createPage is opened. The app is marked logged out, the navigator
				// history and current screen are cleared, and the home view is shown. Finally the
				// login flags are reset and the map view's menu is cleared, with firstRun set
				// again.
				app.username = null;
				app.password = null;
				UrlConfig.defaultBase = null;
				app.navigator.open(app.createPage(
									false, 201, -1),
							"#pagetype=8#", true);
				App.setLoggedOut(true);
				app.navigator.clear();
				App.currentScreen = null;
				app.showHome();
				app.loginDone = false;
				app.loginRequired = false;
				App.mapView.dispatchClick(200, false);
				App.mapView.getMenu().clear();
				App.mapView.firstRun = true;

			} else if (pendingMessageType == 1008) {
				// 1008 and 1009 clear or set the map's active flag; without a map nothing happens.
				if (App.map() != null)
					App.map().active = false;
			} else if (pendingMessageType == 1009) {
				if (App.map() != null)
					App.map().active = true;
			} else if (pendingMessageType == 5086) {
				deleteSelectedPhotos();
			} else if (pendingMessageType == 5092) {
				deleteCurrentPlace();
			} else if (pendingMessageType == 5085) {
				saveEditedPlace();
			} else if (pendingMessageType == 1018) {
				// 1018: resets the stored position before opening its page.
				App.resetPosition();
				app.navigator.open(0, "#pagetype=50#", true);
			} else if (pendingMessageType == 1028) {

				// 1028: writes the display-scope choice into the "#8" token, which detailshowset
				// also uses. It then always applies, saves, closes the page and refreshes the map.
				Widget il = App.currentScreen.panel.findChildByName("displayscope");
				if (il != null && il instanceof InputField) {
					int a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						app.settingsString = Lang
								.replace(app.settingsString, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}
				app.applySettings();
				app.saveSettings();
				app.navigator.clear();
				App.currentScreen.close();
				App.map().refresh();
			} else if (pendingMessageType == 1060) {
				// 1060: hands the configured URL to the platform through MIDlet.platformRequest
				// and then exits. A failing request is ignored and the exit still follows; without
				// a URL nothing happens.
				if (App.configStore != null && App.configStore.getUrl() != null) {
					try {
						((MIDlet) Main.instance).platformRequest(App.configStore
								.getUrl());
					} catch (Exception e) {
					}
					App.exit();
				}
			} else if (pendingMessageType == 1017) {
				// 1017: sends a changed position first, then opens the nearby screen.
				reportLocationChange();
				App.map().openNearbyScreen();

			} else if (pendingMessageType == 1023) {

				// 1023: the page needs GPS; without it the user only gets the gps_nosupport alert.
				if (App.hasGps()) {
					app.navigator.open(0, "#pagetype=33#", true);
				} else {
					App.showAlert(Lang.text("|:gps_nosupport"),
							Strings.get(52), 0);
				}

			} else if (pendingMessageType == 1010) {
				// 1010: the search screen opens only when no position update was sent, since
				// reportLocationChange returns true once it has started one.
				if (!reportLocationChange()) {
					App.map().openSearchScreen();
				}

			} else if (pendingMessageType == 1056) {
				// 1056: checks in at the map's current location. It then writes index 1 into the
				// "#0" token, the index gpsset writes for its second choice, applies and saves,
				// and clears lastFix. The same steps follow the check-ins of 5054, 5055, 5056 and
				// 5066.
				PageNavigator.pendingRequestId = App.connection.api().checkIn(
						App.gameState.getId(),
						App.map().getLocation(), "", new ActionResultHandler2(app,
								false));

				app.settingsString = Lang.replace(app.settingsString,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;

			} else if (pendingMessageType == 1044) {
				// 1044: the photo comes from the pending panel. A missing panel or an empty image
				// shows place_noimg instead of uploading.
				byte abyte1[] = null;
				if (app.pendingPanel != null) {
					abyte1 = app.pendingPanel.getImage();
				}

				if (abyte1 != null && abyte1.length != 0) {
					PageNavigator.pendingRequestId = App.connection.api().uploadIcon(app.elapsedTime, abyte1, "jpg",
							false, new IconChangeHandler(app));
				} else {
					App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
							0);
				}

			} else if (pendingMessageType == 1012) {
				// 1012: a place needs a name and a photo. The community id comes from the
				// navigator's list at communityIndex only when that index lies inside the list;
				// otherwise "" is sent.
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("placename", pendingMessage.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				byte abyte1[] = null;
				if (app.pendingPanel != null) {
					abyte1 = app.pendingPanel.getImage();
				}
				if (s != null && s.length() != 0) {
					if (abyte1 != null && abyte1.length != 0) {
						if (app.navigator.communities != null
								&& app.navigator.communities.size() > app.navigator.communityIndex) {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, abyte1,
									false, "", s2, new PlaceCreateHandler(app));
						} else {
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, abyte1,
									false, "", "", new PlaceCreateHandler(app));
						}
					} else {
						App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
								0);
					}
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}
			} else if (pendingMessageType == 1013) {
				// 1013 and 1041 create the place from the form fields, with the photo or with an
				// attached file; see the helpers.
				createPlaceWithPhoto(pendingMessage);

			} else if (pendingMessageType == 1049) {

				returnFromFileBrowser();
			} else if (pendingMessageType == 1052) {
				// 1052 and 1058 pass "no" or "yes" to the file browser's select call for the
				// focused entry.
				uploadSelectedFile("no");
			} else if (pendingMessageType == 1058) {
				uploadSelectedFile("yes");
			} else if (pendingMessageType == 1057) {
				MapLayer.confirmSelection();
			} else if (pendingMessageType == 1054) {
				app.navigator.open(0, "#pagetype=75#", false);
			} else if (pendingMessageType == 1053) {
				// 1053: changes directory to the entry named by the title's filename parameter.
				openFileEntry();
			} else if (pendingMessageType == 1046) {
				// 1046: loads the file named by the title's filename parameter and sends it
				// according to the browser's mode. Mode 101 creates a place with the name,
				// description and tags the navigator keeps, and uses the lowercased extension of
				// navigator.fileName as the type; mode 102 uploads the bytes as a jpg icon.
				// Example: fileName "Trip.PNG" sends the type "png".
				String s = Lang.param(App.currentScreen.title, "filename");
				if (s != null) {
					byte abyte0[] = App.fileBrowser.load(s);

					switch (App.fileBrowser.getMode()) {
					case 101:
						PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
								app.navigator.placeName, app.navigator.description, app.navigator.tags,
								abyte0,
								true,
								app.navigator.fileName.substring(app.navigator.fileName
										.lastIndexOf('.') + 1)
										.toLowerCase(), "",
								new PlaceCreateHandler(app));
						break;
					case 102:

						PageNavigator.pendingRequestId = App.connection.api().uploadIcon(app.elapsedTime,
								abyte0, "jpg", false,
								new IconChangeHandler(app));
						break;
					default:
						break;
					}
				}
			} else if (pendingMessageType == 5093) {
				App.fileBrowser.refresh();

			} else if (pendingMessageType == 1040) {
				// 1040: the file name is the title of a labelled item in the layer and is also
				// kept in navigator.fileName; a new mode-101 browser reads the file. An empty file
				// sends nothing and shows no alert, while a missing place name shows
				// place_namenull.
				String s = null;
				String s1 = null;
				Widget il2 = App.currentScreen.panel.findChild("attachplacename", pendingMessage.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChild("filename", pendingMessage.layer);
				if (il2 != null && il2 instanceof LabelledTextItem) {
					s1 = ((LabelledTextItem) il2).getTitle();
					app.navigator.fileName = s1;
				}
				if (s != null && s.length() != 0) {

					byte abyte0[] = null;
					App.fileBrowser = RequestGate.create(app,
							101, App.currentScreen, false);
					if ((abyte0 = App.fileBrowser.readFile(s1)).length != 0) {
						// Without a community list the place goes out with no community id; with
						// one, the entry at communityIndex is used.
						if (app.navigator.communities == null) {
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), "",
									new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), s2,
									new PlaceCreateHandler(app));
						}
					}
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}
			} else if (pendingMessageType == 1041) {
				createPlaceWithAttachment(pendingMessage);

			} else if (pendingMessageType == 1019) {
				// 1019: closes the page and its history, if a page is open, and shows the menu.
				if (App.currentScreen != null) {
					app.navigator.clear();
					App.currentScreen.close();
				}
				app.showMenu();
			} else if (pendingMessageType == 1020) {
				// 1020: reopens the page from its title string unless the page is terminal.
				if (!App.currentScreen.isTerminal()) {
					App.currentScreen.close();
					app.navigator.open(0, App.currentScreen.title, false);
				}
			} else if (pendingMessageType == 1024) {
				app.navigator.open(0, "#pagetype=37#", true);
			} else if (pendingMessageType == 1025) {
				String s = Lang.param(App.currentScreen.title, "peopleid");
				String s1 = Lang.param(App.currentScreen.title, "peoplename");
				// 1025 accepts the friend request of the person in the title's peopleid and passes
				// the title's peoplename to the handler; 1026 declines it.
				PageNavigator.pendingRequestId = App.connection.api().replyFriendRequest(app.elapsedTime,
						Long.parseLong(s), FriendResponse.ACCEPT,
						new FriendAgreeHandler(app, 0, s1));
			} else if (pendingMessageType == 1026) {
				String s = Lang.param(App.currentScreen.title, "peopleid");

				PageNavigator.pendingRequestId = App.connection.api().replyFriendRequest(
						app.elapsedTime, Long.parseLong(s),
						FriendResponse.DECLINE, new FriendAgreeHandler(
								app, 1, ""));
			} else if (pendingMessageType == 1021) {
				submitPlaceRating(pendingMessage);

			} else if (pendingMessageType == 1022) {
				submitPoiRating(pendingMessage);
			} else if (pendingMessageType == 3017) {
				app.navigator.clear();
				App.currentScreen.close();
			} else if (pendingMessageType == 1101) {
				// 1101: hides the spinner and runs the back step twice. Each pass saves state and
				// goes back, or closes the page when there is no history; with no page but a map
				// view it only goes back.
				App.setShowSpinner(false);
				for (int i = 0; i < 2; i++) {
					if (App.currentScreen != null) {
						app.saveState();
						if (!app.navigator.goBack()) {
							App.currentScreen.close();
						}
					} else if (App.mapView != null) {
						app.navigator.goBack();
					}
				}
			} else if (pendingMessageType == 1011 || pendingMessageType == 1100
					|| pendingMessageType == 3004 || pendingMessageType == 3020) {
				// The sub-id picks the form: 1 reads description, tag and community, 2 reads
				// descriptionattach, tagattach and community. The values stay in the navigator for
				// the requests that read them later, such as 1012 and 1046.
				if (pendingMessageId == 1) {
					String s = null;
					String s1 = null;
					Widget il = App.currentScreen.panel.findChild("description", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentScreen.panel.findChild("tag", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentScreen.panel.findChild("community", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					app.navigator.communityIndex = cmuId;
				} else if (pendingMessageId == 2) {
					String s = null;
					String s1 = null;
					Widget il = App.currentScreen.panel.findChild("descriptionattach", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentScreen.panel.findChild("tagattach", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentScreen.panel.findChild("community", pendingMessage.layer);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					app.navigator.communityIndex = cmuId;
				}
				// The shared back step: save the canvas state, go back in history, and close the
				// page only when there is nothing to go back to.
				if (App.currentScreen != null) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentScreen.close();
					}
				} else if (App.mapView != null) {
					app.navigator.goBack();
				}
			} else if (pendingMessageType == 7000) {
				// 7000: a non-null text in the serverurl field replaces App.xmlrpcUrl. The page
				// then goes back or closes, whether or not the URL changed.
				Widget il = App.currentScreen.panel.findChild("serverurl", pendingMessage.layer);
				if (il instanceof InputField && ((InputField) il).getText() != null) {
					App.xmlrpcUrl = ((InputField) il).getText();
					// The requests post to UrlConfig.serviceUrl, derived from xmlrpcUrl once when
					// the first request loads UrlConfig: a later change reaches them only here.
					UrlConfig.serviceUrl = App.xmlrpcUrl + "/xmlservice.cgi";
					System.out.println(App.xmlrpcUrl);
				}
				if (!app.navigator.goBack()) {
					App.currentScreen.close();
				}
			} else if (pendingMessageType == 1006 || pendingMessageType == 3018) {
				App.exit();
			} else if (pendingMessageType == 3002) {
				// 3002: saves state and closes the page together with its history.
				if (App.currentScreen != null) {
					app.saveState();
					app.navigator.clear();
					App.currentScreen.close();
				}
			} else if (pendingMessageType == 5067 && App.currentScreen.rightButton != null) {
				App.map().focusPoi(App.currentScreen.rightButton);
				showOnMap();
			}
			// Cleared after whichever branch ran, unknown codes included, so each event is handled
			// once.
			pendingMessage = null;
		}

		// An event other than 3003 leaves actionItem untouched. The item stays queued and runs on
		// a later call that has no pending event.
		if (!flag) {
			return;
		}

		if (actionItem != null) {
			// The item's offsetX is the action code and its offsetY the argument. Codes shared
			// with the first chain mostly run the same steps, but fields are looked up in
			// actionItem.layer.
			int nextPage = actionItem.offsetX;
			int arg = actionItem.offsetY;
			if (nextPage == 1022) {
				submitPoiRating(actionItem);
			} else if (nextPage == 1054) {
				app.navigator.open(0, "#pagetype=75#", false);
			} else if (nextPage == 1053) {
				openFileEntry();
			} else if (nextPage == 1052) {
				uploadSelectedFile("no");
			} else if (nextPage == 1058) {
				uploadSelectedFile("yes");
			} else if (nextPage == 1057) {
				MapLayer.confirmSelection();
			} else if (nextPage == 5092) {
				deleteCurrentPlace();
			} else if (nextPage == 5086) {
				deleteSelectedPhotos();
			} else if (nextPage == 5085) {
				saveEditedPlace();
			} else if (nextPage == 1049) {
				returnFromFileBrowser();
			} else if (nextPage == 1037) {
				if (App.hasFileAccess()) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentScreen.close();
					}
					App.fileBrowser = null;
					App.fileBrowser = RequestGate.create(
							app, 101, App.currentScreen,
							false);
					App.fileBrowser.open();
				}
			} else if (nextPage == 1041) {
				createPlaceWithAttachment(actionItem);
			} else if (nextPage == 1012) {
				// 1012 from an item mirrors the event branch, but chooses the community by whether
				// the list exists, not by a range check on communityIndex.
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("placename", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() != 0) {
					if (app.pendingPanel.getImage() != null && app.pendingPanel.getImage().length != 0) {
						if (app.navigator.communities == null) {
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, app.pendingPanel.getImage(),
									false, "", "", new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, app.pendingPanel.getImage(),
									false, "", s2, new PlaceCreateHandler(app));
						}
					} else {
						App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
								0);
					}
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 1013) {
				createPlaceWithPhoto(actionItem);
			} else if (nextPage == 1021) {
				submitPlaceRating(actionItem);
			} else if (nextPage == 5023) {
				// 5023: follows the place in the title's placeid.
				String s = Lang.param(App.currentScreen.title, "placeid");
				PageNavigator.pendingRequestId = App.connection.api().followPlace(app.elapsedTime,
						Long.parseLong(s), new PlaceFollowHandler());
			} else if (nextPage == 1036) {
				shareToFriend(actionItem);
			} else if (nextPage == 1042) {

				Widget il2 = App.currentScreen.panel.findChild("sharesubject", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareSubject = ((InputField) il2).getText();
				}
				il2 = App.currentScreen.panel.findChild("sharetext", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareText = ((InputField) il2).getText();
				}
				if (Command.shareText == null)
					Command.shareText = "";

				app.navigator.open(0, "#pagetype=59#", true);

			} else if (nextPage == 3015) {
				String s = null;
				String s1 = null;
				Widget il2 = App.currentScreen.panel.findChild("subject", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChild("text", App.currentScreen.displayTime);
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;

					if (Lang.param(App.currentScreen.title, "text") != null
							&& !Lang.param(App.currentScreen.title, "text").equals("null"))
						s1 = fm.getText()
								+ Lang.param(App.currentScreen.title,
										"text");
					else
						s1 = fm.getText();

				}

				if ((s == null || s.length() <= 0)
						&& (s1 == null || s1.length() <= 0)) {
					App.showAlert(Lang.text("|:message_messagenull"), Strings
							.get(52), 0);
				} else {
					SearchRecord fs = new SearchRecord();
					TextHolder bq = new TextHolder();
					bq.setText(Util.encode(s1));
					bq.setContentType("text/plain");
					bq.setEncoding(Encoding.TEXT);

					fs.setBody(bq);
					fs.setSubject(Util.encode(s));

					fs.setSenderId(app.elapsedTime);
					fs.setRecipientId(Long.parseLong(Lang.param(App.currentScreen.title,
							"peopleid")));

					PageNavigator.pendingRequestId = App.connection.api().sendMessage(fs,

							new MathOps(app, 1));
				}
			} else if (nextPage == 3010) {

				// 3010 again, as for the pending event: the same token rules and the same single
				// apply and save at the end.
				boolean flag1 = false;
				boolean flag3 = false;
				Widget il2;
				int a1;
				Widget il = App.currentScreen.panel.findChildByName("autorefresh");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.autoRefresh)
							&& (a1 != 1 || app.autoRefresh)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#1="
										+ (app.autoRefresh ? 0 : 1),
										"#1=" + a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("freqrefresh");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.optionValue2) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#2="
										+ (app.optionValue2 / 10 - 1), "#2="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("gpsset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled) && (a1 != 1 || app.gpsEnabled)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("radius");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.optionValue3) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#3="
										+ (app.optionValue3 / 10 - 1), "#3="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("pins");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.optionValue4) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#4="
										+ (app.optionValue4 / 10 - 1), "#4="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("detailshowset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}

				il2 = App.currentScreen.panel.findChildByName("language");

				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if (app.localeMismatch) {
						if (a1 == 0) {
							App.connection.preferences().setLanguage("0");
							flag1 = true;
							flag3 = true;
						}
					} else {
						if (a1 == 1) {
							App.connection.preferences().setLanguage("1");
							flag1 = true;
							flag3 = true;
						}
					}
				}

				if (flag1) {
					app.applySettings();
					app.saveSettings();
					if (app.locationEnabled() && App.hasGps()) {
						App.lastFix = null;
						App.lastFix = App.connection.api().requestLocation();
					} else {
						App.lastFix = null;
					}
					App
							.showAlert(
									flag3 ? Lang
											.text("|:setting_languagesetsuc")
											: Lang
													.text("|:setting_appsetsuccess"),
									Strings.get(52), 0);

				} else {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 3011) {

				// 3011 again: server-side Actions 11 and 12, and the local "#7" token.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				boolean flag1 = false;
				Widget il2;
				int a1;
				Widget il = App.currentScreen.panel.findChildByName("invisibility");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.optionFlag5)
							&& (a1 != 1 || app.optionFlag5)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(11, a1 + ""));
					}
				}

				il2 = App.currentScreen.panel.findChildByName("showinfoto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.optionFlag6) && (a1 != 1 || app.optionFlag6)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(12, a1 + ""));
					}
				}

				il2 = App.currentScreen.panel.findChildByName("showcontentto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !App.optionFlag7)
							&& (a1 != 1 || App.optionFlag7)) {
						flag1 = true;
						app.settingsString = Lang
								.replace(app.settingsString, "#7="
										+ (App.optionFlag7 ? 0 : 1), "#7="
										+ a1);
					}
				}

				if (flag1) {
					if (app.navigator.changes.size() == 0) {
						app.applySettings();
						app.saveSettings();
						App.showAlert(Lang
								.text("|:setting_setsecuritysucess"),
								Strings.get(52), 0);
					} else {
						app.navigator.submitChanges();
					}
				} else {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 1035) {
				app.navigator.open(0, "#pagetype=60#", true);

			} else if (nextPage == 1044) {
				// 1044 from an item reads the image straight from app.pendingPanel, which must
				// exist here.
				if (app.pendingPanel.getImage() != null && app.pendingPanel.getImage().length != 0) {
					PageNavigator.pendingRequestId = App.connection.api().uploadIcon(app.elapsedTime,
							app.pendingPanel.getImage(), "jpg", false,
							new IconChangeHandler(app));
				} else {
					App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
							0);
				}
			} else if (nextPage == 1045) {
				app.pendingPanel.capture();
			} else if (nextPage == 1043) {
				browseImages();
			} else if (nextPage == 1029) {
				app.navigator.open(0, "#pagetype=42#", true);
			} else if (nextPage == 1032) {
				app.navigator.open(0, "#pagetype=45#", true);
			} else if (nextPage == 1030) {
				app.navigator.open(0, "#pagetype=43#", true);
			} else if (nextPage == 1031) {
				// Logout as for event 1031, except that the history and current screen are cleared
				// before the login page is opened.
				app.username = null;
				app.password = null;
				UrlConfig.defaultBase = null;
				app.navigator.clear();
				App.currentScreen = null;
				app.navigator.open(app.createPage(
									false, 201, -1),
							"#pagetype=8#", true);
				App.setLoggedOut(true);
				app.showHome();
				app.loginDone = false;
				app.loginRequired = false;
				App.mapView.dispatchClick(200, false);
				App.mapView.getMenu().clear();
				App.mapView.firstRun = true;

			} else if (nextPage == 1008) {
				if (App.map() != null)
					App.map().active = false;
			} else if (nextPage == 1009) {
				if (App.map() != null)
					App.map().active = true;
			} else if (nextPage == 1040) {

				String s = null;
				String s1 = null;
				Widget il2 = App.currentScreen.panel.findChild("attachplacename", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChild("filename", actionItem.layer);
				if (il2 != null && il2 instanceof LabelledTextItem) {
					s1 = ((LabelledTextItem) il2).getTitle();
					app.navigator.fileName = s1;
				}
				if (s != null && s.length() != 0) {
					App.fileBrowser = null;
					byte abyte0[] = null;
					App.fileBrowser = RequestGate.create(app,
							101, App.currentScreen, false);
					if ((abyte0 = App.fileBrowser.readFile(s1)).length != 0) {
						if (app.navigator.communities == null) {
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), "",
									new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), s2,
									new PlaceCreateHandler(app));
						}
					}
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}

			} else if (nextPage == 1011 || nextPage == 1100
					|| nextPage == 3004 || nextPage == 3020) {
				// The same form saving as in the event branch, with the item's offsetY choosing
				// the form.
				if (arg == 1) {
					String s = null;
					String s1 = null;
					Widget il = App.currentScreen.panel.findChild("description", actionItem.layer);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentScreen.panel.findChild("tag", actionItem.layer);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentScreen.panel.findChild("community", actionItem.layer);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					System.out.println("cccccccccccc" + cmuId);
					app.navigator.communityIndex = cmuId;
				} else if (arg == 2) {
					String s = null;
					String s1 = null;
					Widget il = App.currentScreen.panel.findChild("descriptionattach", actionItem.layer);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentScreen.panel.findChild("tagattach", actionItem.layer);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentScreen.panel.findChild("community", actionItem.layer);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					System.out.println("cccccccccccc" + cmuId);
					app.navigator.communityIndex = cmuId;
				}
				if (App.currentScreen != null) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentScreen.close();
					}
				} else if (App.mapView != null) {
					app.navigator.goBack();
				}
			} else if (nextPage == 5000) {
				// 5000: logs in from the form on the map view, as 1014 does.
				loginFromForm();
			} else if (nextPage == 5079) {
				// 5079: the page type depends on login state. The button is released afterwards so
				// it can be pressed again, as many branches here do after acting.
				if (App.isLoggedIn()) {
					app.navigator.open(0, "#pagetype=57#", false);
				} else {
					app.navigator.open(0, "#pagetype=22#", false);
				}
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
			} else if (nextPage == 1016) {
				// 1016 from a button: the same start-page choice, then the button is released.
				showStartPage();
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
			} else if (nextPage == 3002) {
				if (App.currentScreen != null) {
					app.saveState();
					app.navigator.clear();
					App.currentScreen.close();
				}
			} else if (nextPage == 1060) {
				if (App.configStore != null && App.configStore.getUrl() != null) {
					try {
						((MIDlet) Main.instance).platformRequest(App.configStore
								.getUrl());
					} catch (Exception e) {
					}
					App.exit();
				}
			} else if (nextPage == 3017) {
				app.navigator.clear();
				App.currentScreen.close();
			} else if (nextPage == 1034) {
				loginWithSavedAccount();
			} else if (nextPage == 3007) {
				String s = null;
				// 3007 from an item searches the whole panel by name instead of a layer.
				Widget il = App.currentScreen.panel.findChildByName("email");
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().resetPassword(Util.encode(s),
							new SmsAuthCallback(app, 3, ""));
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}

			} else if (nextPage == 3006) {

				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = null;

				Widget il2;
				// 3006 from an item: the same chain of presence and match checks on fields found
				// by name anywhere in the panel, ending in the same register call.
				Widget il = App.currentScreen.panel.findChildByName("email");
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					il2 = App.currentScreen.panel.findChildByName("displayname");
					if (il2 != null && il2 instanceof InputField)
						s3 = ((InputField) il2).getText();
					if (s3 != null && s3.length() > 0) {
						Widget il3 = App.currentScreen.panel.findChildByName("password");
						if (il3 != null && il3 instanceof InputField)
							s1 = ((InputField) il3).getText();
						if (s1 != null && s1.length() > 0) {
							Widget il4 = App.currentScreen.panel.findChildByName("passwordconfirm");
							if (il4 != null && il4 instanceof InputField)
								s2 = ((InputField) il4).getText();
							if (s2 != null && s2.equals(s1)) {
								TypedValue account = new TypedValue();
								account.setEmail(Util.encode(s));
								account.setDisplayName(Util.encode(s3));
								account.setPassword(Util.encode(s1));
								PageNavigator.pendingRequestId = App.connection.api()
										.register(
												account,
												new SmsAuthCallback(app, 1,
														""));
							} else {
								App
										.showAlert(Lang.text("|:reg_passwordnotsame"),
												Strings.get(52), 0);
							}
						} else {
							App.showAlert(Lang.text("|:reg_passwordnull"),
									Strings.get(52), 0);
						}
					} else {
						App.showAlert(Lang.text("|:reg_displaynamenull"), Strings
								.get(52), 0);
					}
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}

			} else if (nextPage == 3005) {
				submitVerificationCode();
			} else if (nextPage == 1006) {
				App.exit();
			} else if (nextPage == 5001) {
				// 5001: the place name is kept in navigator.placeName, which createPlaceWithPhoto
				// sends later; an empty name shows place_namenull.
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("placename", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
				if (s != null && s.length() != 0) {

					app.navigator.placeName = s;

					app.navigator.open(0, "#pagetype=9#", true);
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 5091) {
				// 5091: the item must be a labelled item, and its title is the directory to enter;
				// the localized up entry becomes "..".
				LabelledTextItem item = (LabelledTextItem) actionItem;
				String s = item.getTitle();
				if (s.equals(Lang.text("|:file_up"))) {
					s = "..";
				}
				App.fileBrowser.changeDirectory(s);
			} else if (nextPage == 5090) {
				// 5090: like 5001, but for the attachment flow; the name is later sent by
				// createPlaceWithAttachment.
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("attachplacename", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
				if (s != null && s.length() != 0) {

					app.navigator.placeName = s;

					app.navigator.open(0, "#pagetype=67#", true);
				} else {
					App.showAlert(Lang.text("|:place_namenull"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 5002) {
				// 5002: the same page table as event 1001, keyed on the item's argument.
				switch (arg) {
				case 0:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=10#", true);
					break;
				case 1:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=6#", true);
					break;
				case 2:
					app.navigator.open(0, "#pagetype=18#peopleid=" + app.elapsedTime
							+ "#subreq=" + 2 + "#", true);
					break;
				case 3:
					app.navigator.open(0, "#pagetype=34#", true);
					break;
				case 5:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=11#", true);
					break;
				case 6:
					app.navigator.open(0, "#pagetype=31#", true);
					break;
				case 7:
					reportLocationChange();
					app.navigator.open(0, "#pagetype=17#", true);
					break;
				case 8:
					App.exit();
					break;
				default:
					break;
				}
			} else if (nextPage == 5003 || nextPage == 5004) {
				// 5003/5004: 5004 reverses the step. The row picks the list and the screen field
				// that holds its offset: 100 uses offsetX, 101 offsetY, 102 pageIndex and 103
				// totalCount, each moved by step*10 for a page of 10. Example: offsetX 20 with
				// 5004 asks from offset 10.
				int step = 1;
				if (nextPage == 5004) {
					step = -1;
				}
				switch (actionItem.row) {
				case 100:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.screen.offsetX + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 0));
					break;
				case 101:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.screen.offsetY + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 0));
					break;
				case 102:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 700, step, 10,
									actionItem.screen.pageIndex + step * 10, ListKind.PLACES, PrivacyLevels.PRIVATE, 0));
					break;
				case 103:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 800, step, 10,
									actionItem.screen.totalCount + step * 10, ListKind.PEOPLE, PrivacyLevels.FRIENDS, 0));
					break;
				default:
					break;
				}
			} else if (nextPage == 5044 || nextPage == 5045) {
				// 5044/5045: rows 0 and 100 page the same public place list with request types 8
				// and 7.
				int step = 1;
				if (nextPage == 5045) {
					step = -1;
				}
				switch (actionItem.row) {
				case 0:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.screen.offsetX + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 8));
					break;
				case 100:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.screen.offsetX + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 7));
					break;
				default:
					break;
				}
			} else if (nextPage == 5075 || nextPage == 5074) {
				// 5075/5074: pages the friend list by 10 from offsetX and passes the current
				// PageNavigator.shareType to the handler.
				int step = 1;
				if (nextPage == 5074) {
					step = -1;
				}
				PageNavigator.pendingRequestId = App.connection.api().searchPeople(10, actionItem.screen.offsetX + step * 10,
						PrefKeys.BY_TIME, App.gameState.getArea().getCode(), "", SearchType.PHONE,
						PrivacyLevels.FRIENDS, false, null,
						new FriendListHandler2(app, actionItem, 100, step, PageNavigator.shareType));
			} else if (nextPage == 5072) {
				// 5072/5073 move the static page counter and reopen page type 56, which is then
				// built for that page.
				PageNavigator.currentPage--;
				app.navigator.open(0, "#pagetype=56#", false);
			} else if (nextPage == 5073) {
				PageNavigator.currentPage++;
				app.navigator.open(0, "#pagetype=56#", false);
			} else if (nextPage == 5005 || nextPage == 5006) {
				// 5005/5006: the people lists. Rows 0 and 100 to 103 choose sort, start index,
				// sort key and privacy, with offsets moved as in 5003.
				int step = 1;
				if (nextPage == 5006) {
					step = -1;
				}
				switch (actionItem.row) {
				case 0:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.screen.offsetX + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 11));
					break;
				case 100:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.screen.offsetX + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.FRIENDS, 1));
					break;
				case 101:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.screen.offsetY + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 1));
					break;
				case 102:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 700, step, 10,
									actionItem.screen.pageIndex + step * 10, PrefKeys.BY_TIME, PrivacyLevels.PUBLIC, 1));
					break;
				case 103:
					PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.gameState.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 800, step, 10,
									actionItem.screen.totalCount + step * 10, PrefKeys.BY_TIME, PrivacyLevels.FRIENDS, 1));
					break;
				default:
					break;
				}
			} else if (nextPage == 5010 || nextPage == 5011) {
				// Here the lower code steps back: 5010 goes back and 5011 forward, and the same
				// holds for 5041, 5024, 5026, 5029, 5032, 5048, 5050 and 5059.
				int step = 1;
				if (nextPage == 5010) {
					step = -1;
				}
				String s = Lang.param(App.currentScreen.title, "placeid");
				PageNavigator.pendingRequestId = App.connection.api().loadPlaceCheckins(Long.parseLong(s), 10,
						actionItem.screen.offsetX + step * 10,
						new PeopleListCallback(app, actionItem, 800, step));
			} else if (nextPage == 5041 || nextPage == 5042) {
				int step = 1;
				if (nextPage == 5041) {
					step = -1;
				}
				String s = Lang.param(App.currentScreen.title, "poiid");
				PageNavigator.pendingRequestId = App.connection.api().loadPoiCheckins(Long.parseLong(s), 10,
						actionItem.screen.offsetX + step * 10,
						new PeopleListHandler(app, actionItem, 800, step));
			} else if (nextPage == 5024 || nextPage == 5025) {
				int step = 1;
				if (nextPage == 5024) {
					step = -1;
				}
				// 5024/5025: listtype "1" lists the user's own friends, by the App.gameState id;
				// other types read peopleid from the title. Without a listtype nothing is
				// requested.
				String listType = Lang.param(actionItem.params, "listtype");
				String peopleId = null;
				if (listType != null) {
					if (listType.equals("1")) {
						peopleId = App.gameState.getId() + "";
					} else {
						peopleId = Lang.param(App.currentScreen.title, "peopleid");
					}
				}
				if (listType != null && peopleId != null) {
					PageNavigator.pendingRequestId = App.connection.api().loadFriends(Long.parseLong(peopleId), 10,
							App.currentScreen.offsetX + step * 10, PrefKeys.BY_TIME,
							new FriendListHandler(app, App.currentScreen, step, Integer.parseInt(listType)));
				}
			} else if (nextPage == 5026 || nextPage == 5027) {
				int step = 1;
				if (nextPage == 5026) {
					step = -1;
				}
				String s = Lang.param(App.currentScreen.title, "peopleid");
				// The comment and place lists of a person page from the current screen's offsetX
				// by 10 and hand the screen and step to their handlers.
				PageNavigator.pendingRequestId = App.connection.api().loadPeopleComments(Long.parseLong(s), 10,
						App.currentScreen.offsetX + step * 10,
						new SearchResultsHandler(app, App.currentScreen, step));
			} else if (nextPage == 5029 || nextPage == 5030) {
				int step = 1;
				if (nextPage == 5029) {
					step = -1;
				}
				String s = Lang.param(App.currentScreen.title, "peopleid");
				PageNavigator.pendingRequestId = App.connection.api().loadPeoplePlaces(Long.parseLong(s), 10,
						App.currentScreen.offsetX + step * 10,
						new PlaceResultHandler(app, App.currentScreen, step));
			} else if (nextPage == 5032 || nextPage == 5033) {
				int step = 1;
				if (nextPage == 5032) {
					step = -1;
				}
				String s = Lang.param(App.currentScreen.title, "peopleid");
				String s1 = Lang.param(App.currentScreen.title, "subreq");
				if (Long.parseLong(s) == app.elapsedTime && s1 != null) {
					s1.endsWith("2");
				}
				// 5032/5033 send the people check-in list with request type 4, paged from the
				// current screen's offsetX.
				PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
						App.gameState.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentScreen.offsetX + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 4));
			} else if (nextPage == 5048 || nextPage == 5049) {
				int step = 1;
				if (nextPage == 5048) {
					step = -1;
				}
				// 5048/5049 page from offsetY with request type 5, and 5050/5051 from pageIndex
				// with type 6.
				PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
						App.gameState.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentScreen.offsetY + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 5));
			} else if (nextPage == 5050 || nextPage == 5051) {
				int step = 1;
				if (nextPage == 5050) {
					step = -1;
				}
				PageNavigator.pendingRequestId = App.connection.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
						App.gameState.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentScreen.pageIndex + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 6));
			} else if (nextPage == 5059 || nextPage == 5060) {
				// 5059/5060: repeats the people search by displayname at the next or previous
				// offset; an empty name shows reg_displaynamenull.
				int step = 1;
				if (nextPage == 5059) {
					step = -1;
				}
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("displayname", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().searchPeople(
							10,
							App.currentScreen.offsetX + step * 10,
							PrefKeys.BY_NAME,
							App.gameState.getArea().getCode(), Util.encode(s),
							SearchType.SEARCH_ALL, PrivacyLevels.PUBLIC, false, null,
							new SearchResultHandler3(app, App.currentScreen, step));
				} else {
					App.showAlert(Lang.text("|:reg_displaynamenull"),
							Strings.get(52), 0);
				}
			} else if (nextPage == 5035) {
				// 5035: requests an SMS verification, handled by SmsAuthCallback in mode 4.
				PageNavigator.pendingRequestId = App.connection.api().requestVerification(new SmsAuthCallback(app, 4, ""));
			} else if (nextPage == 5007 || nextPage == 5053 || nextPage == 5037
					|| nextPage == 5036 || nextPage == 5039 || nextPage == 3021
					|| nextPage == 3022) {
				// These codes open the page described by the item's own params string.
				app.navigator.open(0, actionItem.params, true);
			} else if (nextPage == 5008 || nextPage == 5058 || nextPage == 5052
					|| nextPage == 5031 || nextPage == 5034 || nextPage == 5043
					|| nextPage == 5069 || nextPage == 5088 || nextPage == 5087) {
				app.navigator.open(0, actionItem.params, true);
			} else if (nextPage == 5012) {
				// 5012 from an item loads the check-in of the item's screen, as the event does.
				requestItemDetail(actionItem);
			} else if (nextPage == 5076) {
				// 5076, 5077 and 5078 set shareType to 0, 2 and 1 and clear the share text before
				// opening the share form. shareToFriend later picks peopleViewPath for 0,
				// placeViewPath for 1 and poiViewPath for 2.
				PageNavigator.shareType = 0;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5077) {
				PageNavigator.shareType = 2;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5078) {
				PageNavigator.shareType = 1;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5013) {
				if (actionItem.screen.target != null) {
					App.map().focusPlace(actionItem.screen.target);
					showOnMap();
				}
			} else if (nextPage == 5067) {
				if (actionItem.screen.rightButton != null) {
					App.map().focusPoi(actionItem.screen.rightButton);
					showOnMap();
				}
			} else if (nextPage == 5054) {
				// 5054, 5055 and 5056 check in at the location of the right button, the target, or
				// the left button's place, then update the "#0" token as 1056 does.
				if (actionItem.screen.rightButton != null) {
					PageNavigator.pendingRequestId = App.connection.api().checkIn(
							App.gameState.getId(), actionItem.screen.rightButton.getSummary().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settingsString = Lang.replace(app.settingsString,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5055) {
				if (actionItem.screen.target != null) {
					PageNavigator.pendingRequestId = App.connection.api().checkIn(
							App.gameState.getId(), actionItem.screen.target.getSummary().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settingsString = Lang.replace(app.settingsString,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5080) {
				// 5080: the page is opened before pendingUploads is emptied.
				app.navigator.open(0, "#pagetype=61#", true);
				App.pendingUploads.clear();
			} else if (nextPage == 5081) {
				if (actionItem != null && actionItem instanceof Button)
					((Button) actionItem).setPressed(false);
				app.navigator.open(0, "#pagetype=62#", true);
			} else if (nextPage == 5082) {
				app.navigator.open(0, "#pagetype=78#", true);
			} else if (nextPage == 5083) {
				// 5083: at most 3 uploads may be pending. Below that a mode-100 browser opens;
				// otherwise the limit tip is shown.
				if (actionItem != null && actionItem instanceof Button)
					((Button) actionItem).setPressed(false);
				if (App.hasFileAccess()) {
					if (App.pendingUploads.size() < 3) {
						App.fileBrowser = null;
						App.fileBrowser = RequestGate.create(
								app, 100, App.currentScreen,
								false);
						App.fileBrowser.open();
					} else {
						App.showAlert(Lang
								.text("|:editplaceuploadlimtip"),
								Strings.get(52), 0);
					}
				} else {
					App.showAlert("No support JSR 75 !!! ", Strings.get(52), 0);
				}
			} else if (nextPage == 5084) {

				// 5084: replaces the queued item with the focused widget and resets its screen
				// state. It removes the pending upload stored under the decimal string of the
				// argument read from the item first queued, when that argument lies in
				// 1..App.maxUploads. Example: argument 2 removes the key "2".
				if (App.currentScreen != null) {
					setActionItem(App.currentScreen.getCurrentWidget());
					actionItem.screen.resetState(1);
					if (App.pendingUploads != null && arg > 0 && arg <= App.maxUploads) {
						App.pendingUploads.remove("" + arg);
					}
					MapLayer.show();
					App.currentScreen.layout();

				}
			} else if (nextPage == 5056) {
				if (actionItem.screen.leftButton != null) {
					PageNavigator.pendingRequestId = App.connection.api().checkIn(
							App.gameState.getId(), actionItem.screen.leftButton.getSummary().getPlace().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settingsString = Lang.replace(app.settingsString,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5066) {
				// 5066: checks in at the la and lo coordinates in the item's params, both parsed
				// as doubles. ActionResultHandler2 gets true here, where the other check-ins pass
				// false.
				GeoLocation geolocation = new GeoLocation();
				geolocation.setLatitude(Double.parseDouble(Lang.param(actionItem.params, "la")));
				geolocation.setLongitude(Double.parseDouble(Lang.param(actionItem.params, "lo")));
				if (Lang.param(actionItem.params, "lo").equals("true")) {
					geolocation.setExact(true);
				} else {
					geolocation.setExact(false);
				}
				PageNavigator.pendingRequestId = App.connection.api().checkIn(
						App.gameState.getId(), geolocation, "",
						new ActionResultHandler2(app, true));
				app.settingsString = Lang.replace(app.settingsString,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5014) {
				if (actionItem.screen != null) {
					String s = Lang.param(actionItem.screen.title,
							"peopleid");

					// 5014 from an item sends the same greeting as the event, using the item's
					// screen title.
					PageNavigator.pendingRequestId = App.connection.api().sendGreeting(app.elapsedTime,
							Long.parseLong(s), "hello",
							new ResultHandler4(app));
				}
			} else if (nextPage == 5065) {
				// 5065: searches places by the encoded text of searchplace, passing 15 and the
				// page and item to the handler. An empty field releases the button and alerts.
				String s = null;
				Widget il = App.currentScreen.panel.findChild("searchplace", actionItem.layer);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().searchPlaces(Util.encode(s), 15,
							new LocationLookupHandler(app, App.currentScreen, actionItem));
				} else {
					if (actionItem instanceof Button) {
						((Button) actionItem).setPressed(false);
					}
					App.showAlert(Lang.text("|:place_palcenamenull"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 5068) {
				// 5068: an empty or missing status field sends "", so the status can be cleared.
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("mystatus", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().updateStatus(app.elapsedTime, s,
							new LoginCallback(app, s, actionItem));
				} else {
					PageNavigator.pendingRequestId = App.connection.api().updateStatus(app.elapsedTime, "",
							new LoginCallback(app, "", actionItem));
				}
			} else if (nextPage == 5071) {
				// 5071: password change. The checks run in order: a password is typed, the
				// confirmation matches, it differs from the current password, and it has at least
				// 6 characters. Each refusal releases the button and alerts. Example: "abc" typed
				// twice, differing from the current password, is refused as too short.
				String s = null;
				String s1 = null;
				Widget il2 = App.currentScreen.panel.findChild("mypassword", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChild("mypasswordconfirm", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s1 = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					if (!s.equals(s1)) {
						if (actionItem instanceof Button)
							((Button) actionItem).setPressed(false);
						App.showAlert(Lang.text("|:reg_passwordnotsame"),
								Strings.get(52), 0);
					} else if (s.equals(app.password)) {
						if (actionItem instanceof Button)
							((Button) actionItem).setPressed(false);
						App.showAlert(Lang.text("|:set_password_nochange"),
								Strings.get(52), 0);
					} else if (!s.equals(Lang.orEmpty(app.password))) {
						if (s.length() < 6) {
							if (actionItem instanceof Button)
								((Button) actionItem).setPressed(false);
							App.showAlert(
									Lang.text("|:setting_passwordshort"),
									Strings.get(52), 0);
						} else {
							PageNavigator.pendingRequestId = App.connection.api().changePassword(
									app.elapsedTime, Util.encode(s),
									new PasswordSetCallback(app, s,
											actionItem));
						}
					}
				} else {
					if (actionItem instanceof Button)
						((Button) actionItem).setPressed(false);
					App.showAlert(Lang.text("|:set_password_null"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 5057) {
				String s = null;
				Widget il2 = App.currentScreen.panel.findChild("displayname", actionItem.layer);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					// First page of results, at offset 0.
					PageNavigator.pendingRequestId = App.connection.api().searchPeople(
							10,
							0,
							PrefKeys.BY_NAME,
							App.gameState.getArea().getCode(), Util.encode(s),
							SearchType.SEARCH_ALL, PrivacyLevels.PUBLIC, false, null,
							new SearchResultHandler3(app, App.currentScreen, 0));
				} else {
					// re-armed, as the other forms' buttons are when their input is refused
					if (actionItem instanceof Button)
						((Button) actionItem).setPressed(false);
					App.showAlert(Lang.text("|:reg_displaynamenull"),
							Strings.get(52), 0);
				}
			} else if (nextPage == 5015) {
				// 5015: moves focus to the comment field and its button and marks the screen
				// dismissed.
				Widget il2 = App.currentScreen.panel.findChild("commenttext", actionItem.layer);
				if (il2 != null && il2 instanceof InputField) {
					il2.setSelected(false);
					il2.setFocused(true);
				}
				il2 = App.currentScreen.panel.findChild("commentbutton", actionItem.layer);
				if (il2 != null && il2 instanceof Button) {
					il2.setSelected(false);
					il2.setFocused(true);
				}
				App.currentScreen.dismissed = true;
			} else if (nextPage == 5016) {
				// 5016, 5040 and 5028 comment on the target place, the right-button POI and the
				// person in the page's peopleid. An empty comment alerts and releases the button.
				Widget il2 = App.currentScreen.panel.findChild("commenttext", actionItem.layer);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().commentPlace(
							actionItem.screen.target.getSummary().getId(),
							Util.encode(s), new CommentResultHandler(app,
									actionItem));
				} else {
					App.showAlert(Lang.text("|:common_commentnull"), Strings
							.get(52), 0);
					if (actionItem != null
							&& actionItem instanceof Button) {
						((Button) actionItem).setPressed(false);
					}
				}
			} else if (nextPage == 5040) {
				Widget il2 = App.currentScreen.panel.findChild("commenttext", actionItem.layer);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().commentPoi(
							actionItem.screen.rightButton.getSummary().getId(),
							Util.encode(s),
							new CommentResponseCallback(app,
									actionItem));
				} else {
					App.showAlert(Lang.text("|:common_commentnull"), Strings
							.get(52), 0);
					if (actionItem != null
							&& actionItem instanceof Button) {
						((Button) actionItem).setPressed(false);
					}
				}
			} else if (nextPage == 5089) {
				if (actionItem != null && actionItem instanceof Button)
					((Button) actionItem).setPressed(false);
				app.navigator.open(0, "#pagetype=69#", true);
			} else if (nextPage == 5028) {
				Widget il2 = App.currentScreen.panel.findChild("commenttext", actionItem.layer);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					// The person id comes from the title of the comment field's own screen.
					String s1 = Lang.param(il2.screen.title, "peopleid");
					PageNavigator.pendingRequestId = App.connection.api().commentPerson(
							Long.parseLong(s1), Util.encode(s),
							new CommentResultHandler2(app, actionItem));
				} else {
					App.showAlert(Lang.text("|:common_commentnull"), Strings
							.get(52), 0);
					if (actionItem != null
							&& actionItem instanceof Button) {
						((Button) actionItem).setPressed(false);
					}
				}
			} else if (nextPage == 5017) {
				// 5017 and 5018 hand the item's extra string to PlatformUrlLauncher, through
				// browse or open.
				if (actionItem.getExtra() != null) {
					new PlatformUrlLauncher().browse(actionItem.getExtra());
					System.out.println(actionItem.getExtra());
				}
			} else if (nextPage == 5018) {
				if (actionItem.getExtra() != null) {
					new PlatformUrlLauncher().open(actionItem.getExtra());
				}
			} else if (nextPage == 5063) {
				// 5063: deletes the message in the title's messageid, sent as a one-element list.
				String s = Lang.param(App.currentScreen.title, "messageid");
				Vector vecIds = new Vector();
				vecIds.addElement(s);
				PageNavigator.pendingRequestId = App.connection.api().deleteMessages(app.elapsedTime, vecIds, new DeleteMessageHandler(app));
			} else if (nextPage == 5019 || nextPage == 5020
					|| nextPage == 5021 || nextPage == 5061
					|| nextPage == 5062) {
				app.navigator.open(0, actionItem.params, true);
			} else if (nextPage == 5038 || nextPage == 5039) {
				app.navigator.open(0, actionItem.params, true);
			} else if (nextPage == 5070) {
				// 5070: builds a search page string from the form. An index outside the listed
				// choices leaves its part null, which concatenation writes as "null". The item
				// must be a Button, since it is cast after the page opens. Example: keyword "cafe"
				// with every first choice gives "#pagetype=55#keyword=cafe#content=" + SCOPE_NONE
				// + "#sortby=" + sortDistance + "#createdby=" + all + "#".
				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = "";
				Widget il2 = App.currentScreen.panel.findChildByName("keyword");
				if (il2 != null && il2 instanceof InputField)
					s3 = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChildByName("content");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s = FilterConstants.SCOPE_NONE;
					} else if (a1 == 1) {
						s = FilterConstants.PLACES;
					} else if (a1 == 2) {
						s = FilterConstants.CHECKINS;
					}

				}

				il2 = App.currentScreen.panel.findChildByName("sortby");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s1 = SortOrder.sortDistance;
					} else if (a1 == 1) {
						s1 = SortOrder.LATEST;
					}
				}

				il2 = App.currentScreen.panel.findChildByName("createby");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s2 = Visibility.all;
					} else if (a1 == 1) {
						s2 = Visibility.FRIENDS;
					} else if (a1 == 2) {
						s2 = Visibility.SELF;
					}
				}

				// The string is also stored as the item's params.
				actionItem.params = "#pagetype=55#keyword=" + s3
						+ "#content=" + s + "#sortby="
						+ s1 + "#createdby=" + s2 + "#";

				app.navigator.open(0, actionItem.params, true);
				((Button) actionItem).setPressed(false);

			} else if (nextPage == 5094) {
				// 5094: the same for people search, opening page type 81; the keyword defaults to
				// "" when its field is missing.
				String s = "";
				String s1 = null;
				String s2 = null;
				Widget il2 = App.currentScreen.panel.findChildByName("keywordpeople");
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentScreen.panel.findChildByName("searchin");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					// in the order of the form's choices: display name, e-mail, login name, all
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s2 = SearchType.NAME;
					} else if (a1 == 1) {
						s2 = SearchType.EMAIL;
					} else if (a1 == 2) {
						s2 = SearchType.PHONE;
					} else if (a1 == 3) {
						s2 = SearchType.SEARCH_ALL;
					}
				}
				il2 = App.currentScreen.panel.findChildByName("sortbypeople");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s1 = PrefKeys.BY_DISTANCE;
					} else if (a1 == 1) {
						s1 = PrefKeys.BY_NAME;
					}
				}
				actionItem.params = "#pagetype=81#keywordpeople="
						+ s + "#searchin=" + s2 + "#sortbypeople="
						+ s1 + "#";
				app.navigator.open(0, actionItem.params, true);
				((Button) actionItem).setPressed(false);

			} else if (nextPage == 3009) {

				// 3009 from an item: the same profile comparison, with fields found in
				// actionItem.layer.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				Widget il2;
				String s;
				Widget il = App.currentScreen.panel.findChild("displayname", actionItem.layer);
				if (il != null && il instanceof InputField) {
					s = ((InputField) il).getText();
					if (!s.equals(Lang.orEmpty(app.currentRoute.getUser().getName()))) {
						app.navigator.changes.addElement(new Action(0,
								s));
					}
				}
				il2 = App.currentScreen.panel.findChild("description", actionItem.layer);
				if (il2 != null && il2 instanceof InputField) {
					String a1 = ((InputField) il2).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getDescription()))) {
						app.navigator.changes.addElement(new Action(13, a1));
					}
				}

				Widget il3 = App.currentScreen.panel.findChild("relationship", actionItem.layer);
				if (il3 != null && il3 instanceof InputField) {
					InputField fm2 = (InputField) il3;

					String s2 = app.currentRoute.getRelationship();
					if (s2 == null)
						s2 = "";

					switch (fm2.getSelectedIndex()) {
					case 0:
						if (!s2.equals(StatusConstants.SINGLE)) {
							app.navigator.changes.addElement(new Action(3,
									StatusConstants.SINGLE));
						}
						break;
					case 1:
						if (!s2.equals(StatusConstants.ATTACHED)) {
							app.navigator.changes.addElement(new Action(
									3,
									StatusConstants.ATTACHED));
						}
						break;
					default:
						break;
					}
				}

				Widget il4 = App.currentScreen.panel.findChild("gender", actionItem.layer);
				if (il4 != null && il4 instanceof InputField) {
					InputField fm2 = (InputField) il4;

					String s2 = app.currentRoute.getGender();
					if (s2 == null)
						s2 = "";

					switch (fm2.getSelectedIndex()) {
					case 0:
						if (!s2.equals(GenderConstants.MALE)) {
							app.navigator.changes.addElement(new Action(14, GenderConstants.MALE));
						}
						break;
					case 1:
						if (!s2.equals(GenderConstants.FEMALE)) {
							app.navigator.changes.addElement(new Action(14, GenderConstants.FEMALE));
						}
						break;
					default:
						break;
					}
				}

				Widget il5 = App.currentScreen.panel.findChild("age", actionItem.layer);
				if (il5 != null && il5 instanceof InputField) {
					InputField fm2 = (InputField) il5;

					String s2 = app.currentRoute.getBirthday();
					int age = TimeFormat.yearsFromPrefix(app.currentRoute.getBirthday());

					String s3 = fm2.getText();
					if (s3 == null || s3.equals("")) {
						s3 = "0";
					}

					if (age != Integer.parseInt(s3)) {
						int year = TimeFormat.yearsSince(Integer.parseInt(s3));

						if (s2 != null && !s2.equals("")) {
							app.navigator.changes.addElement(new Action(4,
									year
											+ s2.substring(s2.indexOf('-'), s2
													.length())));
						} else {
							app.navigator.changes.addElement(new Action(4,
									year + "-01-01"));
						}
					}
				}

				Widget il6 = App.currentScreen.panel.findChild("url", actionItem.layer);
				if (il6 != null && il6 instanceof InputField) {
					String a1 = ((InputField) il6).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getLink()))) {
						app.navigator.changes.addElement(new Action(6, a1));
					}
				}

				Widget il7 = App.currentScreen.panel.findChild("interest", actionItem.layer);
				if (il7 != null && il7 instanceof InputField) {
					String a1 = ((InputField) il7).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getInterests()))) {
						app.navigator.changes.addElement(new Action(7, a1));
					}
				}

				Widget il8 = App.currentScreen.panel.findChild("movie", actionItem.layer);
				if (il8 != null && il8 instanceof InputField) {
					String a1 = ((InputField) il8).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getMovies()))) {
						app.navigator.changes.addElement(new Action(8, a1));
					}
				}

				Widget il9 = App.currentScreen.panel.findChild("music", actionItem.layer);
				if (il9 != null && il9 instanceof InputField) {
					String a1 = ((InputField) il9).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getMusic()))) {
						app.navigator.changes.addElement(new Action(9, a1));
					}
				}

				Widget il10 = App.currentScreen.panel.findChild("book", actionItem.layer);
				if (il10 != null && il10 instanceof InputField) {
					String a1 = ((InputField) il10).getText();
					if (!a1.equals(Lang.orEmpty(app.currentRoute.getBooks()))) {
						app.navigator.changes.addElement(new Action(10, a1));
					}
				}

				if (app.navigator.changes.size() == 0) {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				} else {
					app.navigator.submitChanges();
				}
			} else if (nextPage == 1027) {
				// 1027, 3013, 3014, 1050, 1051, 3016, 5095, 3019 and 5096 repeat their event
				// branches for an item.
				app.navigator.open(0, "#pagetype=39#", true);
			} else if (nextPage == 3013) {
				inviteBySms(actionItem);
			} else if (nextPage == 3014) {
				inviteByEmail(actionItem);
			} else if (nextPage == 1050) {
				app.navigator.open(0, "#pagetype=77#", true);
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
			} else if (nextPage == 1051) {
				saveNetSetting();
			} else if (nextPage == 3016) {
				submitPhoneRegistration(actionItem);
			} else if (nextPage == 5095) {
				PageNavigator.pendingRequestId = App.connection.api().login(app.username, app.password,
						new LoginResultHandler(app, "#username=" + app.username
								+ "#password=" + app.password + "#", app.loginRequired));
			} else if (nextPage == 3019) {
				submitDisplayName(actionItem);
			} else if (nextPage == 5096) {
				app.navigator.open(201, "#pagetype=8#", false);
			} else if (actionItem instanceof FeedLoader) {
				loadFeed(actionItem);
			}
			// Cleared after any code, matched or not.
			actionItem = null;
		}
	}

	/**
	 * Starts what a page's FeedLoader row stands for; the row queues itself once when its page is
	 * shown, with "#type=...#" and the page's parameters in params. A list takes the same request
	 * as its paging commands (5003, 5005, 5044, 5048, 5050, 5074) from offset 0: first the ad,
	 * then ListRequestCallback sends the list request. A detail page (place, POI, ad) requests the
	 * item, and its second tab ("more") is built from the item the first tab stored on the page.
	 */
	private void loadFeed(Widget loader) {
		String type = TextUtils.findParam(loader.params, "type");
		// A loader without a type parameter does nothing.
		if (type == null) {
			return;
		}
		if (type.equals("latest")) {
			// The list types differ only in sort, start index, kind or sort key, privacy and
			// request type; loadList always asks for the first page.
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 500, ListKind.PLACES, PrivacyLevels.PUBLIC, 0);
		} else if (type.equals("nearby")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 600, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 0);
		} else if (type.equals("mine")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.ASCENDING, 700, ListKind.PLACES, PrivacyLevels.PRIVATE, 0);
		} else if (type.equals("friendplace")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.ASCENDING, 800, ListKind.PEOPLE, PrivacyLevels.FRIENDS, 0);
		} else if (type.equals("friends")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.ASCENDING, 500, PrefKeys.BY_DISTANCE, PrivacyLevels.FRIENDS, 1);
		} else if (type.equals("peoplenearby")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 600, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 1);
		} else if (type.equals("peoplenew")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 700, PrefKeys.BY_TIME, PrivacyLevels.PUBLIC, 1);
		} else if (type.equals("peopleactive")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.ASCENDING, 800, PrefKeys.BY_TIME, PrivacyLevels.FRIENDS, 1);
		} else if (type.equals("advancedpeople")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 600, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 11);
		} else if (type.equals("advanced")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 500, ListKind.PLACES, PrivacyLevels.PUBLIC, 8);
		} else if (type.equals("locations")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 500, ListKind.PLACES, PrivacyLevels.PUBLIC, 7);
		} else if (type.equals("messagefriend")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 600, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 5);
		} else if (type.equals("message")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.ASCENDING, 600, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 6);
		} else if (type.equals("search")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 500, ListKind.PLACES, PrivacyLevels.PUBLIC, 2);
		} else if (type.equals("searchpoiplace")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 500, ListKind.PLACES, PrivacyLevels.PUBLIC, 9);
		} else if (type.equals("searchpeople")) {
			PageNavigator.pendingRequestId = loadList(loader, ListSort.DESCENDING, 600, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 10);
		} else if (type.equals("friendslist")) {
			// friendslist sends the same request as the 5074/5075 paging, but from offset 0 with
			// step 0.
			PageNavigator.pendingRequestId = App.connection.api().searchPeople(10, 0, PrefKeys.BY_TIME,
					App.gameState.getArea().getCode(), "", SearchType.PHONE, PrivacyLevels.FRIENDS, false, null,
					new FriendListHandler2(app, loader, 100, 0, PageNavigator.shareType));
		} else if (type.equals("getplace")) {
			// Detail types parse the item id from the loader's params, so the id must be numeric.
			PageNavigator.pendingRequestId = App.connection.api().fetchPlace(
					Long.parseLong(TextUtils.findParam(loader.params, "placeid")), new PlaceCreatedCallback(app, loader));
		} else if (type.equals("getplacemore")) {
			// The "more" tabs of places and POIs are built from data already held, without a
			// request.
			app.navigator.addPlaceInfo(loader.screen, loader.row);
		} else if (type.equals("getpoi")) {
			PageNavigator.pendingRequestId = App.connection.api().fetchPoi(
					Long.parseLong(TextUtils.findParam(loader.params, "poiid")), new ResultHandler2(app, loader));
		} else if (type.equals("getpoimore")) {
			app.navigator.addPoiInfo(loader.screen, loader.row);
		} else if (type.equals("getpeople")) {
			// The handler also gets the page's sequence value.
			PageNavigator.pendingRequestId = App.connection.api().getUser(Long.parseLong(TextUtils.findParam(loader.params, "peopleid")),
					new PersonDetailHandler(app, loader, loader.screen.sequence));
		} else if (type.equals("getpeoplemore")) {
			// the counts of the person's friends, places and comments follow one another
			PageNavigator.pendingRequestId = App.connection.api().getFriendCount(Long.parseLong(TextUtils.findParam(loader.params, "peopleid")),
					new ShowResultCallback(app, loader));
		} else if (type.equals("getadv")) {
			// An ad takes its numeric advid and its advsid string from the loader's params.
			PageNavigator.pendingRequestId = App.connection.api().adRequest(
					Long.parseLong(TextUtils.findParam(loader.params, "advid")), TextUtils.findParam(loader.params, "advsid"),
					new InvitationRequestHandler(app, loader));
		}
	}

	/** The ad request a list starts with; its callback then sends the list request itself. */
	private int loadList(Widget loader, String sort, int startIndex, String query, String tag, int requestType) {
		// Offset 0 and step 0, where the paging branches pass ±1 and the moved offset; the page
		// size is 10 here as well.
		return App.connection.api().listCheckins(1, sort, ListScope.ALL, App.gameState.getArea().getCode(), ListFilter.NONE,
				null, new CheckinListHandler(app, loader, startIndex, 0, 10, 0, query, tag, requestType));
	}

	private void showOnMap() {
		// The page is pushed onto the navigator before it is closed, so it is still held when the
		// home view replaces it.
		app.navigator.pushPage(App.currentScreen);
		App.currentScreen.close();
		app.showHome();
		// the map's "back" menu (Back = 1100) returns to the pushed page, as a person shown on
		// the map does (ConfirmResultHandler)
		App.showMapMenuBack();
		App.refreshMap();
	}

	public final boolean reportLocationChange() {
		// Sends a check-in only when location and GPS are both on and lastFix holds a valid,
		// nonzero position that differs from App's stored one in latitude or longitude. The
		// request id is not kept in pendingRequestId. Example: a lastFix at latitude 0.0 is
		// ignored, as is one equal to the stored position.
		if (app.locationEnabled() && App.hasGps() && App.lastFix != null
				&& App.lastFix.isValid()
				&& App.lastFix.getLatitude() != 0.0D
				&& App.lastFix.getLongitude() != 0.0D
				&& (App.getLatitude() != App.lastFix.getLatitude()
						|| App.getLongitude() != App.lastFix.getLongitude())) {

			GeoLocation geolocation = new GeoLocation();
			geolocation.setLatitude(App.lastFix.getLatitude());
			geolocation.setLongitude(App.lastFix.getLongitude());
			geolocation.setExact(false);
			App.connection.api().checkIn(app.elapsedTime, geolocation, "",
					new LocationSaveHandler(app));
			return true;
		}
		return false;
	}

	/**
	 * The names LoginResultHandler (after a login) and MapView (the recentre key) give
	 * reportLocationChange: true when a moved position was sent, whose LocationSaveHandler then
	 * recentres the map.
	 */
	public final boolean isEnabled() {
		return reportLocationChange();
	}

	/**
	 * Same as isEnabled: reports and sends a changed position.
	 */
	public final boolean isIdle() {
		return reportLocationChange();
	}

	/**
	 * Reads the login fields of map-view page 201 and copies each non-empty value into the canvas.
	 * A missing or empty value shows reg_usepasnull, releases a queued button and stops. The
	 * request uses the values just read.
	 */
	private void loginFromForm() {

		String s = null;
		Widget il = App.mapView.findItem("username", 201);
		if (il != null && il instanceof InputField) {
			s = ((InputField) il).getText();
			if (s != null && s.length() != 0) {
				app.username = s;
			}
		}
		String s1 = null;
		Widget il2 = App.mapView.findItem("password", 201);
		if (il2 != null && il2 instanceof InputField) {
			s1 = ((InputField) il2).getText();
			if (s1 != null && s1.length() != 0) {
				app.password = s1;
			}
		}
		if (s == null || s.length() == 0 || s1 == null || s1.length() == 0) {
			App.showAlert(Lang.text("|:reg_usepasnull"), Strings.get(52), 0);
			if (actionItem != null && actionItem instanceof Button) {
				((Button) actionItem).setPressed(false);
			}
			return;
		}
		PageNavigator.pendingRequestId = App.connection.api().login(s, s1,
				new LoginResultHandler(app, "#username=" + s + "#password="
						+ s1 + "#", app.loginRequired));
	}

	/**
	 * Takes the stored account from the connection's storage into the canvas, then logs in with
	 * it, as 5095 does.
	 */
	private void loginWithSavedAccount() {
		app.username = App.connection.getStorage().loadUsername();
		app.password = App.connection.getStorage().loadPassword();
		PageNavigator.pendingRequestId = App.connection.api().login(app.username, app.password,
				new LoginResultHandler(app, "#username=" + app.username
						+ "#password=" + app.password + "#", app.loginRequired));
	}

	/**
	 * Reads the rate choice from the item's layer. Indices 0..4 become ratings 1..5; with no
	 * toggle or any other index the rating stays -1 and the user is asked to choose. Example:
	 * index 2 sends 3.
	 */
	private void submitPlaceRating(Widget il) {

		int op = -1;

		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("choicerate", il.layer);

		if (il2 instanceof ToggleItem) {

			ToggleItem toggle = (ToggleItem) il2;

			int a1 = toggle.getSelectedIndex();

			// rating is the selected index plus one
			switch (a1) {
			case 0:
				op = 1;
				break;
			case 1:
				op = 2;
				break;
			case 2:
				op = 3;
				break;
			case 3:
				op = 4;
				break;
			case 4:
				op = 5;
				break;
			default:
				break;
			}
		}

		if (op >= 0) {
			String placeId = Lang.param(App.currentScreen.title, "placeid");
			PageNavigator.pendingRequestId = App.connection.api().ratePlace(Long.parseLong(placeId), op,

			new ActionResultHandler(app));

		} else {
			App.showAlert(Lang.text("|:common_chosekey"), Strings.get(52), 0);
		}
	}

	/**
	 * Collects the user id of each checked row, pairing state i with item i of the current screen.
	 * Each message body is the server display URL, the view path for shareType,
	 * PageNavigator.lastSyncTime, a space and the share text; the subject is Command.shareSubject.
	 */
	private void shareToFriend(Widget il) {

		Vector vector = new Vector();

		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("choicefriends", il.layer);

		if (il2 instanceof ToggleItem) {

			ToggleItem toggle = (ToggleItem) il2;

			int ai[] = toggle.getStates();
			for (int i1 = 0; i1 < ai.length; i1++) {
				if (ai[i1] == 1) {
					vector.addElement(String.valueOf(((Route) App.currentScreen.items
							.elementAt(i1)).getUser().getId()));
				}
			}
		}
		// The message is addressed to the first collected id. With no checked row,
		// message_messagenull is shown; a shareType outside 0..2 sends nothing.
		if (vector.size() > 0) {

			switch (PageNavigator.shareType) {
			case 0:
				SearchRecord fs = new SearchRecord();
				TextHolder bq = new TextHolder();
				bq.setText(Util.encode(App.displayServerUrl + UrlConfig.peopleViewPath
						+ PageNavigator.lastSyncTime + " "
						+ Command.shareText));
				bq.setContentType("text/plain");
				bq.setEncoding(Encoding.TEXT);

				fs.setBody(bq);
				fs.setSubject(Util.encode(Command.shareSubject));

				fs.setSenderId(app.elapsedTime);
				fs.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				PageNavigator.pendingRequestId = App.connection.api().sendMessage(fs,

				new MathOps(app, 2));
				break;
			case 1:
				SearchRecord fs2 = new SearchRecord();
				TextHolder bq2 = new TextHolder();
				bq2.setText(Util.encode(App.displayServerUrl + UrlConfig.placeViewPath
						+ PageNavigator.lastSyncTime + " "
						+ Command.shareText));
				bq2.setContentType("text/plain");
				bq2.setEncoding(Encoding.TEXT);

				fs2.setBody(bq2);
				fs2.setSubject(Util.encode(Command.shareSubject));

				fs2.setSenderId(app.elapsedTime);
				fs2.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				PageNavigator.pendingRequestId = App.connection.api().sendMessage(fs2,

				new MathOps(app, 2));

				break;
			case 2:
				SearchRecord fss = new SearchRecord();
				TextHolder bqq = new TextHolder();
				bqq.setText(Util.encode(App.displayServerUrl + UrlConfig.poiViewPath
						+ PageNavigator.lastSyncTime + " "
						+ Command.shareText));
				bqq.setContentType("text/plain");
				bqq.setEncoding(Encoding.TEXT);

				fss.setBody(bqq);
				fss.setSubject(Util.encode(Command.shareSubject));

				fss.setSenderId(app.elapsedTime);
				fss.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				PageNavigator.pendingRequestId = App.connection.api().sendMessage(fss,

				new MathOps(app, 2));

				break;
			default:
				break;
			}
		} else {
			App.showAlert(Lang.text("|:message_messagenull"), Strings
					.get(52), 0);
		}
	}

	/**
	 * Sends one request per changed field of the target place, each with its own PlaceSaveListener
	 * code: 1 name, 5 description, 6 tags, 2 address, 3 url, 4 photos. pendingRequestId keeps only
	 * the last id. An empty stored description, tag list, address or url counts as changed only
	 * when the field has text.
	 */
	private void saveEditedPlace() {

		boolean flag1 = false;
		if (App.currentScreen != null && App.currentScreen.target != null) {
			Widget il = App.currentScreen.panel.findChildByName("Name");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentScreen.target.getSummary() != null
						&& App.currentScreen.target.getSummary().getName() != null) {
					if (!s.equals(Lang.orEmpty(App.currentScreen.target.getSummary().getName()))) {
						PageNavigator.pendingRequestId = App.connection.api().renamePlace(app.elapsedTime, App.currentScreen.target.getSummary().getId(),
								s, new PlaceSaveListener(app, 1));
						flag1 = true;
					}
				} else {
					PageNavigator.pendingRequestId = App.connection.api().renamePlace(app.elapsedTime, App.currentScreen.target.getSummary().getId(),
							s, new PlaceSaveListener(app, 1));
					flag1 = true;
				}
			}
			il = App.currentScreen.panel.findChildByName("Description");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentScreen.target.getLabel() != null) {
					if (!s.equals(Lang.orEmpty(App.currentScreen.target.getLabel()))) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceDescription(app.elapsedTime, App.currentScreen.target.getSummary().getId(),
								s, new PlaceSaveListener(app, 5));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceDescription(app.elapsedTime, App.currentScreen.target.getSummary().getId(),
								s, new PlaceSaveListener(app, 5));
						flag1 = true;
					}
				}
			}
			il = App.currentScreen.panel.findChildByName("Tags");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentScreen.target.getTags() != null
						&& App.currentScreen.target.getTags().size() > 0) {
					// Tags are compared as space-separated words, in order. Example: stored [a, b]
					// against "b a" differs and is sent; "a b" matches and is skipped.
					Vector vector = Util.split(s, " ");
					Vector vector1 = App.currentScreen.target.getTags();
					boolean flag2 = true;
					int j = vector.size();

					if (j == vector1.size()) {
						for (int k = 0; k < j; k++) {
							if (!vector.elementAt(k).equals(
									vector1.elementAt(k))) {
								flag2 = false;
								break;
							}
						}

					} else {
						flag2 = false;
					}
					if (!flag2) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceTags(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), vector,
								new PlaceSaveListener(app, 6));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						Vector vector = Util.split(s, " ");
						PageNavigator.pendingRequestId = App.connection.api().setPlaceTags(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), vector,
								new PlaceSaveListener(app, 6));
						flag1 = true;
					}
				}
			}
			il = App.currentScreen.panel.findChildByName("Address");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentScreen.target.getAddress() != null) {
					if (!s.equals(Lang.orEmpty(App.currentScreen.target.getAddress()))) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceAddress(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), s, new PlaceSaveListener(
										app, 2));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceAddress(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), s, new PlaceSaveListener(
										app, 2));
						flag1 = true;
					}
				}
			}
			il = App.currentScreen.panel.findChildByName("Url");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentScreen.target.getUrl() != null) {
					if (!s.equals(Lang.orEmpty(App.currentScreen.target.getUrl()))) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceUrl(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), s, new PlaceSaveListener(
										app, 3));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						PageNavigator.pendingRequestId = App.connection.api().setPlaceUrl(app.elapsedTime,
								App.currentScreen.target.getSummary().getId(), s, new PlaceSaveListener(
										app, 3));
						flag1 = true;
					}

				}
			}
			// Pending photo uploads are sent along with the other edits.
			if (App.pendingUploads != null && App.pendingUploads.size() > 0) {
				PageNavigator.pendingRequestId = App.connection.api().uploadPlacePhotos(
						App.currentScreen.target.getSummary().getId(), App.pendingUploads,
						new PlaceSaveListener(app, 4));
				flag1 = true;
			}
		}
		// Goes back afterwards; when nothing was sent, the page is reopened from the current
		// screen's title.
		if (App.currentScreen != null) {
			app.saveState();
			if (!app.navigator.goBack()) {
				App.currentScreen.close();
			}
		} else if (App.mapView != null) {
			app.navigator.goBack();
		}
		if (!flag1) {
			app.navigator.open(0, App.currentScreen.title, false);
		}
	}

	/**
	 * Deletes the photos whose ids are selected in editmyplacedelpic, skipping zero ids. With no
	 * id array nothing happens at all; with only zeros, file_chosepic is shown.
	 */
	private void deleteSelectedPhotos() {

		Vector vector = new Vector();
		Popup page = App.currentScreen;

		Widget il = page.panel.findChild("editmyplacedelpic", App.currentScreen.displayTime);
		if (il instanceof ToggleItem) {
			ToggleItem toggle = (ToggleItem) il;
			long al[] = toggle.getSelectedIds();
			if (al != null && al.length > 0) {
				for (int i1 = 0; i1 < al.length; i1++) {
					if (al[i1] != 0) {
						vector.addElement(new StringBuffer().append("").append(al[i1])
								.toString());
					}
				}

				if (vector.size() > 0) {
					PageNavigator.pendingRequestId = App.connection.api().deletePhotos(app.elapsedTime, vector,
							new DeletePlaceCallback2(app));
					if (App.currentScreen != null
							&& App.currentScreen.target != null) {
						// The target's photo list is rebuilt locally without the deleted ids,
						// before the reply arrives, and the page then goes back.
						Vector vector1 = App.currentScreen.target.getPhotos();
						int k = vector1.size();
						Vector vector2 = new Vector(k);
						if (vector1 != null && k > 0) {
							// keep only the photos that were not deleted
							for (int l = 0; l < k; l++) {
								boolean flag1 = true;
								Photo bm = (Photo) vector1
										.elementAt(l);
								long l1 = bm.getId();
								for (int i2 = 0; i2 < al.length; i2++) {
									if (l1 == al[i2]) {
										flag1 = false;
										break;
									}
								}

								if (flag1) {
									vector2.addElement(bm);
								}
							}

							App.currentScreen.target.clearPhotos();
							for (int i = 0; i < vector2.size(); i++) {
								App.currentScreen.target.addPhoto(vector2.elementAt(i));
							}

						}
					}
					if (App.currentScreen != null) {
						app.saveState();
						if (!app.navigator.goBack()) {
							App.currentScreen.close();
						}
					} else if (App.mapView != null) {
						app.navigator.goBack();
					}
				} else {
					App.showAlert(Lang.text("|:file_chosepic"), Strings
							.get(52), 0);
				}
			}
		}
	}

	/**
	 * Asks for the target place's deletion, then closes the page and its history without waiting
	 * for the reply; the target must exist.
	 */
	private void deleteCurrentPlace() {

		PageNavigator.pendingRequestId = App.connection.api().deletePlace(app.elapsedTime,
				App.currentScreen.target.getSummary().getId(),
				new DeletePlaceCallback(app));
		if (App.currentScreen != null) {
			app.navigator.clear();
			App.currentScreen.close();
		}
	}

	/**
	 * The focused entry must be a labelled item. Example: "music/" is refused as a directory,
	 * while "song.mp3" goes to the browser's select with the given flag.
	 */
	private void uploadSelectedFile(String s) {

		LabelledTextItem item = (LabelledTextItem) App.currentScreen.getCurrentWidget();
		String s1 = item.getTitle();
		// directories and the "up" entry cannot be uploaded
		if (s1.substring(s1.length() - 1).equals("/")
				|| s1.equals(Lang.text("|:file_up"))) {
			App.showAlert(Lang.text("|:file_chosefile"), Strings
					.get(52), 0);
			return;
		} else {

			App.fileBrowser.select(s1, s);
			return;
		}
	}

	/**
	 * Leaves the browser according to its mode: 100 shows the map layer again, 101 clears the
	 * history and opens page type 6, 102 drops one page and opens page type 69. Other modes do
	 * nothing.
	 */
	private void returnFromFileBrowser() {

		switch (App.fileBrowser.getMode()) {
		case 100:

			MapLayer.show();
			return;
		case 101:

			if (App.currentScreen != null) {
				app.saveState();
				app.navigator.clear();
				App.currentScreen.close();
			}

			app.navigator.open(0, "#pagetype=6#", false);
			return;
		case 102:

			if (App.currentScreen != null) {
				app.saveState();
				app.navigator.popPages(1);
				App.currentScreen.close();
			}
			app.navigator.open(0, "#pagetype=69#", true);
			break;
		default:
			break;
		}

	}

	/**
	 * Takes the part of the title's filename after the last '/', turning the localized up entry
	 * into "..". Example: "root/photos" enters "photos".
	 */
	private void openFileEntry() {
		String s = Lang.param(App.currentScreen.title, "filename");
		String s1 = s.substring(s.lastIndexOf('/') + 1);
		if (s1.equals(Lang.text("|:file_up"))) {
			s1 = "..";
		}
		App.fileBrowser.changeDirectory(s1);

	}

	private void submitPoiRating(Widget il) {
		// Starts at -1 as for places: without a selection the user is asked to choose.
		int i1 = -1;
		Popup page = App.currentScreen;
		Widget il2 = page.panel.findChild("choicerate", il.layer);
		if (il2 instanceof ToggleItem) {
			ToggleItem toggle = (ToggleItem) il2;
			int a1 = toggle.getSelectedIndex();
			switch (a1) {
			case 0:
				i1 = 1;
				break;
			case 1:
				i1 = 2;
				break;
			case 2:
				i1 = 3;
				break;
			case 3:
				i1 = 4;
				break;
			case 4:
				i1 = 5;
				break;
			default:
				break;
			}
		}
		// A rating is sent only for indices 0..4, as ratings 1..5.
		if (i1 >= 0) {
			String poiid = Lang.param(App.currentScreen.title, "poiid");
			PageNavigator.pendingRequestId = App.connection.api().ratePoi(Long.parseLong(poiid), i1,
					new ActionResultHandler(app));

		} else {
			App.showAlert(Lang.text("|:common_chosekey"), Strings.get(52), 0);
		}
	}

	/**
	 * Only a screen with a left button has a check-in to load; otherwise no request is made.
	 */
	private void requestItemDetail(Widget il) {

		RequestDispatcher api;
		if (il.screen.leftButton != null) {
			api = App.connection.api();
			PageNavigator.pendingRequestId = api
					.loadCheckin(il.screen.leftButton.getSummary().getId(),
							new ConfirmResultHandler(app, il));
		}

	}

	/**
	 * Like 1037, but the browser opens in mode 102 with true as its last argument.
	 */
	private void browseImages() {
		if (App.hasFileAccess()) {
			app.saveState();
			if (!app.navigator.goBack()) {
				App.currentScreen.close();
			}

			App.fileBrowser = null;
			App.fileBrowser = RequestGate.create(
					app, 102, App.currentScreen, true);
			App.fileBrowser.open();
		}
	}

	/**
	 * Splits the phone field on ';' after appending one, so the last number is terminated too;
	 * each part must parse as a long. Parsing stops at the first bad part, but numbers already
	 * taken are still used: "123;4x" yields "123". The handler receives the full list and index 0,
	 * and the first number is sent here.
	 */
	private void inviteBySms(Widget il) {

		String s = null;

		Popup page = App.currentScreen;
		Widget il2;
		il2 = page.panel.findChild("phone", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			String s1 = field.getText();
			s = new StringBuffer().append(s1).append(";").toString();
		}

		// split the ';' separated list of numbers
		Vector vector = new Vector();
		int start = -1;
		int c = 0;
		boolean flag1 = false;
		for (int i1 = 0; i1 < s.length(); i1++) {
			c = s.charAt(i1);
			if (c == ';') {
				try {
					Long.parseLong(s.substring(start + 1, i1));
				} catch (Exception e) {
					flag1 = true;
					break;
				}
				vector.addElement(s.substring(start + 1, i1));
				start = i1;
			}
		}

		if (s != null && vector.size() > 0) {

			PageNavigator.pendingRequestId = App.connection.api().sendSmsInvite(vector.elementAt(0).toString(),
					Lang.text("|:misc_smscontent"),
					new SmsInviteHandler(app, il, vector, 0));
		} else {
			// An empty field gives ";", whose empty part fails while the string's length is 1, so
			// reg_phonenull is shown. Any other failure with no number taken shows misc_notphone.
			if (flag1 && s.length() == 1) {
				App.showAlert(Lang.text("|:reg_phonenull"), Strings.get(52),
						0);
			} else {
				App.showAlert(Lang.text("|:misc_notphone"), Strings.get(52),
						0);
			}
		}
	}

	/**
	 * Splits the e-mail field on ';' the same way, but any invalid address refuses the whole list
	 * with misc_notemail, and nothing is sent.
	 */
	private void inviteByEmail(Widget il) {

		String s = null;

		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("email", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			String s1 = field.getText();
			s = new StringBuffer().append(s1).append(";").toString();
		}

		// split the ';' separated list of addresses
		Vector vector = new Vector();
		int start = -1;
		int c = 0;
		boolean flag1 = false;
		for (int i1 = 0; i1 < s.length(); i1++) {
			c = s.charAt(i1);
			if (c == ';') {

				if (!Lang.isEmail(s.substring(start + 1, i1))) {
					flag1 = true;
					break;
				}
				vector.addElement(s.substring(start + 1, i1));
				start = i1;
			}
		}

		if (flag1) {
			App.showAlert(Lang.text("|:misc_notemail"), Strings.get(52),
					0);
		} else {
			if (s != null && vector.size() > 0) {
				PageNavigator.pendingRequestId = App.connection.api().sendEmailInvites(vector,
						new InviteEmailCallback(app));
			} else {
				App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
						0);
			}
		}
	}

	/**
	 * Flips App.networkOnly when the netset choice disagrees with it, index 0 standing for true,
	 * and stores the new value in the preferences. The page is always closed with its history.
	 */
	private void saveNetSetting() {
		Popup page = App.currentScreen;
		Widget il;
		InputField field;
		int i1;
		il = page.panel.findChildByName("netset");
		if (il != null && il instanceof InputField) {
			field = (InputField) il;
			i1 = field.getSelectedIndex();
			if ((i1 != 0 || !App.networkOnly) && (i1 != 1 || App.networkOnly)) {
				App.networkOnly = !App.networkOnly;
				App.connection.preferences().setNetworkEnabled(App.networkOnly);

			}
		}

		app.navigator.clear();
		App.currentScreen.close();
		return;
	}

	/**
	 * Sends the place named earlier (navigator.placeName) with this form's description, tags and
	 * community and the pending panel's photo. The community index is remembered in the navigator,
	 * and its id is read from the list, which must then exist. Without a place name nothing is
	 * sent; without a community field the id stays null.
	 */
	private void createPlaceWithPhoto(Widget il) {
		String communityId = null;
		String content = null;
		String tags = null;

		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("description", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			content = field.getText();
		}
		page = App.currentScreen;
		il2 = page.panel.findChild("tag", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			tags = field.getText();
		}
		page = App.currentScreen;
		il2 = page.panel.findChild("community", il.layer);

		int i = 0;
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			i = field.getSelectedIndex();
			app.navigator.communityIndex = i;
			communityId = ((NamedItem) app.navigator.communities.elementAt(i))
					.getId();
		}
		byte[] img = null;
		if (app.pendingPanel != null) {
			img = app.pendingPanel.getImage();
		}
		if (app.navigator.placeName != null) {
			PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
					app.navigator.placeName, Util.encode(content),
					Util.encode(tags), img, false, "", communityId,
					new PlaceCreateHandler(app));
		}

	}

	/**
	 * Same as createPlaceWithPhoto, except that the content is navigator.fileName read through a
	 * new mode-101 browser, with its lowercased extension as the type. An empty file sends
	 * nothing.
	 */
	private void createPlaceWithAttachment(Widget il) {

		String s = null;
		String s1 = null;
		String s2 = null;
		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("descriptionattach",
				il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s = field.getText();
		}
		page = App.currentScreen;
		il2 = page.panel.findChild("tagattach", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s1 = field.getText();
		}
		page = App.currentScreen;
		il2 = page.panel.findChild("community", il.layer);

		int i = 0;
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			i = field.getSelectedIndex();
			app.navigator.communityIndex = i;
			s2 = ((NamedItem) app.navigator.communities.elementAt(i))
					.getId();
		}

		if (app.navigator.placeName != null) {
			App.fileBrowser = null;
			byte abyte0[] = null;
			App.fileBrowser = RequestGate.create(
					app, 101, App.currentScreen, false);
			if ((abyte0 = App.fileBrowser.readFile(app.navigator.fileName)).length != 0) {
				PageNavigator.pendingRequestId = App.connection.api().createPlace(app.elapsedTime,
						app.navigator.placeName, Util.encode(s),
						Util.encode(s1), abyte0, true,
						app.navigator.fileName.substring(app.navigator.fileName.lastIndexOf('.') + 1)
								.toLowerCase(), s2,
						new PlaceCreateHandler(app));
			}
		}
	}

	/**
	 * Reads the display name and the verification code from the page shown at displayTime. The
	 * name is checked first, so a missing name alerts without reading the code.
	 */
	private void submitVerificationCode() {
		String s = null;
		String s1 = null;

		Popup page = App.currentScreen;

		Widget il = page.panel.findChild("displayname", App.currentScreen.displayTime);

		if (il != null && il instanceof InputField) {
			InputField field = (InputField) il;

			s = field.getText();

		}
		if (s == null || s.length() <= 0) {
			App.showAlert(Lang.text("|:reg_displaynamenull"), Strings.get(52),
					0);
			return;
		}
		page = App.currentScreen;

		il = page.panel.findChild("vcode", App.currentScreen.displayTime);

		if (il != null && il instanceof InputField) {
			InputField field = (InputField) il;

			s1 = field.getText();

		}

		if (s1 != null && s1.length() > 0) {
			PageNavigator.pendingRequestId = App.connection.api().verifyCode(s, s1, new RegistrationWhitelistCallback(app));
			return;
		} else {
			App.showAlert(Lang.text("|:reg_vcodenull"), Strings.get(52),
					0);
			return;
		}
	}

	/**
	 * Phone, display name and code are checked in that order, and each refusal shows its own
	 * alert. A phone that is not a number fails Long.parseLong and lands in the catch with
	 * reg_phonenull. The request takes the phone text as typed and the encoded name.
	 */
	private void submitPhoneRegistration(Widget il) {
		String phone = null;
		String s1 = null;
		String vcode = null;
		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("phone", il.layer);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			phone = field.getText();
		}
		if (phone != null && phone.length() > 0) {
			page = App.currentScreen;

			il2 = page.panel.findChild("displayname", il.layer);

			if (il2 != null && il2 instanceof InputField) {
				InputField field = (InputField) il2;

				s1 = field.getText();

			}

			if (s1 != null && s1.length() > 0) {
				page = App.currentScreen;

				il2 = page.panel.findChild("vcode", il.layer);

				if (il2 != null && il2 instanceof InputField) {
					InputField field = (InputField) il2;

					vcode = field.getText();
				}

				if (vcode != null && vcode.length() > 0) {

					PhoneNumber number = new PhoneNumber();
					number.setCountry(CountryCodes.DEFAULT);
					try {
						number.setNumber(Long.parseLong(phone));
						PageNavigator.pendingRequestId = App.connection.api().registerByPhone(
								phone,
								Util.encode(s1),
								vcode,

								new SmsAuthCallback(app, 0, ""));
					} catch (Exception e) {
						App.showAlert(Lang.text("|:reg_phonenull"),
								Strings.get(52), 0);
					}
				} else {
					App.showAlert(Lang.text("|:reg_vcodenull"), Strings
							.get(52), 0);
				}
			} else {
				App.showAlert(Lang.text("|:reg_displaynamenull"), Strings
						.get(52), 0);
			}
		} else {
			App.showAlert(Lang.text("|:reg_phonenull"), Strings.get(52),
					0);
		}
	}

	/**
	 * Logged in with device info: resumes the session. Not logged in: page type 26. Logged in with
	 * empty device info: page type 20.
	 */
	private void showStartPage() {

		if (App.isLoggedIn() && !App.deviceInfo.equals("")) {
			App.connection.api().resumeSession(new PasswordByImeiCallback(app));
			return;
		} else if (!App.isLoggedIn()) {
			app.navigator.open(0, "#pagetype=26#", true);
			return;
		}
		app.navigator.open(0, "#pagetype=20#", true);
		return;
	}

	/**
	 * Keeps the typed name in app.sessionKey before asking the server to check it; an empty or
	 * missing name alerts instead.
	 */
	private void submitDisplayName(Widget il) {

		String s = null;

		Popup page = App.currentScreen;

		Widget il2 = page.panel.findChild("displayname", il.layer);

		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s = field.getText();
		}

		if (s != null && s.length() > 0) {
			app.sessionKey = s;

			PageNavigator.pendingRequestId = App.connection.api().checkDisplayName(s, new ResultHandler3(app));
			return;
		}
		App.showAlert(Lang.text("|:reg_displaynamenull"),
				Strings.get(52), 0);

	}

}
