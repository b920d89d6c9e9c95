package unnamed;

import com.zalrano.midlet.Main;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Dispatches queued UI events in two passes: first the pending key event, then the pending action
 * item. Both queues are static and shared, so any code path may enqueue work that the next
 * handleEvent call consumes.
 */
public final class EventDispatcher {

	// event queued by the key handler
	private static KeyEvent pendingMessage = null;
	// item whose action is still to be run
	private static Item actionItem = null;
	/**
	 * Unlike actionItem, this is never cleared here, so it keeps the most recently queued item
	 * after dispatch has finished.
	 */
	private static Item lastItem = null;

	private App app;

	public static Item getLastItem() {
		return lastItem;
	}

	public EventDispatcher(App app) {
		this.app = app;
	}

	public static void setPendingMessage(KeyEvent event) {
		pendingMessage = event;
	}

	/**
	 * Sets both the dispatch slot and the last-item record. The 3003 branch relies on this to hand
	 * the focused item to the second pass.
	 */
	public static void setActionItem(Item item) {
		actionItem = item;
		lastItem = item;
	}

	/**
	 * Runs one dispatch cycle. If a pending event exists, it is handled and cleared, and the
	 * action item is then dispatched only if that event was type 3003. Otherwise the action item
	 * alone is handled and cleared. Event type 0 with code 0 drops both without running anything.
	 */
	public final void handleEvent() {

		// the queued item is only dispatched when no event was pending,
		// or when the pending event selected the focused item
		boolean flag = true;

		// While an event is pending, flag stays false unless a branch sets it back, so most events
		// suppress the queued action item for this cycle.
		if (pendingMessage != null) {

			int pendingMessageType = pendingMessage.getType();
			int pendingMessageId = pendingMessage.getCode();
			flag = false;

			// an empty event clears both queues
			if (pendingMessageType == 0 && pendingMessageId == 0) {
				pendingMessage = null;
				actionItem = null;
				return;
			}

			// The event type picks the branch, and the code is read only by the empty-event check
			// and by the 1011/1100/3004/3020 branch.
			if (pendingMessageType == 5012) {
				requestItemDetail(pendingMessage);

			} else if (pendingMessageType == 5014) {

				if (pendingMessage.getInfo() != null) {
					// Long.parseLong throws NumberFormatException if the "peopleid" parameter is
					// absent or not numeric.
					String s = Lang.param(pendingMessage.getInfo().url, "peopleid");
					Command.pending = App.services.api().sendGreeting(app.elapsedTime, Long.parseLong(s), "hello", new ResultHandler4(app));
				}
			} else if (pendingMessageType == 5061
					|| pendingMessageType == 5062) {
				app.navigator.open(0, pendingMessage.link, true);

			} else if (pendingMessageType == 1007) {
				app.camera.stop();

			} else if (pendingMessageType == 1045) {
				app.camera.capture();

			} else if (pendingMessageType == 1033) {
				App.services.preferences().setQuickLogin(true);
				App.currentPage.refresh();
				app.activeDialog = null;

			} else if (pendingMessageType == 1027) {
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
				showStartPage();

			} else if (pendingMessageType == 5013) {
				if (pendingMessage.getInfo().place != null) {
					App.mapView.showPlace(pendingMessage.getInfo().place);
					showOnMap();
				}
			} else if (pendingMessageType == 3003) {
				// Hands the focused item to the second pass by queuing it as the action item and
				// re-enabling flag. With no current page, flag stays false and nothing further
				// runs.
				if (App.currentPage != null) {
					setActionItem(App.currentPage.getFocusedItem());
					// For a text field the key state is cleared so the select key is not also
					// taken as typed input.
					if (actionItem instanceof InputField) {
						KeyState.clear();
					}
					flag = true;
				}
			} else if (pendingMessageType == 3005) {
				submitVerificationCode();

			} else if (pendingMessageType == 5095) {
				Command.pending = App.services.api().login(app.userName, app.password,
						new LoginResultHandler(app, "#username=" + app.userName
								+ "#password=" + app.password + "#", app.rememberLogin));

			} else if (pendingMessageType == 5096) {
				app.navigator.open(201, "#pagetype=8#", false);
			} else if (pendingMessageType == 3016) {
				submitPhoneRegistration(pendingMessage);
			} else if (pendingMessageType == 3006) {

				// Registration form fields: s is email, s3 is display name, s1 is password and s2
				// is the confirmation. Each is checked in that order, and the first empty one
				// produces its own alert.
				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = null;

				Item il2;
				Item il = App.currentPage.getItems().find("email", pendingMessage.formId);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					il2 = App.currentPage.getItems().find("displayname", pendingMessage.formId);
					if (il2 != null && il2 instanceof InputField)
						s3 = ((InputField) il2).getText();
					if (s3 != null && s3.length() > 0) {
						Item il3 = App.currentPage.getItems().find("password", pendingMessage.formId);
						if (il3 != null && il3 instanceof InputField)
							s1 = ((InputField) il3).getText();
						if (s1 != null && s1.length() > 0) {
							Item il4 = App.currentPage.getItems().find("passwordconfirm",
									pendingMessage.formId);
							if (il4 != null && il4 instanceof InputField)
								s2 = ((InputField) il4).getText();
							if (s2 != null && s2.equals(s1)) {
								// Only this event path enforces a minimum password length of 6.
								// The action-item 3006 branch submits without this check.
								if (s1.length() < 6) {
									App.showAlert(
											Lang.text("|:setting_passwordshort"),
											Strings.get(52), 0);
								} else {
									TypedValue kl = new TypedValue();
									kl.setEmail(Util.encode(s));
									kl.setDisplayName(Util.encode(s3));
									kl.setPassword(Util.encode(s1));
									Command.pending = App.services.api()
											.register(
													kl,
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
				submitDisplayName(pendingMessage);
			} else if (pendingMessageType == 3013) {
				inviteBySms(pendingMessage);
			} else if (pendingMessageType == 3014) {
				inviteByEmail(pendingMessage);
			} else if (pendingMessageType == 3007) {
				String s = null;

				Item il = App.currentPage.getItems().find("email", pendingMessage.formId);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().resetPassword(Util.encode(s),
							new SmsAuthCallback(app, 3, ""));
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}
			} else if (pendingMessageType == 3009) {

				// Starts a fresh change list. Each field whose value differs from the stored
				// profile adds one Action, and submitChanges sends them only if at least one was
				// added.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				Item il2;
				String s;
				Item il = App.currentPage.getItems().find("displayname", pendingMessage.formId);
				if (il != null && il instanceof InputField) {
					s = ((InputField) il).getText();
					// getText() is dereferenced without a null check, so the field must return a
					// non-null string.
					if (!s.equals(Lang.orEmpty(app.profile.getUser().getName()))) {
						app.navigator.changes.addElement(new Action(0,
								s));
					}
				}
				il2 = App.currentPage.getItems().find("description", pendingMessage.formId);
				if (il2 != null && il2 instanceof InputField) {
					String a1 = ((InputField) il2).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getDescription()))) {
						app.navigator.changes.addElement(new Action(13, a1));
					}
				}

				Item il3 = App.currentPage.getItems().find("relationship", pendingMessage.formId);
				if (il3 != null && il3 instanceof InputField) {
					InputField fm2 = (InputField) il3;

					String s2 = app.profile.getRelationship();
					if (s2 == null)
						s2 = "";

					// Index 0 maps to single and 1 to attached. Any other index leaves the
					// relationship unchanged.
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

				Item il4 = App.currentPage.getItems().find("gender", pendingMessage.formId);
				if (il4 != null && il4 instanceof InputField) {
					InputField fm2 = (InputField) il4;

					String s2 = app.profile.getGender();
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

				Item il5 = App.currentPage.getItems().find("age", pendingMessage.formId);
				if (il5 != null && il5 instanceof InputField) {
					InputField fm2 = (InputField) il5;

					String s2 = app.profile.getBirthday();
					// The profile's age is derived from the stored birthday, and the typed age is
					// compared against it. An empty field counts as 0.
					int age = TimeFormat.ageOf(app.profile.getBirthday());

					String s3 = fm2.getText();
					if (s3 == null || s3.equals("")) {
						s3 = "0";
					}

					// A non-numeric age entry makes Integer.parseInt throw.
					if (age != Integer.parseInt(s3)) {
						int year = TimeFormat.birthYearOf(Integer.parseInt(s3));

						// Keeps the stored month and day and swaps in the new year. For example,
						// "1980-05-12" with birthYearOf giving 1990 becomes "1990-05-12". With no
						// stored birthday, January 1 is used.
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

				Item il6 = App.currentPage.getItems().find("url", pendingMessage.formId);
				if (il6 != null && il6 instanceof InputField) {
					String a1 = ((InputField) il6).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getUrl()))) {
						app.navigator.changes.addElement(new Action(6, a1));
					}
				}

				Item il7 = App.currentPage.getItems().find("interest", pendingMessage.formId);
				if (il7 != null && il7 instanceof InputField) {
					String a1 = ((InputField) il7).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getInterests()))) {
						app.navigator.changes.addElement(new Action(7, a1));
					}
				}

				Item il8 = App.currentPage.getItems().find("movie", pendingMessage.formId);
				if (il8 != null && il8 instanceof InputField) {
					String a1 = ((InputField) il8).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getMovies()))) {
						app.navigator.changes.addElement(new Action(8, a1));
					}
				}

				Item il9 = App.currentPage.getItems().find("music", pendingMessage.formId);
				if (il9 != null && il9 instanceof InputField) {
					String a1 = ((InputField) il9).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getMusic()))) {
						app.navigator.changes.addElement(new Action(9, a1));
					}
				}

				Item il10 = App.currentPage.getItems().find("book", pendingMessage.formId);
				if (il10 != null && il10 instanceof InputField) {
					String a1 = ((InputField) il10).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getBooks()))) {
						app.navigator.changes.addElement(new Action(10, a1));
					}
				}

				if (app.navigator.changes.size() == 0) {
					App.showAlert(Lang.text("|:setting_nochange"), Strings
							.get(52), 0);
				} else {
					app.navigator.submitChanges();
				}
			} else if (pendingMessageType == 3010) {

				// flag1 records that any setting changed, and flag3 that the language changed,
				// which picks the success message.
				boolean flag1 = false;
				boolean flag3 = false;
				Item il2;
				int a1;
				// Settings are stored in app.settings as "#k=v" tokens. Each change rewrites the
				// token from its current value to the newly selected index.
				Item il = App.currentPage.getItems().findByName("autorefresh");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					// True only when the selected index differs from the current boolean (index 0
					// = on, 1 = off, as the inverse mapping shows): 0 with autoRefresh false, or 1
					// with autoRefresh true.
					if ((a1 != 0 || !app.autoRefresh)
							&& (a1 != 1 || app.autoRefresh)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#1="
										+ (app.autoRefresh ? 0 : 1),
										"#1=" + a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("freqrefresh");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					// Selection index n stands for a value of (n + 1) * 10. For example, index 2
					// means 30. The old token is recovered as value / 10 - 1, so 30 gives "#2=2".
					if ((a1 + 1) * 10 != app.refreshInterval) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#2="
										+ (app.refreshInterval / 10 - 1), "#2="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("gpsset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled) && (a1 != 1 || app.gpsEnabled)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("radius");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.radius) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#3="
										+ (app.radius / 10 - 1), "#3="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("pins");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.maxPins) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#4="
										+ (app.maxPins / 10 - 1), "#4="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("detailshowset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("language");

				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					// The language choice is two-valued. Preferences are written only when the
					// selection moves off the current language.
					if (app.alternateLanguage) {
						if (a1 == 0) {
							App.services.preferences().setLanguage("0");
							flag1 = true;
							flag3 = true;
						}
					} else {
						if (a1 == 1) {
							App.services.preferences().setLanguage("1");
							flag1 = true;
							flag3 = true;
						}
					}
				}

				// Settings are applied before they are saved, and the location fix is re-requested
				// only if location is enabled and GPS is present. Otherwise the cached fix is
				// dropped.
				if (flag1) {
					app.applySettings();
					app.saveSettings();
					if (app.locationEnabled() && App.hasGps()) {
						App.lastFix = null;
						App.lastFix = App.services.api().requestLocation();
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

				// Privacy changes are split: invisibility and info visibility go to the server as
				// Actions, while content visibility is a local settings token.
				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				boolean flag1 = false;
				Item il2;
				int a1;
				Item il = App.currentPage.getItems().findByName("invisibility");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.invisible)
							&& (a1 != 1 || app.invisible)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(11, a1 + ""));
					}
				}

				il2 = App.currentPage.getItems().findByName("showinfoto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.infoPublic) && (a1 != 1 || app.infoPublic)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(12, a1 + ""));
					}
				}

				il2 = App.currentPage.getItems().findByName("showcontentto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !App.showContentToAll)
							&& (a1 != 1 || App.showContentToAll)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#7="
										+ (App.showContentToAll ? 0 : 1), "#7="
										+ a1);
					}
				}

				if (flag1) {
					// If only the local token changed, the settings are saved and an alert is
					// shown. If any server change exists, submitChanges handles it instead, and
					// the local token is rewritten but not saved here.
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

				int a1;
				Item il = App.currentPage.getItems().findByName("gpsset");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled)
							&& (a1 != 1 || app.gpsEnabled)) {
						app.settings = Lang
								.replace(app.settings, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}
				// Settings are applied and saved even when the GPS choice did not change.
				app.applySettings();
				app.saveSettings();
				app.navigator.clear();
				App.currentPage.refresh();
				if (app.locationEnabled() && App.hasGps()) {
					App.lastFix = null;
					App.lastFix = App.services.api().requestLocation();
				} else {
					App.lastFix = null;
				}
			} else if (pendingMessageType == 1014) {

				loginFromForm();

			} else if (pendingMessageType == 1034) {
				loginWithSavedAccount();

			} else if (pendingMessageType == 1039 || pendingMessageType == 1038) {
				// nothing to do for these events
			} else if (pendingMessageType == 1037) {
				if (App.hasFileAccess()) {
					app.saveState();
					// goBack returns false when there is nowhere to go back to. In that case the
					// current page is refreshed in place.
					if (!app.navigator.goBack()) {
						App.currentPage.refresh();
					}

					App.fileBrowser = null;
					// Mode 101 is the file browser used for place attachments, which
					// returnFromFileBrowser handles by reopening page type 6.
					App.fileBrowser = RequestGate.create(
							app, 101, App.currentPage,
							false);
					App.fileBrowser.open();
				}
			} else if (pendingMessageType == 1043) {

				browseImages();

			} else if (pendingMessageType == 1042) {

				Item il2 = App.currentPage.getItems().find("sharesubject", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareSubject = ((InputField) il2).getText();
				}
				il2 = App.currentPage.getItems().find("sharetext", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareText = ((InputField) il2).getText();
				}
				// The share page reads shareText later, so null is normalised to an empty string,
				// while the subject may stay null.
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
				String s = null;
				String s1 = null;
				Item il2 = App.currentPage.getItems().find("subject", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().find("text", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;

					// The literal "null" is treated as absent because the URL parameter may carry
					// that text. Otherwise, the parameter text is appended to the typed body.
					if (Lang.param(App.currentPage.url, "text") != null
							&& !Lang.param(App.currentPage.url, "text").equals("null"))
						s1 = fm.getText()
								+ Lang.param(App.currentPage.url,
										"text");
					else
						s1 = fm.getText();

				}

				// A message is sent if at least one of subject or body is non-empty.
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
					// The recipient comes from the current page URL, and a missing "peopleid"
					// makes parseLong throw.
					fs.setRecipientId(Long.parseLong(Lang.param(App.currentPage.url,
							"peopleid")));

					Command.pending = App.services.api().sendMessage(fs,

					new MathOps(app, 1));
				}
			} else if (pendingMessageType == 1001) {
				// Menu index 4 has no case and does nothing. Indexes 0, 1, 5 and 7 first report
				// any moved location fix.
				switch (app.mainMenu.getSelectedIndex()) {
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
				// Logout clears credentials and the token, opens the login page (type 8), and then
				// resets navigation and page manager state.
				app.userName = null;
				app.password = null;
				UrlConfig.token = null;
				// This event path opens the login page before navigator.clear(), while the
				// action-item 1031 path clears first.
				app.navigator.open(app.createPage(
									false, 201, -1),
							"#pagetype=8#", true);
				App.setLoggedOut(true);
				app.navigator.clear();
				App.currentPage = null;
				app.showHome();
				app.online = false;
				app.rememberLogin = false;
				App.pageManager.reset(200, false);
				App.pageManager.getMenu().clear();
				App.pageManager.needsRedraw = true;

			} else if (pendingMessageType == 1008) {
				if (App.mapView != null)
					App.mapView.pause();
			} else if (pendingMessageType == 1009) {
				if (App.mapView != null)
					App.mapView.resume();
			} else if (pendingMessageType == 5086) {
				deleteSelectedPhotos();
			} else if (pendingMessageType == 5092) {
				deleteCurrentPlace();
			} else if (pendingMessageType == 5085) {
				saveEditedPlace();
			} else if (pendingMessageType == 1018) {
				App.resetPosition();
				app.navigator.open(0, "#pagetype=50#", true);
			} else if (pendingMessageType == 1028) {

				Item il = App.currentPage.getItems().findByName("displayscope");
				if (il != null && il instanceof InputField) {
					int a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						app.settings = Lang
								.replace(app.settings, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}
				app.applySettings();
				app.saveSettings();
				app.navigator.clear();
				App.currentPage.refresh();
				App.map().refresh();
			} else if (pendingMessageType == 1060) {
				if (App.upgrade != null && App.upgrade.getUrl() != null) {
					// Any failure to hand the URL to the platform is ignored, and the app exits
					// either way.
					try {
						((MIDlet) Main.instance).platformRequest(App.upgrade
								.getUrl());
					} catch (Exception e) {
					}
					App.exit();
				}
			} else if (pendingMessageType == 1017) {
				reportLocationChange();
				App.map().showMyPlaces();

			} else if (pendingMessageType == 1023) {

				if (App.hasGps()) {
					app.navigator.open(0, "#pagetype=33#", true);
				} else {
					App.showAlert(Lang.text("|:gps_nosupport"),
							Strings.get(52), 0);
				}

			} else if (pendingMessageType == 1010) {
				// My-people is shown directly only when no location report was sent. When a report
				// is sent, LocationSaveHandler's callback takes over.
				if (!reportLocationChange()) {
					App.map().showMyPeople();
				}

			} else if (pendingMessageType == 1056) {
				Command.pending = App.services.api().checkIn(
						App.account.getId(),
						App.map().getCenter(), "", new ActionResultHandler2(app,
								false));

				// After a check-in the GPS token is forced to 1, whatever the previous value was.
				app.settings = Lang.replace(app.settings,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;

			} else if (pendingMessageType == 1044) {
				byte abyte1[] = null;
				if (app.camera != null) {
					abyte1 = app.camera.getImage();
				}

				if (abyte1 != null && abyte1.length != 0) {
					Command.pending = App.services.api().uploadIcon(app.elapsedTime, abyte1, "jpg",
							false, new IconChangeHandler(app));
				} else {
					App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
							0);
				}

			} else if (pendingMessageType == 1012) {
				String s = null;
				Item il2 = App.currentPage.getItems().find("placename", pendingMessage.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				byte abyte1[] = null;
				if (app.camera != null) {
					abyte1 = app.camera.getImage();
				}
				if (s != null && s.length() != 0) {
					if (abyte1 != null && abyte1.length != 0) {
						if (app.navigator.communities != null
								&& app.navigator.communities.size() >= app.navigator.communityIndex) {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							Command.pending = App.services.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, abyte1,
									false, "", s2, new PlaceCreateHandler(app));
						} else {
							Command.pending = App.services.api().createPlace(app.elapsedTime,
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
				createPlaceWithPhoto(pendingMessage);

			} else if (pendingMessageType == 1049) {

				returnFromFileBrowser();
			} else if (pendingMessageType == 1052) {
				uploadSelectedFile("no");
			} else if (pendingMessageType == 1058) {
				uploadSelectedFile("yes");
			} else if (pendingMessageType == 1057) {
				MapLayer.confirmSelection();
			} else if (pendingMessageType == 1054) {
				app.navigator.open(0, "#pagetype=75#", false);
			} else if (pendingMessageType == 1053) {
				openFileEntry();
			} else if (pendingMessageType == 1046) {
				String s = Lang.param(App.currentPage.url, "filename");
				if (s != null) {
					// The file data is loaded by name from the page URL. The browser's mode then
					// picks the upload path: 101 creates a place and 102 uploads an icon.
					byte abyte0[] = App.fileBrowser.load(s);

					switch (App.fileBrowser.getMode()) {
					case 101:
						Command.pending = App.services.api().createPlace(app.elapsedTime,
								app.navigator.placeName, app.navigator.description, app.navigator.tags,
								abyte0,
								true,
								app.navigator.fileName.substring(app.navigator.fileName
										.lastIndexOf('.') + 1)
										.toLowerCase(), "",
								new PlaceCreateHandler(app));
						break;
					case 102:

						Command.pending = App.services.api().uploadIcon(app.elapsedTime,
								app.camera.getImage(), "jpg", false,
								new IconChangeHandler(app));
						break;
					default:
						break;
					}
				}
			} else if (pendingMessageType == 5093) {
				App.fileBrowser.refresh();

			} else if (pendingMessageType == 1040) {
				String s = null;
				String s1 = null;
				Item il2 = App.currentPage.getItems().find("attachplacename", pendingMessage.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().find("filename", pendingMessage.formId);
				if (il2 != null && il2 instanceof Separator) {
					s1 = ((Separator) il2).getFileName();
					app.navigator.fileName = s1;
				}
				if (s != null && s.length() != 0) {

					byte abyte0[] = null;
					App.fileBrowser = RequestGate.create(app,
							101, App.currentPage, false);
					// readFile's result is dereferenced directly, and an empty file silently sends
					// nothing.
					if ((abyte0 = App.fileBrowser.readFile(s1)).length != 0) {
						if (app.navigator.communities == null) {
							Command.pending = App.services.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), "",
									new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							Command.pending = App.services.api().createPlace(app.elapsedTime,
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
				if (App.currentPage != null) {
					app.navigator.clear();
					App.currentPage.refresh();
				}
				app.showMenu();
			} else if (pendingMessageType == 1020) {
				if (!App.currentPage.isLoading()) {
					App.currentPage.refresh();
					app.navigator.open(0, App.currentPage.url, false);
				}
			} else if (pendingMessageType == 1024) {
				app.navigator.open(0, "#pagetype=37#", true);
			} else if (pendingMessageType == 1025) {
				String s = Lang.param(App.currentPage.url, "peopleid");
				String s1 = Lang.param(App.currentPage.url, "peoplename");
				Command.pending = App.services.api().replyFriendRequest(app.elapsedTime,
						Long.parseLong(s), FriendResponse.ACCEPT,
						new FriendAgreeHandler(app, 0, s1));
			} else if (pendingMessageType == 1026) {
				String s = Lang.param(App.currentPage.url, "peopleid");

				Command.pending = App.services.api().replyFriendRequest(
						app.elapsedTime, Long.parseLong(s),
						FriendResponse.DECLINE, new FriendAgreeHandler(
								app, 1, ""));
			} else if (pendingMessageType == 1021) {
				submitPlaceRating(pendingMessage);

			} else if (pendingMessageType == 1022) {
				submitPoiRating(pendingMessage);
			} else if (pendingMessageType == 3017) {
				app.navigator.clear();
				App.currentPage.refresh();
			} else if (pendingMessageType == 1101) {
				App.pageManager.setWaiting(false);
				// Goes back twice, once for each of two stacked pages, after stopping the waiting
				// indicator.
				for (int i = 0; i < 2; i++) {
					if (App.currentPage != null) {
						app.saveState();
						if (!app.navigator.goBack()) {
							App.currentPage.refresh();
						}
					} else if (App.pageManager != null) {
						app.navigator.goBack();
					}
				}
			} else if (pendingMessageType == 1011 || pendingMessageType == 1100
					|| pendingMessageType == 3004 || pendingMessageType == 3020) {
				// The code selects which form to stash: 1 is the photo form and 2 the attachment
				// form. The description, tags and community index are kept on the navigator for
				// the later create-place step.
				if (pendingMessageId == 1) {
					String s = null;
					String s1 = null;
					Item il = App.currentPage.getItems().find("description", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentPage.getItems().find("tag", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentPage.getItems().find("community", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					app.navigator.communityIndex = cmuId;
				} else if (pendingMessageId == 2) {
					String s = null;
					String s1 = null;
					Item il = App.currentPage.getItems().find("descriptionattach", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentPage.getItems().find("tagattach", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentPage.getItems().find("community", pendingMessage.formId);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					app.navigator.communityIndex = cmuId;
				}
				if (App.currentPage != null) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentPage.refresh();
					}
				} else if (App.pageManager != null) {
					app.navigator.goBack();
				}
			} else if (pendingMessageType == 7000) {
				Item il = App.currentPage.getItems().find("serverurl", pendingMessage.formId);
				if (il instanceof InputField && ((InputField) il).getText() != null) {
					App.serverUrl = ((InputField) il).getText();
					System.out.println(App.serverUrl);
				}
				if (!app.navigator.goBack()) {
					App.currentPage.refresh();
				}
			} else if (pendingMessageType == 1006 || pendingMessageType == 3018) {
				App.exit();
			} else if (pendingMessageType == 3002) {
				if (App.currentPage != null) {
					app.saveState();
					app.navigator.clear();
					App.currentPage.refresh();
				}
			} else if (pendingMessageType == 5067 && App.currentPage.poi != null) {
				App.mapView.showPoi(App.currentPage.poi);
				showOnMap();
			}
			// Clears the event on every handled path except the empty-event early return, which
			// clears it itself.
			pendingMessage = null;
		}

		// Skips the action-item pass unless no event was pending or the 3003 branch asked for it.
		if (!flag) {
			return;
		}

		if (actionItem != null) {
			// actionId selects the branch, and actionArg is a per-branch argument such as the form
			// variant or a menu index.
			int nextPage = actionItem.actionId;
			int arg = actionItem.actionArg;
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
						App.currentPage.refresh();
					}
					App.fileBrowser = null;
					App.fileBrowser = RequestGate.create(
							app, 101, App.currentPage,
							false);
					App.fileBrowser.open();
				}
			} else if (nextPage == 1041) {
				createPlaceWithAttachment(actionItem);
			} else if (nextPage == 1012) {
				String s = null;
				Item il2 = App.currentPage.getItems().find("placename", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() != 0) {
					// Unlike the event path, this path does not check app.camera for null before
					// reading the image.
					if (app.camera.getImage() != null && app.camera.getImage().length != 0) {
						if (app.navigator.communities == null) {
							Command.pending = App.services.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, app.camera.getImage(),
									false, "", "", new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							Command.pending = App.services.api().createPlace(app.elapsedTime,
									Util.encode(s), app.navigator.description, app.navigator.tags, app.camera.getImage(),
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
				String s = Lang.param(App.currentPage.url, "placeid");
				Command.pending = App.services.api().followPlace(app.elapsedTime,
						Long.parseLong(s), new PlaceFollowHandler());
			} else if (nextPage == 1036) {
				shareToFriend(actionItem);
			} else if (nextPage == 1042) {

				Item il2 = App.currentPage.getItems().find("sharesubject", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareSubject = ((InputField) il2).getText();
				}
				il2 = App.currentPage.getItems().find("sharetext", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					Command.shareText = ((InputField) il2).getText();
				}
				if (Command.shareText == null)
					Command.shareText = "";

				app.navigator.open(0, "#pagetype=59#", true);

			} else if (nextPage == 3015) {
				String s = null;
				String s1 = null;
				Item il2 = App.currentPage.getItems().find("subject", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().find("text", App.currentPage.formId);
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;

					if (Lang.param(App.currentPage.url, "text") != null
							&& !Lang.param(App.currentPage.url, "text").equals("null"))
						s1 = fm.getText()
								+ Lang.param(App.currentPage.url,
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
					fs.setRecipientId(Long.parseLong(Lang.param(App.currentPage.url,
							"peopleid")));

					Command.pending = App.services.api().sendMessage(fs,

							new MathOps(app, 1));
				}
			} else if (nextPage == 3010) {

				boolean flag1 = false;
				boolean flag3 = false;
				Item il2;
				int a1;
				Item il = App.currentPage.getItems().findByName("autorefresh");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.autoRefresh)
							&& (a1 != 1 || app.autoRefresh)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#1="
										+ (app.autoRefresh ? 0 : 1),
										"#1=" + a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("freqrefresh");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.refreshInterval) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#2="
										+ (app.refreshInterval / 10 - 1), "#2="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("gpsset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.gpsEnabled) && (a1 != 1 || app.gpsEnabled)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#0="
										+ (app.gpsEnabled ? 0 : 1), "#0="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("radius");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.radius) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#3="
										+ (app.radius / 10 - 1), "#3="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("pins");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 + 1) * 10 != app.maxPins) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#4="
										+ (app.maxPins / 10 - 1), "#4="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("detailshowset");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.showDetails)
							&& (a1 != 1 || app.showDetails)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#8="
										+ (app.showDetails ? 0 : 1), "#8="
										+ a1);
					}
				}

				il2 = App.currentPage.getItems().findByName("language");

				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if (app.alternateLanguage) {
						if (a1 == 0) {
							App.services.preferences().setLanguage("0");
							flag1 = true;
							flag3 = true;
						}
					} else {
						if (a1 == 1) {
							App.services.preferences().setLanguage("1");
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
						App.lastFix = App.services.api().requestLocation();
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

				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				boolean flag1 = false;
				Item il2;
				int a1;
				Item il = App.currentPage.getItems().findByName("invisibility");
				if (il != null && il instanceof InputField) {
					a1 = ((InputField) il).getSelectedIndex();
					if ((a1 != 0 || !app.invisible)
							&& (a1 != 1 || app.invisible)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(11, a1 + ""));
					}
				}

				il2 = App.currentPage.getItems().findByName("showinfoto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !app.infoPublic) && (a1 != 1 || app.infoPublic)) {
						flag1 = true;
						app.navigator.changes.addElement(new Action(12, a1 + ""));
					}
				}

				il2 = App.currentPage.getItems().findByName("showcontentto");
				if (il2 != null && il2 instanceof InputField) {
					a1 = ((InputField) il2).getSelectedIndex();
					if ((a1 != 0 || !App.showContentToAll)
							&& (a1 != 1 || App.showContentToAll)) {
						flag1 = true;
						app.settings = Lang
								.replace(app.settings, "#7="
										+ (App.showContentToAll ? 0 : 1), "#7="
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
				if (app.camera.getImage() != null && app.camera.getImage().length != 0) {
					Command.pending = App.services.api().uploadIcon(app.elapsedTime,
							app.camera.getImage(), "jpg", false,
							new IconChangeHandler(app));
				} else {
					App.showAlert(Lang.text("|:place_noimg"), Strings.get(52),
							0);
				}
			} else if (nextPage == 1045) {
				app.camera.capture();
			} else if (nextPage == 1043) {
				browseImages();
			} else if (nextPage == 1029) {
				app.navigator.open(0, "#pagetype=42#", true);
			} else if (nextPage == 1032) {
				app.navigator.open(0, "#pagetype=45#", true);
			} else if (nextPage == 1030) {
				app.navigator.open(0, "#pagetype=43#", true);
			} else if (nextPage == 1031) {
				app.userName = null;
				app.password = null;
				UrlConfig.token = null;
				app.navigator.clear();
				App.currentPage = null;
				app.navigator.open(app.createPage(
									false, 201, -1),
							"#pagetype=8#", true);
				App.setLoggedOut(true);
				app.showHome();
				app.online = false;
				app.rememberLogin = false;
				App.pageManager.reset(200, false);
				App.pageManager.getMenu().clear();
				App.pageManager.needsRedraw = true;

			} else if (nextPage == 1008) {
				if (App.mapView != null)
					App.mapView.pause();
			} else if (nextPage == 1009) {
				if (App.mapView != null)
					App.mapView.resume();
			} else if (nextPage == 1040) {

				String s = null;
				String s1 = null;
				Item il2 = App.currentPage.getItems().find("attachplacename", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().find("filename", actionItem.formId);
				if (il2 != null && il2 instanceof Separator) {
					s1 = ((Separator) il2).getFileName();
					app.navigator.fileName = s1;
				}
				if (s != null && s.length() != 0) {
					App.fileBrowser = null;
					byte abyte0[] = null;
					App.fileBrowser = RequestGate.create(app,
							101, App.currentPage, false);
					if ((abyte0 = App.fileBrowser.readFile(s1)).length != 0) {
						if (app.navigator.communities == null) {
							Command.pending = App.services.api().createPlace(app.elapsedTime,
									Util.encode(s), "", "", abyte0, true,
									s1.substring(s1.lastIndexOf('.') + 1)
											.toLowerCase(), "",
									new PlaceCreateHandler(app));
						} else {
							String s2 = ((NamedItem) app.navigator.communities
									.elementAt(app.navigator.communityIndex)).getId();
							Command.pending = App.services.api().createPlace(app.elapsedTime,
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
				if (arg == 1) {
					String s = null;
					String s1 = null;
					Item il = App.currentPage.getItems().find("description", actionItem.formId);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentPage.getItems().find("tag", actionItem.formId);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentPage.getItems().find("community", actionItem.formId);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					System.out.println("cccccccccccc" + cmuId);
					app.navigator.communityIndex = cmuId;
				} else if (arg == 2) {
					String s = null;
					String s1 = null;
					Item il = App.currentPage.getItems().find("descriptionattach", actionItem.formId);
					if (il != null && il instanceof InputField)
						s = ((InputField) il).getText();
					app.navigator.description = s;

					il = App.currentPage.getItems().find("tagattach", actionItem.formId);
					if (il != null && il instanceof InputField)
						s1 = ((InputField) il).getText();
					app.navigator.tags = s1;

					int cmuId = 0;
					il = App.currentPage.getItems().find("community", actionItem.formId);
					if (il != null && il instanceof InputField)
						cmuId = ((InputField) il).getSelectedIndex();
					System.out.println("cccccccccccc" + cmuId);
					app.navigator.communityIndex = cmuId;
				}
				if (App.currentPage != null) {
					app.saveState();
					if (!app.navigator.goBack()) {
						App.currentPage.refresh();
					}
				} else if (App.pageManager != null) {
					app.navigator.goBack();
				}
			} else if (nextPage == 5000) {
				loginFromForm();
			} else if (nextPage == 5079) {
				if (App.isLoggedIn()) {
					app.navigator.open(0, "#pagetype=57#", false);
				} else {
					app.navigator.open(0, "#pagetype=22#", false);
				}
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
			} else if (nextPage == 1016) {
				showStartPage();
				if (actionItem != null && actionItem instanceof Button) {
					((Button) actionItem).setPressed(false);
				}
			} else if (nextPage == 3002) {
				if (App.currentPage != null) {
					app.saveState();
					app.navigator.clear();
					App.currentPage.refresh();
				}
			} else if (nextPage == 1060) {
				if (App.upgrade != null && App.upgrade.getUrl() != null) {
					try {
						((MIDlet) Main.instance).platformRequest(App.upgrade
								.getUrl());
					} catch (Exception e) {
					}
					App.exit();
				}
			} else if (nextPage == 3017) {
				app.navigator.clear();
				App.currentPage.refresh();
			} else if (nextPage == 1034) {
				loginWithSavedAccount();
			} else if (nextPage == 3007) {
				String s = null;
				Item il = App.currentPage.getItems().findByName("email");
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().resetPassword(Util.encode(s),
							new SmsAuthCallback(app, 3, ""));
				} else {
					App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
							0);
				}

			} else if (nextPage == 3006) {

				// Unlike the event path, fields are found by name rather than by form id, and the
				// password has no minimum length.
				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = null;

				Item il2;
				Item il = App.currentPage.getItems().findByName("email");
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					il2 = App.currentPage.getItems().findByName("displayname");
					if (il2 != null && il2 instanceof InputField)
						s3 = ((InputField) il2).getText();
					if (s3 != null && s3.length() > 0) {
						Item il3 = App.currentPage.getItems().findByName("password");
						if (il3 != null && il3 instanceof InputField)
							s1 = ((InputField) il3).getText();
						if (s1 != null && s1.length() > 0) {
							Item il4 = App.currentPage.getItems().findByName("passwordconfirm");
							if (il4 != null && il4 instanceof InputField)
								s2 = ((InputField) il4).getText();
							if (s2 != null && s2.equals(s1)) {
								TypedValue kl = new TypedValue();
								kl.setEmail(Util.encode(s));
								kl.setDisplayName(Util.encode(s3));
								kl.setPassword(Util.encode(s1));
								Command.pending = App.services.api()
										.register(
												kl,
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
				String s = null;
				Item il2 = App.currentPage.getItems().find("placename", actionItem.formId);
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
				// This cast assumes the item is a Separator, so any other item type throws
				// ClassCastException.
				Separator item = (Separator) actionItem;
				String s = item.getFileName();
				// The localized "up" label is mapped to ".." for a parent-directory change.
				if (s.equals(Lang.text("|:file_up"))) {
					s = "..";
				}
				App.fileBrowser.changeDirectory(s);
			} else if (nextPage == 5090) {
				String s = null;
				Item il2 = App.currentPage.getItems().find("attachplacename", actionItem.formId);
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
				// step is +1 for next and -1 for previous. The requested offset moves by one page
				// of 10. For example, offset 20 with step -1 requests 10.
				int step = 1;
				if (nextPage == 5004) {
					step = -1;
				}
				// listType picks which stored offset to advance, and each list keeps its own
				// offset field.
				switch (actionItem.listType) {
				case 100:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.getInfo().offset + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 0));
					break;
				case 101:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.getInfo().altOffset + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 0));
					break;
				case 102:
					Command.pending = App.services.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 700, step, 10,
									actionItem.getInfo().extraOffset + step * 10, ListKind.PLACES, PrivacyLevels.PRIVATE, 0));
					break;
				case 103:
					Command.pending = App.services.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 800, step, 10,
									actionItem.getInfo().lastOffset + step * 10, ListKind.PEOPLE, PrivacyLevels.FRIENDS, 0));
					break;
				default:
					break;
				}
			} else if (nextPage == 5044 || nextPage == 5045) {
				int step = 1;
				if (nextPage == 5045) {
					step = -1;
				}
				switch (actionItem.listType) {
				case 0:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.getInfo().offset + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 8));
					break;
				case 100:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.getInfo().offset + step * 10, ListKind.PLACES, PrivacyLevels.PUBLIC, 7));
					break;
				default:
					break;
				}
			} else if (nextPage == 5075 || nextPage == 5074) {
				int step = 1;
				if (nextPage == 5074) {
					step = -1;
				}
				Command.pending = App.services.api().searchPeople(10, actionItem.getInfo().offset + step * 10,
						PrefKeys.BY_TIME, App.account.getArea().getCode(), "", SearchType.PHONE,
						PrivacyLevels.FRIENDS, false, null,
						new PeopleSearchHandler(app, actionItem, 100, step, Command.shareType));
			} else if (nextPage == 5072) {
				// Paging is done locally by adjusting a shared page index before reopening page
				// type 56.
				Command.pageIndex--;
				app.navigator.open(0, "#pagetype=56#", false);
			} else if (nextPage == 5073) {
				Command.pageIndex++;
				app.navigator.open(0, "#pagetype=56#", false);
			} else if (nextPage == 5005 || nextPage == 5006) {
				int step = 1;
				if (nextPage == 5006) {
					step = -1;
				}
				switch (actionItem.listType) {
				case 0:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.getInfo().offset + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 11));
					break;
				case 100:
					Command.pending = App.services.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 500, step, 10,
									actionItem.getInfo().offset + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.FRIENDS, 1));
					break;
				case 101:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 600, step, 10,
									actionItem.getInfo().altOffset + step * 10, PrefKeys.BY_DISTANCE, PrivacyLevels.PUBLIC, 1));
					break;
				case 102:
					Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 700, step, 10,
									actionItem.getInfo().extraOffset + step * 10, PrefKeys.BY_TIME, PrivacyLevels.PUBLIC, 1));
					break;
				case 103:
					Command.pending = App.services.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
							App.account.getArea().getCode(), ListFilter.NONE, null,
							new CheckinListHandler(app, actionItem, 800, step, 10,
									actionItem.getInfo().lastOffset + step * 10, PrefKeys.BY_TIME, PrivacyLevels.FRIENDS, 1));
					break;
				default:
					break;
				}
			} else if (nextPage == 5010 || nextPage == 5011) {
				int step = 1;
				if (nextPage == 5010) {
					step = -1;
				}
				String s = Lang.param(App.currentPage.url, "placeid");
				Command.pending = App.services.api().loadPlaceCheckins(Long.parseLong(s), 10,
						actionItem.getInfo().offset + step * 10,
						new PlaceCheckinsHandler(app, actionItem, 800, step));
			} else if (nextPage == 5041 || nextPage == 5042) {
				int step = 1;
				if (nextPage == 5041) {
					step = -1;
				}
				String s = Lang.param(App.currentPage.url, "poiid");
				Command.pending = App.services.api().loadPoiCheckins(Long.parseLong(s), 10,
						actionItem.getInfo().offset + step * 10,
						new PoiCheckinsHandler(app, actionItem, 800, step));
			} else if (nextPage == 5024 || nextPage == 5025) {
				int step = 1;
				if (nextPage == 5024) {
					step = -1;
				}
				// listtype "1" lists the account's own friends, and any other value uses the
				// page's peopleid. Without a listtype nothing is requested.
				String listType = Lang.param(actionItem.link, "listtype");
				String peopleId = null;
				if (listType != null) {
					if (listType.equals("1")) {
						peopleId = App.account.getId() + "";
					} else {
						peopleId = Lang.param(App.currentPage.url, "peopleid");
					}
				}
				if (listType != null && peopleId != null) {
					Command.pending = App.services.api().loadFriends(Long.parseLong(peopleId), 10,
							App.currentPage.offset + step * 10, PrefKeys.BY_TIME,
							new FriendListHandler(app, App.currentPage, step, Integer.parseInt(listType)));
				}
			} else if (nextPage == 5026 || nextPage == 5027) {
				int step = 1;
				if (nextPage == 5026) {
					step = -1;
				}
				String s = Lang.param(App.currentPage.url, "peopleid");
				Command.pending = App.services.api().loadPeopleComments(Long.parseLong(s), 10,
						App.currentPage.offset + step * 10,
						new PeopleCommentsHandler(app, App.currentPage, step));
			} else if (nextPage == 5029 || nextPage == 5030) {
				int step = 1;
				if (nextPage == 5029) {
					step = -1;
				}
				String s = Lang.param(App.currentPage.url, "peopleid");
				Command.pending = App.services.api().loadPeoplePlaces(Long.parseLong(s), 10,
						App.currentPage.offset + step * 10,
						new PeoplePlacesHandler(app, App.currentPage, step));
			} else if (nextPage == 5032 || nextPage == 5033) {
				int step = 1;
				if (nextPage == 5032) {
					step = -1;
				}
				String s = Lang.param(App.currentPage.url, "peopleid");
				String s1 = Lang.param(App.currentPage.url, "subreq");
				// The result of endsWith is discarded, so this check has no effect on the request
				// below.
				if (Long.parseLong(s) == app.elapsedTime && s1 != null) {
					s1.endsWith("2");
				}
				Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
						App.account.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentPage.offset + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 4));
			} else if (nextPage == 5048 || nextPage == 5049) {
				int step = 1;
				if (nextPage == 5048) {
					step = -1;
				}
				Command.pending = App.services.api().listCheckins(1, ListSort.DESCENDING, ListScope.ALL,
						App.account.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentPage.altOffset + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 5));
			} else if (nextPage == 5050 || nextPage == 5051) {
				int step = 1;
				if (nextPage == 5050) {
					step = -1;
				}
				Command.pending = App.services.api().listCheckins(1, ListSort.ASCENDING, ListScope.ALL,
						App.account.getArea().getCode(), ListFilter.NONE, null,
						new CheckinListHandler(app, actionItem, 600, step, 10,
								App.currentPage.extraOffset + step * 10, ListKind.PEOPLE, PrivacyLevels.PUBLIC, 6));
			} else if (nextPage == 5059 || nextPage == 5060) {
				int step = 1;
				if (nextPage == 5059) {
					step = -1;
				}
				String s = null;
				Item il2 = App.currentPage.getItems().find("displayname", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().searchPeople(
							10,
							App.currentPage.offset + step * 10,
							PrefKeys.BY_NAME,
							App.account.getArea().getCode(), Util.encode(s),
							SearchType.ALL, PrivacyLevels.PUBLIC, false, null,
							new ResultHandler3(app, App.currentPage, step));
				} else {
					App.showAlert(Lang.text("|:reg_displaynamenull"),
							Strings.get(52), 0);
				}
			} else if (nextPage == 5035) {
				Command.pending = App.services.api().requestVerification(new SmsAuthCallback(app, 4, ""));
			} else if (nextPage == 5007 || nextPage == 5053 || nextPage == 5037
					|| nextPage == 5036 || nextPage == 5039 || nextPage == 3021
					|| nextPage == 3022) {
				app.navigator.open(0, actionItem.link, true);
			} else if (nextPage == 5008 || nextPage == 5058 || nextPage == 5052
					|| nextPage == 5031 || nextPage == 5034 || nextPage == 5043
					|| nextPage == 5069 || nextPage == 5088 || nextPage == 5087) {
				app.navigator.open(0, actionItem.link, true);
			} else if (nextPage == 5012) {
				requestItemDetail(actionItem);
			} else if (nextPage == 5076) {
				Command.shareType = 0;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5077) {
				Command.shareType = 2;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5078) {
				Command.shareType = 1;
				Command.shareSubject = null;
				Command.shareText = null;
				app.navigator.open(0, "#pagetype=68#", true);
			} else if (nextPage == 5013) {
				if (actionItem.getInfo().place != null) {
					App.mapView.showPlace(actionItem.getInfo().place);
					showOnMap();
				}
			} else if (nextPage == 5067) {
				if (actionItem.getInfo().poi != null) {
					App.mapView.showPoi(actionItem.getInfo().poi);
					showOnMap();
				}
			} else if (nextPage == 5054) {
				if (actionItem.getInfo().poi != null) {
					Command.pending = App.services.api().checkIn(
							App.account.getId(), actionItem.getInfo().poi.getSummary().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settings = Lang.replace(app.settings,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5055) {
				if (actionItem.getInfo().place != null) {
					Command.pending = App.services.api().checkIn(
							App.account.getId(), actionItem.getInfo().place.getSummary().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settings = Lang.replace(app.settings,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5080) {
				app.navigator.open(0, "#pagetype=61#", true);
				App.pendingUploads.clear();
			} else if (nextPage == 5081) {
				if (actionItem != null && actionItem instanceof Button)
					((Button) actionItem).setPressed(false);
				app.navigator.open(0, "#pagetype=62#", true);
			} else if (nextPage == 5082) {
				app.navigator.open(0, "#pagetype=78#", true);
			} else if (nextPage == 5083) {
				if (actionItem != null && actionItem instanceof Button)
					((Button) actionItem).setPressed(false);
				if (App.hasFileAccess()) {
					// At most 3 pending uploads may be queued before the browser refuses to open.
					if (App.pendingUploads.size() < 3) {
						App.fileBrowser = null;
						App.fileBrowser = RequestGate.create(
								app, 100, App.currentPage,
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

				if (App.currentPage != null) {
					setActionItem(App.currentPage.getFocusedItem());
					// Resets the info of the newly focused item, not the item that carried this
					// action.
					actionItem.getInfo().reset();
					// arg is the upload slot to remove, kept only when it lies within
					// 1..maxUploads.
					if (App.pendingUploads != null && arg > 0 && arg <= App.maxUploads) {
						App.pendingUploads.remove("" + arg);
					}
					App.currentPage.rebuild();

				}
			} else if (nextPage == 5056) {
				if (actionItem.getInfo().checkin != null) {
					Command.pending = App.services.api().checkIn(
							App.account.getId(), actionItem.getInfo().checkin.getSummary().getPlace().getLocation(), "",
							new ActionResultHandler2(app, false));
				}
				app.settings = Lang.replace(app.settings,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5066) {
				GeoLocation geolocation = new GeoLocation();
				geolocation.setLatitude(Double.parseDouble(Lang.param(actionItem.link, "la")));
				geolocation.setLongitude(Double.parseDouble(Lang.param(actionItem.link, "lo")));
				// The "exact" flag is read from the "lo" parameter, which is also parsed as the
				// longitude just above.
				if (Lang.param(actionItem.link, "lo").equals("true")) {
					geolocation.setExact(true);
				} else {
					geolocation.setExact(false);
				}
				Command.pending = App.services.api().checkIn(
						App.account.getId(), geolocation, "",
						new ActionResultHandler2(app, true));
				app.settings = Lang.replace(app.settings,
						"#0=" + (app.gpsEnabled ? 0 : 1), "#0=1");
				app.applySettings();
				app.saveSettings();
				App.lastFix = null;
			} else if (nextPage == 5014) {
				if (actionItem.getInfo() != null) {
					String s = Lang.param(actionItem.getInfo().url,
							"peopleid");

					Command.pending = App.services.api().sendGreeting(app.elapsedTime,
							Long.parseLong(s), "hello",
							new ResultHandler4(app));
				}
			} else if (nextPage == 5065) {
				String s = null;
				Item il = App.currentPage.getItems().find("searchplace", actionItem.formId);
				if (il != null && il instanceof InputField)
					s = ((InputField) il).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().searchPlaces(Util.encode(s), 15,
							new SearchResultsHandler(app, App.currentPage));
				} else {
					if (actionItem instanceof Button) {
						((Button) actionItem).setPressed(false);
					}
					App.showAlert(Lang.text("|:place_palcenamenull"), Strings
							.get(52), 0);
				}
			} else if (nextPage == 5068) {
				String s = null;
				Item il2 = App.currentPage.getItems().find("mystatus", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().updateStatus(app.elapsedTime, s,
							new LoginCallback(app, s, actionItem));
				} else {
					Command.pending = App.services.api().updateStatus(app.elapsedTime, "",
							new LoginCallback(app, "", actionItem));
				}
			} else if (nextPage == 5071) {
				String s = null;
				String s1 = null;
				Item il2 = App.currentPage.getItems().find("mypassword", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().find("mypasswordconfirm", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s1 = ((InputField) il2).getText();
				// New password checks run in order: non-empty, matches the confirmation, differs
				// from the current one, then at least 6 characters.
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
							Command.pending = App.services.api().changePassword(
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
				Item il2 = App.currentPage.getItems().find("displayname", actionItem.formId);
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().searchPeople(
							10,
							0,
							PrefKeys.BY_NAME,
							App.account.getArea().getCode(), Util.encode(s),
							SearchType.ALL, PrivacyLevels.PUBLIC, false, null,
							new ResultHandler3(app, App.currentPage, 0));
				} else {
					App.showAlert(Lang.text("|:reg_displaynamenull"),
							Strings.get(52), 0);
				}
			} else if (nextPage == 5015) {
				Item il2 = App.currentPage.getItems().find("commenttext", actionItem.formId);
				if (il2 != null && il2 instanceof InputField) {
					il2.setEditable(false);
					il2.setHidden(true);
				}
				il2 = App.currentPage.getItems().find("commentbutton", actionItem.formId);
				if (il2 != null && il2 instanceof Button) {
					il2.setEditable(false);
					il2.setHidden(true);
				}
				App.currentPage.editing = true;
			} else if (nextPage == 5016) {
				Item il2 = App.currentPage.getItems().find("commenttext", actionItem.formId);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().commentPlace(
							actionItem.getInfo().place.getSummary().getId(),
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
				Item il2 = App.currentPage.getItems().find("commenttext", actionItem.formId);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					Command.pending = App.services.api().commentPoi(
							actionItem.getInfo().poi.getSummary().getId(),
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
				Item il2 = App.currentPage.getItems().find("commenttext", actionItem.formId);
				String s = null;
				if (il2 != null && il2 instanceof InputField) {
					s = ((InputField) il2).getText();
				}
				if (s != null && s.length() > 0) {
					// The person id is read from the comment field's own info URL, not from the
					// page URL.
					String s1 = Lang.param(il2.getInfo().url, "peopleid");
					Command.pending = App.services.api().commentPerson(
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
				if (actionItem.getUrl() != null) {
					new PlatformUrlLauncher().browse(actionItem.getUrl());
					System.out.println(actionItem.getUrl());
				}
			} else if (nextPage == 5018) {
				if (actionItem.getUrl() != null) {
					new PlatformUrlLauncher().open(actionItem.getUrl());
				}
			} else if (nextPage == 5063) {
				String s = Lang.param(App.currentPage.url, "messageid");
				Vector vecIds = new Vector();
				vecIds.addElement(s);
				Command.pending = App.services.api().deleteMessages(app.elapsedTime, vecIds, new DeleteMessageHandler(app));
			} else if (nextPage == 5019 || nextPage == 5020
					|| nextPage == 5021 || nextPage == 5061
					|| nextPage == 5062) {
				app.navigator.open(0, actionItem.link, true);
			} else if (nextPage == 5038 || nextPage == 5039) {
				app.navigator.open(0, actionItem.link, true);
			} else if (nextPage == 5070) {
				String s = null;
				String s1 = null;
				String s2 = null;
				String s3 = "";
				Item il2 = App.currentPage.getItems().findByName("keyword");
				if (il2 != null && il2 instanceof InputField)
					s3 = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().findByName("content");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s = FilterConstants.ALL;
					} else if (a1 == 1) {
						s = FilterConstants.PLACES;
					} else if (a1 == 2) {
						s = FilterConstants.CHECKINS;
					}

				}

				il2 = App.currentPage.getItems().findByName("sortby");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s1 = SortOrder.LATEST;
					} else if (a1 == 1) {
						s1 = SortOrder.POPULAR;
					}
				}

				il2 = App.currentPage.getItems().findByName("createby");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s2 = Visibility.EVERYONE;
					} else if (a1 == 1) {
						s2 = Visibility.FRIENDS;
					} else if (a1 == 2) {
						s2 = Visibility.SELF;
					}
				}

				// The search parameters are encoded into the item's link. A selection index
				// outside the handled values leaves its parameter as the string "null".
				actionItem.link = "#pagetype=55#keyword=" + s3
						+ "#content=" + s + "#sortby="
						+ s1 + "#createdby=" + s2 + "#";

				app.navigator.open(0, actionItem.link, true);
				((Button) actionItem).setPressed(false);

			} else if (nextPage == 5094) {
				String s = "";
				String s1 = null;
				String s2 = null;
				Item il2 = App.currentPage.getItems().findByName("keywordpeople");
				if (il2 != null && il2 instanceof InputField)
					s = ((InputField) il2).getText();
				il2 = App.currentPage.getItems().findByName("searchin");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s2 = SearchType.ALL;
					} else if (a1 == 1) {
						s2 = SearchType.NAME;
					} else if (a1 == 2) {
						s2 = SearchType.EMAIL;
					} else if (a1 == 3) {
						s2 = SearchType.PHONE;
					}
				}
				il2 = App.currentPage.getItems().findByName("sortbypeople");
				if (il2 != null && il2 instanceof InputField) {
					InputField fm = (InputField) il2;
					int a1;
					if ((a1 = fm.getSelectedIndex()) == 0) {
						s1 = PrefKeys.BY_DISTANCE;
					} else if (a1 == 1) {
						s1 = PrefKeys.BY_NAME;
					}
				}
				actionItem.link = "#pagetype=81#keywordpeople="
						+ s + "#searchin=" + s2 + "#sortbypeople="
						+ s1 + "#";
				app.navigator.open(0, actionItem.link, true);
				((Button) actionItem).setPressed(false);

			} else if (nextPage == 3009) {

				app.navigator.changes = new Vector();
				app.navigator.changeIndex = -1;
				Item il2;
				String s;
				Item il = App.currentPage.getItems().find("displayname", actionItem.formId);
				if (il != null && il instanceof InputField) {
					s = ((InputField) il).getText();
					if (!s.equals(Lang.orEmpty(app.profile.getUser().getName()))) {
						app.navigator.changes.addElement(new Action(0,
								s));
					}
				}
				il2 = App.currentPage.getItems().find("description", actionItem.formId);
				if (il2 != null && il2 instanceof InputField) {
					String a1 = ((InputField) il2).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getDescription()))) {
						app.navigator.changes.addElement(new Action(13, a1));
					}
				}

				Item il3 = App.currentPage.getItems().find("relationship", actionItem.formId);
				if (il3 != null && il3 instanceof InputField) {
					InputField fm2 = (InputField) il3;

					String s2 = app.profile.getRelationship();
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

				Item il4 = App.currentPage.getItems().find("gender", actionItem.formId);
				if (il4 != null && il4 instanceof InputField) {
					InputField fm2 = (InputField) il4;

					String s2 = app.profile.getGender();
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

				Item il5 = App.currentPage.getItems().find("age", actionItem.formId);
				if (il5 != null && il5 instanceof InputField) {
					InputField fm2 = (InputField) il5;

					String s2 = app.profile.getBirthday();
					int age = TimeFormat.ageOf(app.profile.getBirthday());

					String s3 = fm2.getText();
					if (s3 == null || s3.equals("")) {
						s3 = "0";
					}

					if (age != Integer.parseInt(s3)) {
						int year = TimeFormat.birthYearOf(Integer.parseInt(s3));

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

				Item il6 = App.currentPage.getItems().find("url", actionItem.formId);
				if (il6 != null && il6 instanceof InputField) {
					String a1 = ((InputField) il6).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getUrl()))) {
						app.navigator.changes.addElement(new Action(6, a1));
					}
				}

				Item il7 = App.currentPage.getItems().find("interest", actionItem.formId);
				if (il7 != null && il7 instanceof InputField) {
					String a1 = ((InputField) il7).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getInterests()))) {
						app.navigator.changes.addElement(new Action(7, a1));
					}
				}

				Item il8 = App.currentPage.getItems().find("movie", actionItem.formId);
				if (il8 != null && il8 instanceof InputField) {
					String a1 = ((InputField) il8).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getMovies()))) {
						app.navigator.changes.addElement(new Action(8, a1));
					}
				}

				Item il9 = App.currentPage.getItems().find("music", actionItem.formId);
				if (il9 != null && il9 instanceof InputField) {
					String a1 = ((InputField) il9).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getMusic()))) {
						app.navigator.changes.addElement(new Action(9, a1));
					}
				}

				Item il10 = App.currentPage.getItems().find("book", actionItem.formId);
				if (il10 != null && il10 instanceof InputField) {
					String a1 = ((InputField) il10).getText();
					if (!a1.equals(Lang.orEmpty(app.profile.getBooks()))) {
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
				Command.pending = App.services.api().login(app.userName, app.password,
						new LoginResultHandler(app, "#username=" + app.userName
								+ "#password=" + app.password + "#", app.rememberLogin));
			} else if (nextPage == 3019) {
				submitDisplayName(actionItem);
			} else if (nextPage == 5096) {
				app.navigator.open(201, "#pagetype=8#", false);
			}
			// Clears the action so it runs once, even if the branch re-queued an item through
			// setActionItem.
			actionItem = null;
		}
	}

	/**
	 * Pushes the current page so Back returns to it, then switches to the home map and redraws it.
	 */
	private void showOnMap() {
		app.navigator.pushPage(App.currentPage);
		App.currentPage.refresh();
		app.showHome();
		App.refreshMap();
	}

	/**
	 * Sends a check-in only when location is enabled, GPS exists, and the last fix is valid,
	 * non-zero and different from the app's current position. Returns true when a request was
	 * sent.
	 */
	public final boolean reportLocationChange() {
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
			App.services.api().checkIn(app.elapsedTime, geolocation, "",
					new LocationSaveHandler(app));
			return true;
		}
		return false;
	}

	/**
	 * Reads credentials from the login page (page id 201). Non-empty values are stored on app
	 * before validation, so a partial entry still overwrites one of them.
	 */
	private void loginFromForm() {

		String s = null;
		Item il = App.pageManager.findItem("username", 201);
		if (il != null && il instanceof InputField) {
			s = ((InputField) il).getText();
			if (s != null && s.length() != 0) {
				app.userName = s;
			}
		}
		String s1 = null;
		Item il2 = App.pageManager.findItem("password", 201);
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
		Command.pending = App.services.api().login(s, s1,
				new LoginResultHandler(app, "#username=" + s + "#password="
						+ s1 + "#", app.rememberLogin));
	}

	private void loginWithSavedAccount() {
		app.userName = App.savedUserName;
		app.password = App.savedPassword;
		Command.pending = App.services.api().login(app.userName, app.password,
				new LoginResultHandler(app, "#username=" + app.userName
						+ "#password=" + app.password + "#", app.rememberLogin));
	}

	/**
	 * Ratings run from 1 to 5. Without a selection, op stays -1 and the user is asked to choose.
	 */
	private void submitPlaceRating(Item il) {

		int op = -1;

		Page page = App.currentPage;

		Item il2 = page.items.find("choicerate", il.formId);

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
			String placeId = Lang.param(App.currentPage.url, "placeid");
			Command.pending = App.services.api().ratePlace(Long.parseLong(placeId), op,

			new PlaceInfoHandler(app));

		} else {
			App.showAlert(Lang.text("|:common_chosekey"), Strings.get(52), 0);
		}
	}

	/**
	 * Collects the ids of checked friends in list order, but only the first is used as the message
	 * recipient.
	 */
	private void shareToFriend(Item il) {

		Vector vector = new Vector();

		Page page = App.currentPage;

		Item il2 = page.items.find("choicefriends", il.formId);

		if (il2 instanceof ToggleItem) {

			ToggleItem toggle = (ToggleItem) il2;

			int ai[] = toggle.getStates();
			for (int i1 = 0; i1 < ai.length; i1++) {
				if (ai[i1] == 1) {
					vector.addElement(String.valueOf(((Route) App.currentPage.friends
							.elementAt(i1)).getUser().getId()));
				}
			}
		}
		if (vector.size() > 0) {

			switch (Command.shareType) {
			case 0:
				SearchRecord fs = new SearchRecord();
				TextHolder bq = new TextHolder();
				// The body is the share base URL, the kind-specific path and the link, followed by
				// a space and the share text.
				bq.setText(Util.encode(App.shareUrlBase + UrlConfig.placeSharePath
						+ Command.shareLink + " "
						+ Command.shareText));
				bq.setContentType("text/plain");
				bq.setEncoding(Encoding.TEXT);

				fs.setBody(bq);
				fs.setSubject(Util.encode(Command.shareSubject));

				fs.setSenderId(app.elapsedTime);
				fs.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				Command.pending = App.services.api().sendMessage(fs,

				new MathOps(app, 2));
				break;
			case 1:
				SearchRecord fs2 = new SearchRecord();
				TextHolder bq2 = new TextHolder();
				bq2.setText(Util.encode(App.shareUrlBase + UrlConfig.poiSharePath
						+ Command.shareLink + " "
						+ Command.shareText));
				bq2.setContentType("text/plain");
				bq2.setEncoding(Encoding.TEXT);

				fs2.setBody(bq2);
				fs2.setSubject(Util.encode(Command.shareSubject));

				fs2.setSenderId(app.elapsedTime);
				fs2.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				Command.pending = App.services.api().sendMessage(fs2,

				new MathOps(app, 2));

				break;
			case 2:
				SearchRecord fss = new SearchRecord();
				TextHolder bqq = new TextHolder();
				bqq.setText(Util.encode(App.shareUrlBase + UrlConfig.peopleSharePath
						+ Command.shareLink + " "
						+ Command.shareText));
				bqq.setContentType("text/plain");
				bqq.setEncoding(Encoding.TEXT);

				fss.setBody(bqq);
				fss.setSubject(Util.encode(Command.shareSubject));

				fss.setSenderId(app.elapsedTime);
				fss.setRecipientId(Long.parseLong(vector.elementAt(0)
						.toString()));

				Command.pending = App.services.api().sendMessage(fss,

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
	 * Sends one request per edited field, and each overwrites Command.pending, so only the last
	 * request remains referenced there. flag1 records whether anything was sent.
	 */
	private void saveEditedPlace() {

		boolean flag1 = false;
		if (App.currentPage != null && App.currentPage.place != null) {
			Item il = App.currentPage.items.findByName("Name");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentPage.place.getSummary() != null
						&& App.currentPage.place.getSummary().getName() != null) {
					if (!s.equals(Lang.orEmpty(App.currentPage.place.getSummary().getName()))) {
						Command.pending = App.services.api().renamePlace(app.elapsedTime, App.currentPage.place.getSummary().getId(),
								s, new PlaceSaveListener(app, 1));
						flag1 = true;
					}
				} else {
					Command.pending = App.services.api().renamePlace(app.elapsedTime, App.currentPage.place.getSummary().getId(),
							s, new PlaceSaveListener(app, 1));
					flag1 = true;
				}
			}
			il = App.currentPage.items.findByName("Description");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentPage.place.getDescription() != null) {
					if (!s.equals(Lang.orEmpty(App.currentPage.place.getDescription()))) {
						Command.pending = App.services.api().setPlaceDescription(app.elapsedTime, App.currentPage.place.getSummary().getId(),
								s, new PlaceSaveListener(app, 5));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						Command.pending = App.services.api().setPlaceDescription(app.elapsedTime, App.currentPage.place.getSummary().getId(),
								s, new PlaceSaveListener(app, 5));
						flag1 = true;
					}
				}
			}
			il = App.currentPage.items.findByName("Tags");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				// Tags are compared in order after splitting on spaces. A reordering counts as a
				// change.
				if (App.currentPage.place.getTags() != null
						&& App.currentPage.place.getTags().size() > 0) {
					Vector vector = Util.split(s, " ");
					Vector vector1 = App.currentPage.place.getTags();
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
						Command.pending = App.services.api().setPlaceTags(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), vector,
								new PlaceSaveListener(app, 6));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						Vector vector = Util.split(s, " ");
						Command.pending = App.services.api().setPlaceTags(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), vector,
								new PlaceSaveListener(app, 6));
						flag1 = true;
					}
				}
			}
			il = App.currentPage.items.findByName("Address");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentPage.place.getAddress() != null) {
					if (!s.equals(Lang.orEmpty(App.currentPage.place.getAddress()))) {
						Command.pending = App.services.api().setPlaceAddress(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), s, new PlaceSaveListener(
										app, 2));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						Command.pending = App.services.api().setPlaceAddress(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), s, new PlaceSaveListener(
										app, 2));
						flag1 = true;
					}
				}
			}
			il = App.currentPage.items.findByName("Url");
			if (il != null && il instanceof InputField) {
				InputField field = (InputField) il;
				String s = field.getText();
				if (App.currentPage.place.getUrl() != null) {
					if (!s.equals(Lang.orEmpty(App.currentPage.place.getUrl()))) {
						Command.pending = App.services.api().setPlaceUrl(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), s, new PlaceSaveListener(
										app, 3));
						flag1 = true;
					}
				} else {
					if (s != null && !s.equals("")) {
						Command.pending = App.services.api().setPlaceUrl(app.elapsedTime,
								App.currentPage.place.getSummary().getId(), s, new PlaceSaveListener(
										app, 3));
						flag1 = true;
					}

				}
			}
			if (App.pendingUploads != null && App.pendingUploads.size() > 0) {
				Command.pending = App.services.api().uploadPlacePhotos(
						App.currentPage.place.getSummary().getId(), App.pendingUploads,
						new PlaceSaveListener(app, 4));
				flag1 = true;
			}
		}
		if (App.currentPage != null) {
			app.saveState();
			if (!app.navigator.goBack()) {
				App.currentPage.refresh();
			}
		} else if (App.pageManager != null) {
			app.navigator.goBack();
		}
		// With no changes sent, the current page URL is reopened to reload it, which needs a
		// current page after goBack.
		if (!flag1) {
			app.navigator.open(0, App.currentPage.url, false);
		}
	}

	private void deleteSelectedPhotos() {

		Vector vector = new Vector();
		Page page = App.currentPage;

		Item il = page.items.find("editmyplacedelpic", App.currentPage.formId);
		if (il instanceof ToggleItem) {
			ToggleItem toggle = (ToggleItem) il;
			long al[] = toggle.getSelectedIds();
			// Ids of 0 are skipped, since they mark unselected entries.
			if (al != null && al.length > 0) {
				for (int i1 = 0; i1 < al.length; i1++) {
					if (al[i1] != 0) {
						vector.addElement(new StringBuffer().append("").append(al[i1])
								.toString());
					}
				}

				if (vector.size() > 0) {
					Command.pending = App.services.api().deletePhotos(app.elapsedTime, vector,
							new DeletePlaceCallback2(app));
					if (App.currentPage != null
							&& App.currentPage.place != null) {
						Vector vector1 = App.currentPage.place.getPhotos();
						// size() is read before the null test on vector1, so that test cannot
						// prevent a null dereference.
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

							// The local photo list is rebuilt without the deleted ids, so the page
							// shows the result before the server replies.
							App.currentPage.place.clearPhotos();
							for (int i = 0; i < vector2.size(); i++) {
								App.currentPage.place.addPhoto(vector2.elementAt(i));
							}

						}
					}
					if (App.currentPage != null) {
						app.saveState();
						if (!app.navigator.goBack()) {
							App.currentPage.refresh();
						}
					} else if (App.pageManager != null) {
						app.navigator.goBack();
					}
				} else {
					App.showAlert(Lang.text("|:file_chosepic"), Strings
							.get(52), 0);
				}
			}
		}
	}

	private void deleteCurrentPlace() {

		Command.pending = App.services.api().deletePlace(app.elapsedTime,
				App.currentPage.place.getSummary().getId(),
				new DeletePlaceCallback(app));
		if (App.currentPage != null) {
			app.navigator.clear();
			App.currentPage.refresh();
		}
	}

	/**
	 * s is passed through to the browser's select call as "yes" or "no", from events 1058 and
	 * 1052.
	 */
	private void uploadSelectedFile(String s) {

		Separator item = (Separator) App.currentPage.getFocusedItem();
		String s1 = item.label;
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

	private void returnFromFileBrowser() {

		// The mode decides where to return: 100 goes to the map layer, 101 to page type 6, and 102
		// pops one page and opens page type 69.
		switch (App.fileBrowser.getMode()) {
		case 100:

			MapLayer.show();
			return;
		case 101:

			if (App.currentPage != null) {
				app.saveState();
				app.navigator.clear();
				App.currentPage.refresh();
			}

			app.navigator.open(0, "#pagetype=6#", true);
			return;
		case 102:

			if (App.currentPage != null) {
				app.saveState();
				app.navigator.popPages(1);
				App.currentPage.refresh();
			}
			app.navigator.open(0, "#pagetype=69#", true);
			break;
		default:
			break;
		}

	}

	private void openFileEntry() {
		String s = Lang.param(App.currentPage.url, "filename");
		// Only the last path segment is used, as a relative directory change.
		String s1 = s.substring(s.lastIndexOf('/') + 1);
		if (s1.equals(Lang.text("|:file_up"))) {
			s1 = "..";
		}
		App.fileBrowser.changeDirectory(s1);

	}

	private void submitPoiRating(Item il) {
		// Starts at 0, so the check below always passes and an unselected rating is sent as 0.
		int i1 = 0;
		Page page = App.currentPage;
		Item il2 = page.items.find("choicerate", il.formId);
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
		if (i1 >= 0) {
			String poiid = Lang.param(App.currentPage.url, "poiid");
			Command.pending = App.services.api().ratePoi(Long.parseLong(poiid), i1,
					new RatingCallback(app));

		} else {
			App.showAlert(Lang.text("|:common_chosekey"), Strings.get(52), 0);
		}
	}

	/**
	 * Loads details only for check-in items. Other items are ignored.
	 */
	private void requestItemDetail(Item il) {

		RequestGate api;
		if (il.info.checkin != null) {
			api = App.services.api();
			Command.pending = api
					.loadCheckin(il.info.checkin.getSummary().getId(),
							new ResultHandler3Callback(app, il));
		}

	}

	private void browseImages() {
		if (App.hasFileAccess()) {
			app.saveState();
			if (!app.navigator.goBack()) {
				App.currentPage.refresh();
			}

			App.fileBrowser = null;
			App.fileBrowser = RequestGate.create(
					app, 102, App.currentPage, true);
			App.fileBrowser.open();
		}
	}

	private void inviteBySms(Item il) {

		String s = null;

		Page page = App.currentPage;
		Item il2;
		il2 = page.items.find("phone", il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			String s1 = field.getText();
			// A trailing ';' is appended so the last number is also terminated. A null text
			// becomes "null;".
			s = new StringBuffer().append(s1).append(";").toString();
		}

		// split the ';' separated list of numbers
		Vector vector = new Vector();
		int start = -1;
		int c = 0;
		boolean flag1 = false;
		// Each ';' ends one entry. Parsing stops at the first non-numeric entry, and entries
		// before it are kept. For example, "123;abc;" keeps "123".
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

		// Only the first number is sent here. The remaining list goes to SmsInviteHandler,
		// starting at index 0.
		if (s != null && vector.size() > 0) {

			Command.pending = App.services.api().sendSmsInvite(vector.elementAt(0).toString(),
					Lang.text("|:misc_smscontent"),
					new SmsInviteHandler(app, il, vector, 0));
		} else {
			// A length of 1 means the input was just the added ';', so the number field was empty.
			if (flag1 && s.length() == 1) {
				App.showAlert(Lang.text("|:reg_phonenull"), Strings.get(52),
						0);
			} else {
				App.showAlert(Lang.text("|:misc_notphone"), Strings.get(52),
						0);
			}
		}
	}

	private void inviteByEmail(Item il) {

		String s = null;

		Page page = App.currentPage;

		Item il2 = page.items.find("email", il.formId);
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

				// Any invalid address rejects the whole list, and no invitations are sent.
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
				Command.pending = App.services.api().sendEmailInvites(vector,
						new InviteEmailCallback(app));
			} else {
				App.showAlert(Lang.text("|:reg_emailnull"), Strings.get(52),
						0);
			}
		}
	}

	private void saveNetSetting() {
		Page page = App.currentPage;
		Item il;
		InputField field;
		int i1;
		il = page.items.findByName("netset");
		if (il != null && il instanceof InputField) {
			field = (InputField) il;
			i1 = field.getSelectedIndex();
			// A mismatch means the selected index (0 = enabled) differs from the current state, so
			// the flag is toggled and persisted.
			if ((i1 != 0 || !App.networkEnabled) && (i1 != 1 || App.networkEnabled)) {
				App.networkEnabled = !App.networkEnabled;
				App.services.preferences().setNetworkEnabled(App.networkEnabled);

			}
		}

		app.navigator.clear();
		App.currentPage.refresh();
		return;
	}

	private void createPlaceWithPhoto(Item il) {
		String communityId = null;
		String content = null;
		String tags = null;

		Page page = App.currentPage;

		Item il2 = page.items.find("description", il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			content = field.getText();
		}
		page = App.currentPage;
		il2 = page.items.find("tag", il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			tags = field.getText();
		}
		page = App.currentPage;
		il2 = page.items.find("community", il.formId);

		int i = 0;
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			i = field.getSelectedIndex();
			app.navigator.communityIndex = i;
			// Assumes the community list is present and that the selected index is within range.
			communityId = ((NamedItem) app.navigator.communities.elementAt(i))
					.getId();
		}
		byte[] img = null;
		if (app.camera != null) {
			img = app.camera.getImage();
		}
		// The place name must have been stored earlier (by action 5001). Without it, nothing is
		// sent and no alert is shown.
		if (app.navigator.placeName != null) {
			Command.pending = App.services.api().createPlace(app.elapsedTime,
					app.navigator.placeName, Util.encode(content),
					Util.encode(tags), img, false, "", communityId,
					new PlaceCreateHandler(app));
		}

	}

	private void createPlaceWithAttachment(Item il) {

		String s = null;
		String s1 = null;
		String s2 = null;
		Page page = App.currentPage;

		Item il2 = page.items.find("descriptionattach",
				il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s = field.getText();
		}
		page = App.currentPage;
		il2 = page.items.find("tagattach", il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s1 = field.getText();
		}
		page = App.currentPage;
		il2 = page.items.find("community", il.formId);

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
					app, 101, App.currentPage, false);
			// The file is re-read by the name stored in the navigator, which action 1040 sets.
			if ((abyte0 = App.fileBrowser.readFile(app.navigator.fileName)).length != 0) {
				Command.pending = App.services.api().createPlace(app.elapsedTime,
						app.navigator.placeName, Util.encode(s),
						Util.encode(s1), abyte0, true,
						app.navigator.fileName.substring(app.navigator.fileName.lastIndexOf('.') + 1)
								.toLowerCase(), s2,
						new PlaceCreateHandler(app));
			}
		}
	}

	private void submitVerificationCode() {
		String s = null;
		String s1 = null;

		Page page = App.currentPage;

		Item il = page.items.find("displayname", App.currentPage.formId);

		if (il != null && il instanceof InputField) {
			InputField field = (InputField) il;

			s = field.getText();

		}
		if (s == null || s.length() <= 0) {
			App.showAlert(Lang.text("|:reg_displaynamenull"), Strings.get(52),
					0);
			return;
		}
		page = App.currentPage;

		il = page.items.find("vcode", App.currentPage.formId);

		if (il != null && il instanceof InputField) {
			InputField field = (InputField) il;

			s1 = field.getText();

		}

		if (s1 != null && s1.length() > 0) {
			Command.pending = App.services.api().verifyCode(s, s1, new VerifyCallback(app));
			return;
		} else {
			App.showAlert(Lang.text("|:reg_vcodenull"), Strings.get(52),
					0);
			return;
		}
	}

	private void submitPhoneRegistration(Item il) {
		String phone = null;
		String s1 = null;
		String vcode = null;
		Page page = App.currentPage;

		Item il2 = page.items.find("phone", il.formId);
		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;
			phone = field.getText();
		}
		if (phone != null && phone.length() > 0) {
			page = App.currentPage;

			il2 = page.items.find("displayname", il.formId);

			if (il2 != null && il2 instanceof InputField) {
				InputField field = (InputField) il2;

				s1 = field.getText();

			}

			if (s1 != null && s1.length() > 0) {
				page = App.currentPage;

				il2 = page.items.find("vcode", il.formId);

				if (il2 != null && il2 instanceof InputField) {
					InputField field = (InputField) il2;

					vcode = field.getText();
				}

				if (vcode != null && vcode.length() > 0) {

					PhoneNumber number = new PhoneNumber();
					number.setCountry(CountryCodes.DEFAULT);
					// A phone number that is not numeric reports an empty-phone alert. The raw
					// text, not the parsed number, is what gets sent.
					try {
						number.setNumber(Long.parseLong(phone));
						Command.pending = App.services.api().registerByPhone(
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

	private void showStartPage() {

		// With a login and a non-empty session, the session is resumed. Without a login, page type
		// 26 is opened. With a login but an empty session, page type 20 is opened.
		if (App.isLoggedIn() && !App.sessionId.equals("")) {
			App.services.api().resumeSession(new ResultHandler(app));
			return;
		} else if (!App.isLoggedIn()) {
			app.navigator.open(0, "#pagetype=26#", true);
			return;
		}
		app.navigator.open(0, "#pagetype=20#", true);
		return;
	}

	private void submitDisplayName(Item il) {

		String s = null;

		Page page = App.currentPage;

		Item il2 = page.items.find("displayname", il.formId);

		if (il2 != null && il2 instanceof InputField) {
			InputField field = (InputField) il2;

			s = field.getText();
		}

		if (s != null && s.length() > 0) {
			// The name is kept on app before the server check, so the callback can use it.
			app.displayName = s;

			Command.pending = App.services.api().checkDisplayName(s, new ResultMessageCallback(app));
			return;
		}
		App.showAlert(Lang.text("|:reg_displaynamenull"),
				Strings.get(52), 0);

	}

}
