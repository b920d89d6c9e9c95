/*
 * Handles the result of one SMS step; the action code picks the follow-up. Errors and the "SEND
 * SMS FAILURE" string show a sign-up or forgot-password alert. Success opens the next page, or for
 * action 1 logs in with a returned name/value pair. Actions 4 and 5 then send a further
 * requestSmsAuth with a new callback for action 2 or 0. The spinner starts on construction and
 * stops in each of the four input branches.
 */
package unnamed;

public final class SmsAuthCallback implements ResultListener {
	private MainCanvas owner;
	
	/**
	 * onResult also handles 3 (opens page 28) and 4 and 5 (chain another SMS request); -1 is only
	 * the default until the constructor sets it.
	 */
	private int action = -1; // 1:login, 0: sign, 2: forget

	private String extra = "";

	public SmsAuthCallback(MainCanvas owner, int action, String extra) {
		super();
		this.owner = owner;
		this.action = action;
		this.extra = extra;

		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(final Object input) {

		synchronized (MainCanvas.lock) {
			// With no current screen the result is dropped before any alert or spinner change.
			if (MainCanvas.currentScreen == null) {
				return;
			}
			if (input instanceof ServiceException) {
				MainCanvas.showAlert(
						((ServiceException) input).getMessage(), IconCache
								.getIconById(52),
						0);
				MainCanvas.setShowSpinner(false);
			} else if (input instanceof SecurityException) {
				switch (action) {
				case 0:
					MainCanvas.showAlert(TextUtils
							.translate("|:unable_smssign"), IconCache
							.getIconById(52), 0);
					break;

				case 2:
					MainCanvas.showAlert(TextUtils
							.translate("|:unable_smsforget"), IconCache
							.getIconById(52), 0);
					break;
				default:
					break;
				}
				MainCanvas.setShowSpinner(false);
			} else if (input instanceof Exception) {
				switch (action) {
				case 0:
					MainCanvas.showAlert(TextUtils
							.translate("|:unable_smssign"), IconCache
							.getIconById(52), 0);
					break;

				case 2:
					MainCanvas.showAlert(TextUtils
							.translate("|:unable_smsforget"), IconCache
							.getIconById(52), 0);
					break;
				default:
					break;
				}

				MainCanvas.setShowSpinner(false);
			} else if (input instanceof String || input instanceof NameValue) {
				// A NameValue counts as success with no string check; the String cast only runs
				// when input is a String, because || short-circuits.
				if (input instanceof NameValue
						|| ((String) input).equals("SUCCESS")) {
					
					// Action 0 opens page type 23, 2 opens 27, 3 opens 28, and action 1 without a
					// NameValue opens 24.
					switch (action) {
					case 0:
						/* show sms code confirmation page */
						owner.commandRouter.showPage(0, "#pagetype=" + 23 + "#", true);
						break;
					case 1: // Login

						/* Get the username and password */
						if (input instanceof NameValue) {
							final NameValue nvt = (NameValue) input;
							// The returned key and value become the owner's username and password,
							// and they are also passed as "#username=...#password=...#" to
							// LoginResultHandler.
							owner.username = nvt.getKey();
							owner.password = nvt.getValue();
							
							/*Login */
							PageNavigator.pendingRequestId = MainCanvas.connection.getEngine().login(owner.username, owner.password, 
									new LoginResultHandler(owner, "#username=" + owner.username + "#password=" + owner.password + "#", owner.loginRequired));
							

						} else {

							owner.commandRouter.showPage(0, "#pagetype=" + 24 + "#", true);
						}
						break;
					case 2:
						owner.commandRouter.showPage(0, "#pagetype=" + 27 + "#", true);
						break;
					case 3:

						owner.commandRouter.showPage(0, "#pagetype=" + 28 + "#", true);
						break;
					default:
						break;
					}

				} else if (((String) input).equals("SEND SMS FAILURE")) {
					switch (action) {
					case 0:
						MainCanvas.showAlert(TextUtils
								.translate("|:unable_smssign"),
								IconCache
										.getIconById(52),
								0);
						break;

					case 2:
						MainCanvas.showAlert(TextUtils
								.translate("|:unable_smsforget"),
								IconCache
										.getIconById(52),
								0);
						break;
					default:
						break;
					}
				} else {
					MainCanvas.showAlert((String) input, IconCache
							.getIconById(52),
							0);
				}
				MainCanvas.setShowSpinner(false);

				// Actions 4 and 5 run after the handling above and send the input string as the
				// first argument of a new SMS request: 4 sends "ga" and continues as action 2, and
				// 5 sends "ga" plus extra and continues as action 0.
				if (action == 4) {
					PageNavigator.pendingRequestId = MainCanvas.connection
							.getEngine().requestSmsAuth((String) input, "ga",
									new SmsAuthCallback(owner, 2, ""));

				} else if (action == 5) {
					PageNavigator.pendingRequestId = MainCanvas.connection
							.getEngine().requestSmsAuth(
									(String) input,
									"ga" + extra,
									new SmsAuthCallback(owner, 0, ""));
				}
			}
		}
	}

}
