/*
 * Builds the app's screens from parameter strings such as "#pagetype=40#" and keeps a back stack
 * of them. showPage pushes or closes the current screen and lets buildPage build the page if its
 * type is in that switch. It then builds the page itself if the type is in its own switch; the two
 * switches share no type. Most pages gather widgets, add MenuLoader items and call
 * MainCanvas.startMapScreen, and some start server requests whose id goes into pendingRequestId.
 * pushPage and goBack keep at most five live screens, older ones as parameter strings.
 * runNextAction sends queued profile changes one per call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PageNavigator {

	public String placeName = null;

	/**
	 * Prefills the description field of pages 9 and 67 when non-null; clear sets it back to null.
	 */
	public String description = null;

	/**
	 * Prefills the tag field of pages 9 and 67 when non-null; clear sets it back to null.
	 */
	public String tags = null;

	/**
	 * Page 65 writes its "upload" parameter into the fileName of app.commandRouter; clear resets
	 * this instance's copy.
	 */
	public String fileName = null;

	public Vector communities = null;

	public int communityIndex = 0;

    /**
     * Id returned by the latest server call that a page or runNextAction started. It is shared by
     * all instances, holds -1 until the first such call, and each new request overwrites it. Calls
     * such as requestVerifyCode and loadImage do not store their id here.
     */
    public static int pendingRequestId = -1;

    /**
     * Key-to-code table read from the "/countrycode" resource and shared by all instances. The
     * constructor fills it only while it is empty, so the resource is read once. lookupCountryCode
     * reads it when a phone row is built.
     */
    public static Hashtable countryCodes = new Hashtable();

    /**
     * Back stack for goBack. It holds Popup screens and, for entries more than five from the top,
     * the String parameters that rebuild them (see pushPage). clearHistory sets it to null and
     * pushPage recreates it, so every method that reads it checks for null first.
     */
    private Vector history = new Vector();

    /**
     * Number of the license page shown by page 56, counted from 1. It picks which three lines are
     * shown, so it must lie between 1 and pageCount when that page is built.
     */
    public static int currentPage = 1;
    /**
     * Number of three-line license pages, recomputed by page 56 from the number of license lines
     * each time that page is built.
     */
    private static int pageCount = 1;
    /**
     * Picks the default subject text on page 68: 0 gives the message_sharetitlem text, and any
     * other value gives message_sharetitlep.
     */
    public static int shareType = 0;

    public static long lastSyncTime = 0;

    public static String lastResult = null;

    public static String pendingValue = null;

    /**
     * The owning canvas. Pages read its display, settings string, credentials and the id passed to
     * server calls from it, and hand it to every handler and loader they create.
     */
    private MainCanvas app;

    /**
     * Type of the page being built, parsed from the "pagetype" parameter. Both showPage and
     * buildPage overwrite it and pass it to startMapScreen.
     */
    public int pageType = 0;

    /**
     * Queue of LabeledCode profile changes that runNextAction sends in order. Each element's code
     * chooses the setter and its label is the value sent.
     */
    public Vector changes = null;
    /**
     * Index of the change sent last. It starts at -1 so the first runNextAction call sends element
     * 0. Nothing here resets it, so code that loads a new queue must set it back to -1.
     */
    public int changeIndex = -1;

	/**
	 * Drops the place input kept between pages and empties the back stack. Afterwards pages 9 and
	 * 67 open without prefilled text, and goBack returns false until a screen is pushed again.
	 */
	public final void clear() {
		placeName = null;
		description = null;
		tags = null;
		fileName = null;
		communities = null;
		communityIndex = 0;
		clearHistory();
	}

	// The names the command code and the result handlers use for showPage.
	public final void open(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	public final void navigate(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	public final void route(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	public final void openPage(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	public final void dispatch(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	public final void handleCommand(int weight, String params, boolean addHistory) {
		showPage(weight, params, addHistory);
	}

	// Their names for goBack. Like goBack, they return false when there is nothing to go back to.
	public final boolean back() {
		return goBack();
	}

	public final boolean processPending() {
		return goBack();
	}

	/**
	 * Pushes the given screen on the back stack; like pushPage, it closes that screen first.
	 */
	public final void attach(Popup screen) {
		pushPage(screen);
	}

	/**
	 * Goes back the given number of screens; goBackSteps describes what happens when the stack
	 * runs out first.
	 */
	public final void popPages(int level) {
		goBackSteps(level);
	}

	/**
	 * Overloads route by arity: with a single int it goes back that many screens instead of
	 * opening a page.
	 */
	public final void route(int level) {
		goBackSteps(level);
	}

	// Their names for clearHistory: the handlers call them when a finished request ends the page
	// chain, mostly just before they close the current screen.
	public final void refresh() {
		clearHistory();
	}

	public final void flush() {
		clearHistory();
	}

	public final void sendCommand() {
		clearHistory();
	}

	public final void reset() {
		clearHistory();
	}

	// Their names for runNextAction: submitChanges starts sending the queued changes, and each
	// result handler calls hasPendingRequests to send the next one.
	public final boolean submitChanges() {
		return runNextAction();
	}

	public final boolean hasPendingRequests() {
		return runNextAction();
	}

	/**
	 * Only the first instance finds the shared country-code table empty and reads the resource;
	 * later instances skip the read.
	 */
	public PageNavigator(MainCanvas app) {
		this.app = app;
		if (PageNavigator.countryCodes.isEmpty()) {
			loadCountryCodes();
		}
	}

    /**
     * 显示页面
     */
    public final void showPage(int weight, String params, boolean addHistory) {
        // The type is read first, but the current screen is still pushed or closed below even when
        // the type is missing, before the early return.
        String s = TextUtils.findParam(params, "pagetype");
        // With addHistory the screen being left goes on the back stack, and pushPage closes it
        // too. Without it the screen is only closed, and goBack cannot return to it.
        if (MainCanvas.currentScreen != null) {
        	if (addHistory) pushPage(MainCanvas.currentScreen);
        	else MainCanvas.currentScreen.close();
        }
		// An absent or empty pagetype ends the call here, before either switch runs.
		if (s == null || s.length() == 0) return;

		// buildPage runs first and handles its own page types. The two switches share no type, so
		// for any type at most one of them adds widgets and starts a screen, and the other falls
		// to its default. Both parse pagetype with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException.
		buildPage(weight, params);

		pageType = Integer.parseInt(s);
		// Widgets of the new page in display order. Each case fills the list and hands it to
		// MainCanvas.startMapScreen.
		Vector widgets = new Vector();
		switch (pageType) {
		// Lists the places of the user named by the "peopleid" parameter, which must be present
		// and numeric or Long.parseLong throws. Only a spacer and the "table" menu items are
		// placed; the list itself comes back through the handler.
		case 14:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			String peopleId = TextUtils.findParam(params, "peopleid");
			// Sent after startMapScreen, so the FriendListHandler is built with the new page as
			// MainCanvas.currentScreen. Sending it earlier would hand the handler the screen that
			// was just left.
			pendingRequestId = MainCanvas.connection.getApi().listPlacesByUser(Long.parseLong(peopleId), 10, 0,
					SortKeys.BY_TIME, new FriendListHandler(this.app, MainCanvas.currentScreen, 0, 0));
			break;
		}
		// Same layout as page 14, but lists the people of that user, and the result goes to a
		// SearchResultsHandler bound to the new screen.
		case 15:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			String peopleId = TextUtils.findParam(params, "peopleid");
			pendingRequestId = MainCanvas.connection.getApi().listPeopleOfUser(Long.parseLong(peopleId), 10, 0,
					new SearchResultsHandler(this.app, MainCanvas.currentScreen, 0));
			break;
		}
		// Comment page for the "peopleid" item. It has a link with setOffset 5015, a two-row
		// "commenttext" field and a "commentbutton" submit with setOffset 5028. listComments then
		// fetches the existing comments into a PlaceResultHandler bound to the new screen.
		case 16:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			Widget link = new LabelledTextItem(null, null, TextUtils.translate("|:common_comment"), "1", null, null);
			link.setLayout(0, 0, 1);
			link.setOffset(5015, 0);
			widgets.addElement(link);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "commenttext", null, null, null,
					MainCanvas.primaryBuffer, 16777216, 1);
			field.setLayout(0, 0, 2);
			field.setRows(2);
			field.setStretch(true);
			widgets.addElement(field);
			ExpandableItem button = new ExpandableItem("commentbutton", null, TextUtils.translate("|:common_submit"),
					null, null, null, null);
			button.setLayout(0, 0, 3);
			button.setOffset(5028, 0);
			button.setCollapsed(true);
			button.setStretch(true);
			widgets.addElement(button);
			appendItemsToPage(weight, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			String peopleId = TextUtils.findParam(params, "peopleid");
			pendingRequestId = MainCanvas.connection.getApi().listComments(Long.parseLong(peopleId), 10, 0,
					new PlaceResultHandler(this.app, MainCanvas.currentScreen, 0));
			break;
		}
		// Tabbed detail page for a point of interest. Section 100 holds the overview from a
		// FeedLoader keyed "#type=getpoi" plus the parameters, and section 101 the extra details
		// keyed "#type=getpoimore". The parameters already start with '#', so "#pagetype=30#id=7#"
		// gives the key "#type=getpoi#pagetype=30#id=7#".
		case 30:
		{
			// TreeWidget pages start with this widget at layout (weight, 0, 1), and their section
			// headers use second layout value 1. All of them pass mode 4 to startMapScreen.
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(weight, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_overview"), null, null, false, 65536);
			// One number ties each section together. The header's third layout value, 100 here,
			// reappears as the second layout value of its spacer and loader, and as the row offset
			// appendItemsToPage gives the section's menu items.
			header.setLayout(weight, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(weight, 100, 10);
			widgets.addElement(spacer);
			// The loader gets the whole parameter string after its type key, so any identifier in
			// the parameters reaches the feed request without being parsed here.
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=getpoi").append(params).toString(), this.app);
			loader.setLayout(weight, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(weight, "table", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_more"), null, null, false, 65536);
			header.setLayout(weight, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(weight, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader(new StringBuffer().append("#type=getpoimore").append(params).toString(), this.app);
			loader.setLayout(weight, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(weight, "table1", 101, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			break;
		}
		// Invite chooser. Its two single-row lists carry params "#pagetype=40#" and
		// "#pagetype=41#", which name the SMS and e-mail invite pages built further down in this
		// switch, with setOffset values 3021 and 3022.
		case 39:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_watchword"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(weight, 0, 1);
			label.markDirty(true);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:people_invite"), null, null, null);
			label.setLayout(weight, 0, 2);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 15);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			// Each row is an ItemListWidget with one item; its params string is the page opened
			// when the row is chosen.
			ItemListWidget list = new ItemListWidget(IconCache.getIconById(43), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_withsms"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 6);
			list.setOffset(3021, 0);
			list.params = "#pagetype=40#";
			widgets.addElement(list);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			list = new ItemListWidget(IconCache.getIconById(44), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_viaemail"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 7);
			list.setOffset(3022, 0);
			list.params = "#pagetype=41#";
			widgets.addElement(list);
			appendItemsToPage(weight, "invitechoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// SMS invite form: a "phone" field, a hint label and the "smsinvite" menu items.
		case 40:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "phone", null,
					TextUtils.translate("|:people_invite_inputsms"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(weight, 0, 6);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 8);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:people_invitesms"), null,
					null, null);
			label.setLayout(weight, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "smsinvite", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// E-mail invite form, built like page 40 but with an "email" field and the "emailinvite"
		// menu items.
		case 41:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "email", null,
					TextUtils.translate("|:people_invite_inputemail"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(weight, 0, 6);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 8);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:people_inviteemail"), null,
					null, null);
			label.setLayout(weight, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "emailinvite", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Help text: a heading followed by help_main1 to help_main19, each separated by a spacer.
		// The third layout value cycles 12, 13, 14, 15, 16 and starts again, so help_main6 shares
		// 12 with help_main1, and help_main19 gets 15.
		case 42:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:common_helpcon"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(weight, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main1"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main2"), null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main3"), null, null, null);
			label.setLayout(weight, 0, 14);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main4"), null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main5"), null, null, null);
			label.setLayout(weight, 0, 16);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main6"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main7"), null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main8"), null, null, null);
			label.setLayout(weight, 0, 14);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main9"), null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main10"), null, null, null);
			label.setLayout(weight, 0, 16);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main11"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main12"), null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main13"), null, null, null);
			label.setLayout(weight, 0, 14);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main14"), null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main15"), null, null, null);
			label.setLayout(weight, 0, 16);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main16"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main17"), null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main18"), null, null, null);
			label.setLayout(weight, 0, 14);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_main19"), null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "ok", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// About page built from translated texts and build values: version, build date, device
		// type, language label and signing state, plus the customer id and variant lines when
		// those exist.
		case 43:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:common_about"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(weight, 0, 11);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:about1"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null,
					(new StringBuffer()).append(TextUtils.translate("|:about5")).append(" ").append(MainCanvas.version).toString(),
					null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			// When UrlConfig.debugMode is false, the build date is wrapped with the about_beta
			// text, giving "(<about_beta> <date>)"; with debug mode on, only "(<date>)" is shown.
			if (!UrlConfig.debugMode) {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append("(").append(TextUtils.translate("|:about_beta")).append(" ")
						.append(MainCanvas.buildDate).append(")").toString(), null, null, null);
				label.setLayout(weight, 0, 14);
				widgets.addElement(label);
			} else {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append("(").append(MainCanvas.buildDate).append(")").toString(),
						null, null, null);
				label.setLayout(weight, 0, 14);
				widgets.addElement(label);
			}
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null,
					(new StringBuffer()).append(TextUtils.translate("|:about6")).append(" ").append(UrlConfig.deviceType).toString(),
					null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			// localeMismatch chooses between app.localLabel and app.englishLabel for the language
			// line; page 31 uses the same flag to preselect its language choice.
			if (this.app.localeMismatch) {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about7")).append(" ").append(this.app.localLabel).toString(),
						null, null, null);
				label.setLayout(weight, 0, 16);
				widgets.addElement(label);
			} else {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about7")).append(" ").append(this.app.englishLabel).toString(),
						null, null, null);
				label.setLayout(weight, 0, 16);
				widgets.addElement(label);
			}
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			// MainCanvas.signature is compared with the exact string "true", so any other value,
			// including other letter case, shows the unsign text.
			if (MainCanvas.signature.equals("true")) {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about_sign")).append(" ").append(TextUtils.translate("|:sign")).toString(),
						null, null, null);
				label.setLayout(weight, 0, 17);
				widgets.addElement(label);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(weight, 0, 5);
				widgets.addElement(spacer);
			} else {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about_sign")).append(" ").append(TextUtils.translate("|:unsign")).toString(),
						null, null, null);
				label.setLayout(weight, 0, 17);
				widgets.addElement(label);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(weight, 0, 5);
				widgets.addElement(spacer);
			}
			// The customer id and variant lines appear only when those values are non-null, and
			// both use third layout value 18.
			if (UrlConfig.customerId != null) {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about8")).append(" ").append(UrlConfig.customerId).toString(),
						null, null, null);
				label.setLayout(weight, 0, 18);
				widgets.addElement(label);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(weight, 0, 5);
				widgets.addElement(spacer);
			}
			if (UrlConfig.variant != null) {
				label = new LabelledTextItem(null, null,
						(new StringBuffer()).append(TextUtils.translate("|:about9")).append(" ").append(UrlConfig.variant).toString(),
						null, null, null);
				label.setLayout(weight, 0, 18);
				widgets.addElement(label);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(weight, 0, 5);
				widgets.addElement(spacer);
			}
			label = new LabelledTextItem(null, null, TextUtils.translate("|:about3"), null, null, null);
			label.setLayout(weight, 0, 19);
			widgets.addElement(label);
			EmptyLayoutView line = new EmptyLayoutView();
			line.setLayout(weight, 0, 6);
			widgets.addElement(line);
			// The server address is a link whose text and target are both
			// MainCanvas.displayServerUrl, with setOffset 5017, the same value the image and URL
			// rows of addPlaceInfo use.
			Widget link = new LabelledTextItem(null, null, MainCanvas.displayServerUrl, MainCanvas.displayServerUrl,
					null, null);
			link.setLayout(weight, 0, 20);
			link.setOffset(5017, 0);
			widgets.addElement(link);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:about4"), null, null, null);
			label.setLayout(weight, 0, 21);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:about_email"), null, null, null);
			label.setLayout(weight, 0, 22);
			widgets.addElement(label);
			// The "or" text and phone link are added only when the translation of "|:about_phone"
			// is not the four-letter text "null". The link uses that text as its target and
			// setOffset 5018, like the phone rows in addPlaceInfo.
			if (!(TextUtils.translate("|:about_phone")).equals("null")) {
				label = new LabelledTextItem(null, null,
						new StringBuffer().append(" ").append(TextUtils.translate("|:about_or")).append(" ").toString(),
						null, null, null);
				label.setLayout(weight, 0, 23);
				widgets.addElement(label);
				link = new LabelledTextItem(null, null, TextUtils.translate("|:about_phone"),
						TextUtils.translate("|:about_phone"), null, null);
				link.setLayout(weight, 0, 24);
				link.setOffset(5018, 0);
				widgets.addElement(link);
			}
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "ok", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Status editor: the "mystatus" field is prefilled from MainCanvas.gameState.getStatus(),
		// and the "mystatusbutton" submit uses setOffset 5068.
		case 44:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:set_status_info"), null,
					null, null);
			label.setLayout(weight, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "mystatus", null, null, null,
					MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(weight, 0, 7);
			// The field shows the stored status as it is, so an edit starts from the current text
			// rather than from an empty field.
			field.setText(MainCanvas.gameState.getStatus());
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 4);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem("mystatusbutton", null, TextUtils.translate("|:common_submit"),
					null, null, null, null);
			button.setLayout(weight, 0, 9);
			button.setOffset(5068, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Login help, structured like page 42 but with help_login1 to help_login6 at third layout
		// values 12 to 17.
		case 45:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:common_helpcon"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(weight, 0, 11);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login1"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login2"), null, null, null);
			label.setLayout(weight, 0, 13);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login3"), null, null, null);
			label.setLayout(weight, 0, 14);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login4"), null, null, null);
			label.setLayout(weight, 0, 15);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login5"), null, null, null);
			label.setLayout(weight, 0, 16);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:help_login6"), null, null, null);
			label.setLayout(weight, 0, 17);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "ok", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Same as page 14, but for the user id from MainCanvas.gameState.getUserId() instead of a
		// parameter, so it needs no "peopleid".
		case 53:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			// Sent after startMapScreen, as in page 14; the handler's last argument is 1 here
			// instead of 0.
			pendingRequestId = MainCanvas.connection.getApi().listPlacesByUser(MainCanvas.gameState.getUserId(), 10, 0,
					SortKeys.BY_TIME, new FriendListHandler(this.app, MainCanvas.currentScreen, 0, 1));
			break;
		}
		// TreeWidget page with one section numbered 1, whose loader key is "#type=getadv" plus the
		// parameters.
		case 54:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(weight, 0, 1);
			widgets.addElement(tree);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(weight, 1, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=getadv").append(params).toString(), this.app);
			loader.setLayout(weight, 1, 10);
			widgets.addElement(loader);
			appendItemsToPage(weight, "table1", 1, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			break;
		}
		// Friend list for sharing: one section numbered 1, fed by the fixed key
		// "#type=friendslist#" and closed by the "sharefriends" items.
		case 59:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(weight, 0, 1);
			widgets.addElement(tree);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 1, 5);
			widgets.addElement(spacer);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(weight, 1, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader("#type=friendslist#", this.app);
			loader.setLayout(weight, 1, 11);
			widgets.addElement(loader);
			appendItemsToPage(weight, "sharefriends", 1, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			break;
		}
		// Password change: "mypassword", prefilled with app.password, and "mypasswordconfirm",
		// plus a "mypasswordbutton" submit with setOffset 5071.
		case 60:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:set_password_info"), null,
					null, null);
			label.setLayout(weight, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "mypassword", null, null, null,
					MainCanvas.primaryBuffer, 64, 2);
			// Input mode 8 is set on every field named for a password in this class, here and on
			// pages 8 and 22.
			field.setInputMode(8);
			field.setLayout(weight, 0, 7);
			field.setText(this.app.password);
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "mypasswordconfirm", null,
					TextUtils.translate("|:reg_passwordconfirm"), null, MainCanvas.primaryBuffer, 64, 2);
			field.setLayout(weight, 0, 8);
			field.setInputMode(8);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 4);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem("mypasswordbutton", null, TextUtils.translate("|:common_submit"),
					null, null, null, null);
			button.setLayout(weight, 0, 9);
			button.setOffset(5071, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 4);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Single-label notice with the "advwap" menu items.
		case 63:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:adv_wapchose"), null,
					null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "advwap", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Single-label notice like page 63, with the "advdetail" menu items.
		case 64:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:adv_detailchose"), null,
					null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "advdetail", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// File browser over MainCanvas.fileBrowser. Each entry becomes a link named "filename"
		// plus its index, so the third entry is "filename2", with setOffset 5091. The icon is 2050
		// when FileUtils.isDirectory reports a directory, and 2051 otherwise.
		case 73:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			// getCount is read on each pass, so the loop follows the browser's entry count at
			// build time.
			for (int i = 0; i < MainCanvas.fileBrowser.getCount(); i++) {
				if (FileUtils.isDirectory(MainCanvas.fileBrowser.getEntry(i))) {
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2050), MainCanvas.fileBrowser.getEntry(i), "1", null, null);
					link.setOffset(5091, 0);
					link.setLayout(weight, 0, 12);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				} else {
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2051), MainCanvas.fileBrowser.getEntry(i), "1", null, null);
					link.setLayout(weight, 0, 12);
					link.setOffset(5091, 0);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				}
			}
			appendItemsToPage(weight, "filerootcancel", 0, widgets);
			// The target of the screen still held in MainCanvas.currentScreen is captured before
			// startMapScreen replaces that screen, then copied onto the new one. This lets the
			// same target carry from screen to screen; pages 74 to 80 and buildPage's 61, 62 and
			// 78 do the same.
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Same as page 73, except the ".." entry is shown with the translated file_up text and the
		// menu key is "filerootback".
		case 74:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			for (int i = 0; i < MainCanvas.fileBrowser.getCount(); i++) {
				if (FileUtils.isDirectory(MainCanvas.fileBrowser.getEntry(i))) {
					String name;
					// Only the shown text changes; the link name still carries the entry's index,
					// so choosing the entry finds the real ".." by that index.
					if ((name = MainCanvas.fileBrowser.getEntry(i)).equals("..")) {
						name = TextUtils.translate("|:file_up");
					}
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2050), name, "1", null, null);
					link.setOffset(5091, 0);
					link.setLayout(weight, 0, 12);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				} else {
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2051), MainCanvas.fileBrowser.getEntry(i), "1", null, null);
					link.setLayout(weight, 0, 12);
					link.setOffset(5091, 0);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				}
			}
			appendItemsToPage(weight, "filerootback", 0, widgets);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Same listing as page 74, closed by the "filechose" menu items.
		case 75:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			TextUtils.findParam(params, "edit");
			for (int i = 0; i < MainCanvas.fileBrowser.getCount(); i++) {
				if (FileUtils.isDirectory(MainCanvas.fileBrowser.getEntry(i))) {
					String name;
					if ((name = MainCanvas.fileBrowser.getEntry(i)).equals("..")) {
						name = TextUtils.translate("|:file_up");
					}
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2050), name, "1", null, null);
					link.setOffset(5091, 0);
					link.setLayout(weight, 0, 12);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				} else {
					Widget link = new LabelledTextItem(new StringBuffer().append("filename").append(i).toString(),
							IconCache.getIconById(2051), MainCanvas.fileBrowser.getEntry(i), "1", null, null);
					link.setOffset(5091, 0);
					link.setLayout(weight, 0, 12);
					widgets.addElement(link);
					spacer = new TextInputField(null, null, 5);
					spacer.setLayout(weight, 0, 5);
					widgets.addElement(spacer);
				}
			}
			appendItemsToPage(weight, "filechose", 0, widgets);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// File details: shows the "filename" and "filesize" parameters, with the size followed by
		// " k", so "filesize=12" is shown as "12 k".
		case 76:
		{
			String filename = TextUtils.findParam(params, "filename");
			String filesize = TextUtils.findParam(params, "filesize");
			TextUtils.findParam(params, "edit");
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:file_name"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, filename, null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 15);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:file_size"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			// A missing "filesize" joins as the text "null", giving "null k".
			label = new LabelledTextItem(null, null, new StringBuffer().append(filesize).append(" k").toString(), null,
					null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "fileattach", 0, widgets);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Notice for a file too large to attach, with the "editplacefiletoolarge" menu; the target
		// carries over as on the other file pages.
		case 79:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:file_large"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(weight, "editplacefiletoolarge", 0, widgets);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Icon upload confirmation: two explanatory labels, then the "filename" parameter, closed
		// by the "fileiconatt" items.
		case 80:
		{
			String filename = TextUtils.findParam(params, "filename");
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:file_iconinfo"), null,
					null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:file_iconup"), null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(weight, 0, 5);
			widgets.addElement(spacer);
			label = new LabelledTextItem(null, null, filename, null, null, null);
			label.setLayout(weight, 0, 12);
			widgets.addElement(label);
			appendItemsToPage(weight, "fileiconatt", 0, widgets);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
        // Connection settings: a "serverurl" field prefilled with MainCanvas.xmlrpcUrl and a line
        // reporting the network choice, closed by the "doorok" items.
        case 200:
        {
            LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("Back door"), null, null, null);
            label.setLayout(weight, 0, 12);
            widgets.addElement(label);
            TextInputField spacer = new TextInputField(null, null, 5);
            spacer.setLayout(weight, 0, 5);
            widgets.addElement(spacer);
            ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "serverurl",
                    null, "server url", null, MainCanvas.primaryBuffer, 64, 2);
            field.setLayout(weight, 0, 7);
            field.setText(MainCanvas.xmlrpcUrl);
            widgets.addElement(field);
            String nettips = "net choose : ";
            // The line ends in "cmwap" when MainCanvas.networkOnly is true and "cmnet" otherwise;
            // page 77 shows the same flag as a choice.
            if (MainCanvas.networkOnly) nettips = new StringBuffer().append(
            		nettips).append("cmwap").toString();
            else nettips = new StringBuffer().append(
        			nettips).append("cmnet").toString();
            LabelledTextItem netLabel = new LabelledTextItem(null, null, nettips, null, null, null);
            netLabel.setLayout(weight, 0, 12);
            widgets.addElement(netLabel);
            appendItemsToPage(weight, "doorok", 0, widgets);
    		MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
            break;
        }
        default:
            break;
		}

		// The parameter string becomes the screen's title. pushPage later replaces an older screen
		// on the back stack with this string, and goBack passes it back to showPage to rebuild the
		// page.
		if (MainCanvas.currentScreen != null)
			MainCanvas.currentScreen.title = params;
    }

	/**
	 * 构建页面
	 *
	 * @param lm
	 *            layout 模式
	 */
    private void buildPage(int lm, String params) {
		// Parses the type again from the same parameters, which showPage has already checked. Most
		// cases end in return; 61, 62, 78 and 81 end in break, which also ends the method, so at
		// most one page is built.
		pageType = Integer.parseInt(TextUtils.findParam(params, "pagetype"));
		Vector widgets = new Vector();
		switch (pageType) {
		// Rating picker: a "choicerate" SelectField with options "rate1" to "rate5" showing 1 to
		// 5. Only the first option uses third layout value 11, the rest 12. Page 32 is the same
		// picker with the "poirate" menu.
		case 3:
		{
			SelectField select = new SelectField("choicerate", null, TextUtils.translate("|:common_rating"), null, null, 262144);
			select.setLayout(0, 0, 1);
			widgets.addElement(select);
			ContentPanel option = new ContentPanel("rate1", null, "1", null, null, null);
			option.setLayout(0, 1, 11);
			widgets.addElement(option);
			option = new ContentPanel("rate2", null, "2", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate3", null, "3", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate4", null, "4", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate5", null, "5", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			appendItemsToPage(lm, "rate", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Upgrade notice: the configStore version is placed between the upgrade_des1 and
		// upgrade_des2 texts without added spaces. Unlike most pages it passes align 0 to
		// appendItemsToPage whatever lm is, and uses mode 0.
		case 4:
		{
			TextInputField spacer = new TextInputField(null, null, 10);
			spacer.setLayout(0, 0, 6);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null,
					new StringBuffer().append(TextUtils.translate("|:upgrade_des1"))
					.append(MainCanvas.configStore.getVersion())
					.append(TextUtils.translate("|:upgrade_des2")).toString(), null, null, null);
			label.setLayout(0, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 6);
			widgets.addElement(spacer);
			appendItemsToPage(0, "upgrade", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 0, pageType);
			return;
		}
		// Main map bar. Widgets go straight onto MainCanvas.mapView instead of into a list for
		// startMapScreen, and applyItemsToPage adds the "mainbar" items to the same view.
		case 5:
		{
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null, "  ", null,
					null, false, 65536);
			header.setLayout(lm, 0, 0);
			MainCanvas.mapView.addWidget(header);
			ZoomInPanel zoomPanel = new ZoomInPanel(this.app);
			zoomPanel.setLayout(lm, 0, 1);
			MainCanvas.mapView.addWidget(zoomPanel);
			applyItemsToPage(lm, "mainbar", 0);
			return;
		}
		// New-place capture. Garbage collection is requested before the Panel is created, and the
		// panel is registered with app.setPendingPanel so page 7 can take its frame. Pages 69 and
		// 70 repeat this pairing for icons.
		case 6:
		{
			System.gc();
			Panel panel = new Panel(this.app);
			panel.setLayout(lm, 0, 1);
			widgets.addElement(panel);
			this.app.setPendingPanel(panel);
			appendItemsToPage(lm, "newplace", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 3, pageType);
			return;
		}
		// Place form: a "placename" field, a more-info button with setOffset 5001 and an image
		// holding the frame captured on page 6.
		case 7:
		{
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "placename", null,
					TextUtils.translate("|:place_placename"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 1);
			widgets.addElement(field);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem(null, null, TextUtils.translate("|:place_moreinfo"), null, null,
					null, null);
			button.setLayout(lm, 0, 1);
			button.setCollapsed(true);
			button.setOffset(5001, 0);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ImageItem image = new ImageItem(null, null, false, "www", null, 0, 0, 4, 32);
			// The frame moves from the pending panel to the image, and the panel's reference is
			// cleared before another gc request, so only the image still holds it. With no pending
			// panel, the image has no frame source.
			if (this.app.pendingPanel != null) {
				image.setFrameSource(this.app.pendingPanel.frame);
				this.app.pendingPanel.frame = null;
				System.gc();
			}
			image.setLayout(lm, 0, 2);
			widgets.addElement(image);
			appendItemsToPage(lm, "sendplace", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Login page built directly on MainCanvas.mapView like page 5: welcome and register texts,
		// then "username" and "password" fields prefilled from app.username and app.password when
		// set. It ends with an "enter" button (setOffset 5000) and a "signup" button (5079).
		case 8:
		{
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null, "  ", null,
					null, false, 65536);
			header.setLayout(lm, 0, 0);
			MainCanvas.mapView.addWidget(header);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_welcome"), null, null,
					MainCanvas.secondaryBuffer);
			label.setLayout(lm, 0, 1);
			label.markDirty(true);
			MainCanvas.mapView.addWidget(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_aboutregister"), null, null, null);
			label.setLayout(lm, 0, 3);
			MainCanvas.mapView.addWidget(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_watchword"), null, null,
					MainCanvas.secondaryBuffer);
			label.setLayout(lm, 0, 6);
			label.markDirty(true);
			MainCanvas.mapView.addWidget(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "username", null, null, null,
					MainCanvas.primaryBuffer, 64, 2);
			field.setLayout(lm, 0, 7);
			if (this.app.username != null) {
				field.setText(this.app.username);
			}
			// The hint is "<reg_username>(<clicktoinput>)", the two translated texts with the
			// second in parentheses; the password hint below is built the same way.
			field.setHint(new StringBuffer().append(TextUtils.translate("|:reg_username"))
					.append("(").append(TextUtils.translate("|:clicktoinput")).append(")").toString());
			MainCanvas.mapView.addWidget(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			field = new ChoiceGroupItem(this.app.display, this.app, "password", null, null, null,
					MainCanvas.primaryBuffer, 64, 1);
			field.setInputMode(8);
			field.setLayout(lm, 0, 8);
			if (this.app.password != null) {
				field.setText(this.app.password);
			}
			field.setHint(new StringBuffer().append(TextUtils.translate("|:reg_loginpassword")).append("(")
					.append(TextUtils.translate("|:clicktoinput")).append(")").toString());
			MainCanvas.mapView.addWidget(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			ExpandableItem button = new ExpandableItem("enter", null, TextUtils.translate("|:reg_enter"), null, null,
					null, null);
			button.setLayout(lm, 0, 9);
			button.setOffset(5000, 0);
			button.setCollapsed(true);
			MainCanvas.mapView.addWidget(button);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			MainCanvas.mapView.addWidget(spacer);
			button = new ExpandableItem("signup", null, TextUtils.translate("|:menu_sign"), null, null, null, null);
			button.setLayout(lm, 0, 10);
			button.setOffset(5079, 0);
			button.setCollapsed(true);
			MainCanvas.mapView.addWidget(button);
			applyItemsToPage(lm, "login", 0);
			return;
		}
		// Optional place details: a three-row "description" field and a "tag" field, prefilled
		// from this object's description and tags. listCommunities then fetches the communities,
		// and its callback receives the last spacer. Page 67 builds the same form with
		// "descriptionattach" and "tagattach".
		case 9:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "description", null,
					TextUtils.translate("|:place_discription"), null, MainCanvas.primaryBuffer, 16777216, 1);
			field.setLayout(lm, 0, 1);
			field.setRows(3);
			if (this.description != null) {
				field.setText(this.description);
			}
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			field = new ChoiceGroupItem(this.app.display, this.app, "tag", null, TextUtils.translate("|:place_tag"),
					null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 1);
			if (this.tags != null) {
				field.setText(this.tags);
			}
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			// app.elapsedTime is the first argument here, as in getProfile, readMessage and every
			// setting call in runNextAction; addPlaceInfo compares owner ids with the same value.
			pendingRequestId = MainCanvas.connection.getApi().listCommunities(this.app.elapsedTime,
					new CommunityListCallback(this.app, spacer));
			appendItemsToPage(lm, "sendplacemore", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Place lists in four sections added in the order 100 (latest), 101 (nearby), 103
		// (friends' places) and 102 (mine). A section number names a section rather than its
		// position, and each loader key names its feed.
		case 10:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:place_list_new"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader("#type=latest#", this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:place_list_near"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=nearby#", this.app);
			loader.setLayout(lm, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table3", 101, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:place_list_friend"), null, null, false, 65536);
			header.setLayout(lm, 1, 103);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 103, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=friendplace#", this.app);
			loader.setLayout(lm, 103, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table1", 103, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:place_list_mine"), null, null, false, 65536);
			header.setLayout(lm, 1, 102);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 102, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=mine#", this.app);
			loader.setLayout(lm, 102, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table2", 102, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// People lists added in the order 102 (new), 101 (nearby), 100 (friends) and 103 (active).
		// The menu keys table1, table2, table and table3 follow the section numbers, not the
		// order.
		case 11:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:people_list_new"), null, null, false, 65536);
			header.setLayout(lm, 1, 102);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 102, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader("#type=peoplenew#", this.app);
			loader.setLayout(lm, 102, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table1", 102, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:people_list_nearby"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=peoplenearby#", this.app);
			loader.setLayout(lm, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table2", 101, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:people_list_friend"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=friends#", this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:people_list_active"), null, null, false, 65536);
			header.setLayout(lm, 1, 103);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 103, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=peopleactive#", this.app);
			loader.setLayout(lm, 103, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table3", 103, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Place detail, built like page 30 but with loader keys "#type=getplace" and
		// "#type=getplacemore" plus the parameters.
		case 12:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_overview"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=getplace").append(params).toString(), this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_more"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader(new StringBuffer().append("#type=getplacemore").append(params).toString(), this.app);
			loader.setLayout(lm, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table1", 101, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Person detail with loader keys "#type=getpeople" and "#type=getpeoplemore"; page 38
		// builds the same sections with the "addfrienddetail" menus.
		case 13:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_about"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=getpeople").append(params).toString(), this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_more"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader(new StringBuffer().append("#type=getpeoplemore").append(params).toString(), this.app);
			loader.setLayout(lm, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table1", 101, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Search page with sections 200 (directories), 500 and 100; sections 500 and 100 both take
		// the "searchchoose" menu items.
		case 17:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_directories"), null, null, false, 65536);
			header.setLayout(lm, 1, 200);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 200, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader("#type=search#", this.app);
			loader.setLayout(lm, 200, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 200, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:search_table2"), null, null, false, 65536);
			header.setLayout(lm, 1, 500);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 500, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=searchpoiplace#", this.app);
			loader.setLayout(lm, 500, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "searchchoose", 500, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:search_table3"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=searchpeople#", this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "searchchoose", 100, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Nearby list: after the page is shown, search runs with the current coordinates from
		// MainCanvas.gameState, and the results go to a ListRequestCallback holding the spacer.
		case 18:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			// The coordinates are read when the page is built, so the list reflects the position
			// at that moment.
			pendingRequestId = MainCanvas.connection.getApi().search(1, ListSort.DESCENDING, ListScope.ALL,
					MainCanvas.gameState.getPosition().getCoordinates(), FilterModes.NONE, null,
					new ListRequestCallback(this.app, spacer, 600, 0, 10, 0, SortKeys.BY_DISTANCE,
							PrivacyLevels.PUBLIC, 4));
			return;
		}
		// Registration chooser: its two rows open page 21 (SMS) or page 22 (e-mail) through their
		// params, with setOffset 5036 and 5037.
		case 19:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_watchword"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(lm, 0, 1);
			label.markDirty(true);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ItemListWidget list = new ItemListWidget(IconCache.getIconById(43), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_withsms"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 6);
			list.setOffset(5036, 0);
			list.params = "#pagetype=21#";
			widgets.addElement(list);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			list = new ItemListWidget(IconCache.getIconById(44), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_withemail"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 7);
			list.setOffset(5037, 0);
			list.params = "#pagetype=22#";
			widgets.addElement(list);
			appendItemsToPage(lm, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Chooser like page 19, but its rows open pages 25 and 26 with setOffset 5035 and 5039.
		case 20:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_watchword"), null,
					null, MainCanvas.secondaryBuffer);
			label.setLayout(lm, 0, 1);
			label.markDirty(true);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ItemListWidget list = new ItemListWidget(IconCache.getIconById(43), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_withsms"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 6);
			list.setOffset(5035, 0);
			list.params = "#pagetype=25#";
			widgets.addElement(list);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			list = new ItemListWidget(IconCache.getIconById(44), null, 0, this.app);
			list.addItem(TextUtils.translate("|:reg_viaemail"), true, 0, null, null);
			list.setMode(0);
			list.setLayout(0, 0, 7);
			list.setOffset(5039, 0);
			list.params = "#pagetype=26#";
			widgets.addElement(list);
			appendItemsToPage(lm, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Phone registration. Both forms prefill "displayname" from app.sessionKey and show a
		// verification image that requestVerifyCode loads into the ImageItem through
		// ResultHandler5.
		case 21:
		{
			// When MainCanvas.isChinaServer() is true and MainCanvas.deviceInfo is not empty, the
			// form has no phone field and uses the "phonereg" menu. Otherwise a "phone" field
			// comes first and the menu is "smsreg".
			if (MainCanvas.isChinaServer() && !MainCanvas.deviceInfo.equals("")) {
				TextInputField spacer = new TextInputField(null, null, 3);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_phoneregmessage"),
						null, null, null);
				label.setLayout(lm, 0, 1);
				widgets.addElement(label);
				spacer = new TextInputField(null, null, 3);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "displayname", null,
						TextUtils.translate("|:reg_displayname"), null, MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				if (this.app.sessionKey != null) {
					field.setText(this.app.sessionKey);
				}
				widgets.addElement(field);
				field = new ChoiceGroupItem(this.app.display, this.app, "vcode", null,
						TextUtils.translate("|:reg_vcode"), null, MainCanvas.primaryBuffer, 64, 4);
				field.setLayout(lm, 0, 7);
				widgets.addElement(field);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				ImageItem image = new ImageItem(null, null, false, null, null, 0, 0, 4, 32);
				image.setLayout(lm, 0, 7);
				widgets.addElement(image);
				// The verification request id is not kept in pendingRequestId; the handler holds
				// the image it fills.
				MainCanvas.connection.getApi().requestVerifyCode(new ResultHandler5(this.app, image));
				appendItemsToPage(lm, "phonereg", 0, widgets);
				MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
				return;
			}
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_smsregmessage"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "phone", null,
					TextUtils.translate("|:reg_phonenum"), null, MainCanvas.primaryBuffer, 64, 8);
			field.setLayout(lm, 0, 6);
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "displayname", null,
					TextUtils.translate("|:reg_displayname"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			if (this.app.sessionKey != null) {
				field.setText(this.app.sessionKey);
			}
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "vcode", null, TextUtils.translate("|:reg_vcode"),
					null, MainCanvas.primaryBuffer, 64, 4);
			field.setLayout(lm, 0, 7);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ImageItem image = new ImageItem(null, null, false, null, null, 0, 0, 4, 32);
			image.setLayout(lm, 0, 7);
			widgets.addElement(image);
			MainCanvas.connection.getApi().requestVerifyCode(new ResultHandler5(this.app, image));
			appendItemsToPage(lm, "smsreg", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// E-mail registration: "email", "password", "passwordconfirm" and "displayname" fields,
		// with input mode 8 on the two password fields.
		case 22:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "email", null,
					TextUtils.translate("|:reg_email"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 6);
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "password", null,
					TextUtils.translate("|:reg_password"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			field.setInputMode(8);
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "passwordconfirm", null,
					TextUtils.translate("|:reg_passwordconfirm"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 8);
			field.setInputMode(8);
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "displayname", null,
					TextUtils.translate("|:reg_displayname"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 9);
			widgets.addElement(field);
			appendItemsToPage(lm, "emailreg", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// One-label result page closed by the "okclean" items. Pages 23, 24, 27 and 28 share this
		// shape and differ only in the text shown.
		case 23:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_phoneregsuc"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			appendItemsToPage(lm, "okclean", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		case 24:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_emailregsuc"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			appendItemsToPage(lm, "okclean", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Reset request by phone: an explanatory label and a "phonenumber" field, closed by the
		// "phoneforgotsend" items.
		case 25:
		{
			// The top gap scales with the screen: screenHeight >> 3 is one eighth of it, so a
			// 320-pixel-high screen gives 40.
			TextInputField spacer = new TextInputField(null, null, MainCanvas.screenHeight >> 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_forgotsendphone"),
					null, null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "phonenumber", null, null, null,
					MainCanvas.primaryBuffer, 64, 2);
			field.setLayout(lm, 0, 9);
			widgets.addElement(field);
			appendItemsToPage(lm, "phoneforgotsend", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Reset request by e-mail, built like page 25 with an "email" field and the
		// "emailforgotsend" items.
		case 26:
		{
			TextInputField spacer = new TextInputField(null, null, MainCanvas.screenHeight >> 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_forgotsendemail"),
					null, null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "email", null, null, null,
					MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 9);
			widgets.addElement(field);
			appendItemsToPage(lm, "emailforgotsend", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// One-label result page with the "okclean" items, like pages 23, 24 and 28.
		case 27:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_findwithphone"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			appendItemsToPage(lm, "okclean", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		case 28:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_findwithemail"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			appendItemsToPage(lm, "okclean", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Location results: the header shows the translation of the "searchname" parameter.
		case 29:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			String searchName = TextUtils.findParam(params, "searchname");
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate(searchName), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			TextUtils.findParam(params, "searchtype");
			TextUtils.findParam(params, "searchcategory");
			TextUtils.findParam(params, "searchtag");
			// The loader key is "#type=locations" plus all parameters, so searchtype,
			// searchcategory and searchtag reach the feed inside that key.
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=locations").append(params).toString(), this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "table", 100, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Settings in three sections: 100 profile, filled by the ProfileEditor given to getProfile
		// with the spacer; 101 application; 102 privacy. Each choice reads its selection from
		// app.settingsString by key: "0" GPS, "4" pins, "8" detail scope, "5" invisibility, "6"
		// info and "7" content visibility.
		case 31:
		{
			MainCanvas.menuRequested = false;
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:setting_myprofile"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			pendingRequestId = MainCanvas.connection.getApi().getProfile(this.app.elapsedTime,
					new ProfileEditor(this.app, spacer));
			appendItemsToPage(lm, "savem", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:setting_app"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "gpsset", null,
					TextUtils.translate("|:common_gps"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 101, 11);
			field.setChoices(new String[] { TextUtils.translate("|:setting_on"), TextUtils.translate("|:setting_off") });
			// Integer.parseInt needs the stored value to be numeric; a missing or non-numeric key
			// throws NumberFormatException and the page is not built.
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "0")));
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "pins", null,
					TextUtils.translate("|:setting_pin"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 101, 14);
			// The pin choices are the literal counts 10, 20 and 30, so a stored index of 1 selects
			// 20.
			field.setChoices(new String[] { "10", "20", "30" });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "4")));
			widgets.addElement(field);
			// The language choice appears only when app.useLocalLang is set. With localeMismatch
			// its second option is app.localLabel and is preselected; otherwise the second option
			// is app.englishLabel and the first is preselected.
			if (this.app.useLocalLang) {
				ChoiceGroupItem language = new ChoiceGroupItem(this.app.display, this.app, "language", null,
						TextUtils.translate("|:setting_lang"), null, MainCanvas.primaryBuffer, 64, 1);
				language.setLayout(lm, 101, 14);
				if (this.app.localeMismatch) {
					language.setChoices(new String[] { TextUtils.translate("|:setting_eng"), this.app.localLabel });
					language.setSelectedIndex(1);
				} else {
					language.setChoices(new String[] { TextUtils.translate("|:setting_eng"), this.app.englishLabel });
					language.setSelectedIndex(0);
				}
				widgets.addElement(language);
			}
			field = new ChoiceGroupItem(this.app.display, this.app, "detailshowset", null,
					TextUtils.translate("|:setting_showdetail"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 101, 15);
			field.setChoices(new String[] { TextUtils.translate("|:setting_showdetailfriends"),
					TextUtils.translate("|:setting_showdetailall") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "8")));
			widgets.addElement(field);
			appendItemsToPage(lm, "saveapp", 101, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:setting_security"), null, null, false, 65536);
			header.setLayout(lm, 1, 102);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 102, 10);
			widgets.addElement(spacer);
			field = new ChoiceGroupItem(this.app.display, this.app, "invisibility", null,
					TextUtils.translate("|:setting_invi"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 102, 11);
			field.setChoices(new String[] { TextUtils.translate("|:setting_hide"), TextUtils.translate("|:setting_show") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "5")));
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "showinfoto", null,
					TextUtils.translate("|:setting_showinfo"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 102, 11);
			field.setChoices(new String[] { TextUtils.translate("|:setting_everyone"),
					TextUtils.translate("|:setting_friends") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "6")));
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "showcontentto", null,
					TextUtils.translate("|:setting_showcon"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 102, 11);
			field.setChoices(new String[] { TextUtils.translate("|:setting_everyone"),
					TextUtils.translate("|:setting_friends") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "7")));
			widgets.addElement(field);
			appendItemsToPage(lm, "savesec", 102, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Rating picker identical to page 3 except for the "poirate" menu items.
		case 32:
		{
			SelectField select = new SelectField("choicerate", null, TextUtils.translate("|:common_rating"), null, null, 262144);
			select.setLayout(0, 0, 1);
			widgets.addElement(select);
			ContentPanel option = new ContentPanel("rate1", null, "1", null, null, null);
			option.setLayout(0, 1, 11);
			widgets.addElement(option);
			option = new ContentPanel("rate2", null, "2", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate3", null, "3", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate4", null, "4", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			option = new ContentPanel("rate5", null, "5", null, null, null);
			option.setLayout(0, 1, 12);
			widgets.addElement(option);
			appendItemsToPage(lm, "poirate", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// GPS-only setting with the same "gpsset" field and settings key "0" as page 31, shown
		// with mode 0.
		case 33:
		{
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "gpsset", null,
					TextUtils.translate("|:common_gps"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(0, 0, 11);
			field.setChoices(new String[] { TextUtils.translate("|:setting_on"), TextUtils.translate("|:setting_off") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "0")));
			widgets.addElement(field);
			appendItemsToPage(lm, "savegps", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 0, pageType);
			return;
		}
		// Messages in sections 100 (friend requests, "message" menu) and 102 (messages, "message2"
		// menu).
		case 34:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:message_friendreq"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader("#type=messagefriend#", this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "message", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:message_mess"), null, null, false, 65536);
			header.setLayout(lm, 1, 102);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 102, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader("#type=message#", this.app);
			loader.setLayout(lm, 102, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "message2", 102, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Compose form: a recipient list in mode 1 with the "url" parameter, a "subject" field and
		// a three-row "text" field.
		case 35:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 102, 10);
			widgets.addElement(spacer);
			ItemListWidget list = new ItemListWidget(IconCache.getIconById(4848), null, 0, this.app);
			list.setLayout(0, 0, 20);
			list.setMode(1);
			list.setUrl(TextUtils.findParam(params, "url"));
			list.addItem(new StringBuffer().append(TextUtils.translate("|:message_writeto")).append(":").toString(),
					false, 0, null, null);
			widgets.addElement(list);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "subject", null,
					TextUtils.translate("|:message_sub"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			String subjectText;
			// The subject is prefilled only when the parameter is present and non-empty, so a
			// reply can carry its subject while a new message starts blank.
			if ((subjectText = TextUtils.findParam(params, "subject")) != null && subjectText.length() > 0) {
				field.setText(subjectText);
			}
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			field = new ChoiceGroupItem(this.app.display, this.app, "text", null, TextUtils.translate("|:message_text"),
					null, MainCanvas.primaryBuffer, 16777216, 1);
			field.setLayout(lm, 0, 7);
			field.setRows(3);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "writemessage", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			// The recipient row is added after startMapScreen and shows the "name" parameter with
			// 5008. Its params open page 13 for that person, so peopleid 42 gives
			// "#pagetype=13#peopleid=42#".
			list.addItem(TextUtils.findParam(params, "name"), true, 5008,
					new StringBuffer().append("#pagetype=13#peopleid=").append(TextUtils.findParam(params, "peopleid"))
					.append("#").toString(), list.getItemFont());
			return;
		}
		// Message view: sender, date and subject rows come from the parameters, and the list is
		// not selectable.
		case 36:
		{
			ItemListWidget list = new ItemListWidget(IconCache.getIconById(4848), null, 0, this.app);
			list.setLayout(0, 0, 20);
			list.setMode(0);
			list.setUrl(TextUtils.findParam(params, "url"));
			list.addItem(new StringBuffer().append(TextUtils.translate("|:message_from")).append(":")
					.append(TextUtils.findParam(params, "from")).toString(), true, 0, null, null);
			// "date" must parse as a long or Long.parseLong throws; TimeFormat.formatDate turns it
			// into the shown text.
			long sendTime = Long.parseLong(TextUtils.findParam(params, "date"));
			list.addItem(new StringBuffer().append(TextUtils.translate("|:message_date")).append(":")
					.append(TimeFormat.formatDate(sendTime)).toString(), true, 0, null, null);
			list.addItem(new StringBuffer().append(TextUtils.translate("|:message_sub")).append(":")
					.append(TextUtils.findParam(params, "subject")).toString(), true, 0, null, null);
			list.setSelectable(false);
			widgets.addElement(list);
			TextInputField spacer = new TextInputField(null, null, 10);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			// readMessage fetches the body for "messageid", and the ShareResultHandler gets the
			// spacer and the sender name.
			pendingRequestId = MainCanvas.connection.getApi().readMessage(this.app.elapsedTime,
					Long.parseLong(TextUtils.findParam(params, "messageid")),
					new ShareResultHandler(this.app, spacer, TextUtils.findParam(params, "from")));
			appendItemsToPage(lm, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// User search form: a "displayname" field and a "search" button with setOffset 5057. Page
		// 51 is the same form for places, with "searchplace" and 5065.
		case 37:
		{
			TextInputField spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "displayname", null,
					TextUtils.translate("|:message_searchuser"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			field.setHint(TextUtils.translate("|:reg_displayname"));
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem("search", null, TextUtils.translate("|:common_search"), null,
					null, null, null);
			button.setLayout(lm, 0, 9);
			button.setOffset(5057, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Person detail identical to page 13 in sections and loader keys, but closed by the
		// "addfrienddetail" and "addfrienddetail1" items.
		case 38:
		{
			TreeWidget tree = new TreeWidget(null, null, null, null);
			tree.setTabState(1, true);
			tree.setLayoutFlags(256);
			tree.setFramed(false);
			tree.markLaidOut(true);
			tree.setLayout(lm, 0, 1);
			widgets.addElement(tree);
			LabelItem header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_about"), null, null, false, 65536);
			header.setLayout(lm, 1, 100);
			widgets.addElement(header);
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 100, 10);
			widgets.addElement(spacer);
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=getpeople").append(params).toString(), this.app);
			loader.setLayout(lm, 100, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "addfrienddetail", 100, widgets);
			header = new LabelItem(0, 0, 0, MainCanvas.primaryCanvas.getLineHeight() + 4, null,
					TextUtils.translate("|:common_more"), null, null, false, 65536);
			header.setLayout(lm, 1, 101);
			widgets.addElement(header);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 101, 10);
			widgets.addElement(spacer);
			loader = new FeedLoader(new StringBuffer().append("#type=getpeoplemore").append(params).toString(), this.app);
			loader.setLayout(lm, 101, 10);
			widgets.addElement(loader);
			appendItemsToPage(lm, "addfrienddetail1", 101, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 4, pageType);
			return;
		}
		// Display-scope setting read from settings key "8", the same key page 31's detail field
		// uses, shown with mode 0.
		case 50:
		{
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "displayscope", null,
					TextUtils.translate("|:misc_displayscope"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(0, 0, 11);
			field.setChoices(new String[] { TextUtils.translate("|:misc_friend"), TextUtils.translate("|:misc_all") });
			field.setSelectedIndex(Integer.parseInt(TextUtils.findParam(this.app.settingsString, "8")));
			widgets.addElement(field);
			appendItemsToPage(lm, "savescope", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 0, pageType);
			return;
		}
		// Place search form; see page 37 for the shared shape.
		case 51:
		{
			TextInputField spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "searchplace", null,
					TextUtils.translate("|:location_setlocto"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem("search", null, TextUtils.translate("|:common_search"), null,
					null, null, null);
			button.setLayout(lm, 0, 9);
			button.setOffset(5065, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "regchoose", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Advanced place search results: content, sortby, createdby and every other parameter
		// reach the loader inside the key "#type=advanced" plus the parameters. Page 81 does the
		// same with "#type=advancedpeople".
		case 55:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			TextUtils.findParam(params, "content");
			TextUtils.findParam(params, "sortby");
			TextUtils.findParam(params, "createdby");
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=advanced").append(params).toString(), this.app);
			loader.setLayout(lm, 0, 10);
			widgets.addElement(loader);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// License text, three lines per page. When licenseLines is null, the page holds only the
		// "lic" menu items and paging is still switched on.
		case 56:
		{
			if (this.app.licenseLines != null) {
                // pageCount is the line count divided by three, rounded up: 6 lines give 2 pages
                // and 7 lines give 3.
                int num = this.app.licenseLines.size();
                if (num % 3 == 0) {
                	PageNavigator.pageCount = num / 3;
                } else {
                	PageNavigator.pageCount = num / 3 + 1;
                }
                // 每页三行
                for (int i = 0; i < (PageNavigator.currentPage == PageNavigator.pageCount ? (num - (PageNavigator.pageCount - 1) * 3) : 3); i++) {
            		// Line i of page p is element i + (p - 1) * 3, so page 2 shows elements 3, 4
            		// and 5. The last page shows only the remainder: with 7 lines, page 3 shows 7
            		// - 2 * 3 = 1 line.
            		LabelledTextItem lic1 = new LabelledTextItem(null, null, (String) this.app.licenseLines.elementAt(i + (PageNavigator.currentPage - 1) * 3), null, null, null);
                    lic1.setLayout(lm, 0, 1);
    	        	widgets.addElement(lic1);
        			EmptyLayoutView lic2 = new EmptyLayoutView();
        			lic2.setLayout(lm, 0, 2);
    	        	widgets.addElement(lic2);
            	}
            	// The "p / n" indicator and the arrows appear only when there is more than one
            	// page.
            	if (PageNavigator.pageCount > 1) {
                    LabelledTextItem lic1 = new LabelledTextItem(null, null,
                    		((new StringBuffer()).append("").append(PageNavigator.currentPage).append(" / ").append(PageNavigator.pageCount)).toString(), null, null, null);
                    lic1.setLayout(lm, 0, 1);
    	        	widgets.addElement(lic1);
                    EmptyLayoutView lic2 = new EmptyLayoutView();
    	        	lic2.setLayout(lm, 0, 2);
    	        	widgets.addElement(lic2);
	            	// "<<" (setOffset 5072) is shown when not on the first page, and ">>" (5073)
	            	// when not on the last, so page 2 of 3 shows both.
	            	if (PageNavigator.currentPage > 1) {
	        			Widget lic3 = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
	                    lic3.setLayout(lm, 0, 3);
	                    lic3.setOffset(5072, 0);
	                    widgets.addElement(lic3);
	        			LabelledTextItem lic4 = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
	        			lic4.setLayout(lm, 0, 4);
	                    widgets.addElement(lic4);
	            	}
	            	if (PageNavigator.currentPage < PageNavigator.pageCount) {
	        			Widget lic5 = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
	                    lic5.setLayout(lm, 0, 5);
	                    lic5.setOffset(5073, 0);
	                    widgets.addElement(lic5);
	            	}
            	}
			}
			// Paging is switched on in the map view whether or not any license lines exist.
			MainCanvas.mapView.setPagingEnabled(true);
            appendItemsToPage(lm, "lic", 0, widgets);
            MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Whitelist registration: one "displayname" field with the "whitelistreg" menu items.
		case 57:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:reg_whitelist"), null,
					null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "displayname", null,
					TextUtils.translate("|:reg_displayname"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "whitelistreg", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Whitelist result text: two translated labels, each followed by a space and then
		// MainCanvas.cachedLang or MainCanvas.cachedRegion and a period.
		case 58:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null,
					new StringBuffer().append(TextUtils.translate("|:reg_whitelistname")).append(" ")
					.append(MainCanvas.cachedLang).append(". ").append(TextUtils.translate("|:reg_whitelistpwd"))
					.append(" ").append(MainCanvas.cachedRegion).append(".").toString(), null, null, null);
			label.setLayout(lm, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "whitelist", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Place editor. The picture delete and add buttons (setOffset 5081 and 5083) are added
		// whether or not the current screen has a target.
		case 61:
		{
			TextInputField spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:edit_place"), null, null, null);
			label.setLayout(lm, 0, 1);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 3);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			// With a target, the fields are prefilled: "Name" from the account name, "Description"
			// from getLabel, "Tags" from getExtras, "Address" from getDescription and "Url" from
			// getUrl. Each field stays empty when its value is null.
			if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.target != null) {
				ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "Name", null,
						TextUtils.translate("|:edit_place_name"), null, MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				if (MainCanvas.currentScreen.target.getAccount() != null && MainCanvas.currentScreen.target.getAccount().getName() != null) {
					field.setText(MainCanvas.currentScreen.target.getAccount().getName());
				}
				widgets.addElement(field);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				field = new ChoiceGroupItem(this.app.display, this.app, "Description", null,
						TextUtils.translate("|:edit_place_desc"), null, MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				if (MainCanvas.currentScreen.target.getLabel() != null) {
					field.setText(MainCanvas.currentScreen.target.getLabel());
				}
				widgets.addElement(field);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				field = new ChoiceGroupItem(this.app.display, this.app, "Tags", null,
						TextUtils.translate("|:edit_place_tags"), null, MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				// Tags are joined with a space after each one, so ["a", "b"] becomes "a b " with a
				// trailing space.
				Vector tags;
				if (MainCanvas.currentScreen.target.getExtras() != null &&
						(tags = MainCanvas.currentScreen.target.getExtras()) != null && tags.size() > 0) {
					String s = "";
					for (int l = 0; l < tags.size(); l++) {
						s = new StringBuffer().append(s).append(tags.elementAt(l)).append(" ").toString();
					}
					field.setText(s);
				}
				widgets.addElement(field);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				field = new ChoiceGroupItem(this.app.display, this.app, "Address", null,
						TextUtils.translate("|:edit_place_address"), null, MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				if (MainCanvas.currentScreen.target.getDescription() != null) {
					field.setText(MainCanvas.currentScreen.target.getDescription());
				}
				widgets.addElement(field);
				spacer = new TextInputField(null, null, 5);
				spacer.setLayout(lm, 0, 5);
				widgets.addElement(spacer);
				field = new ChoiceGroupItem(this.app.display, this.app, "Url", null, "URL", null,
						MainCanvas.primaryBuffer, 64, 1);
				field.setLayout(lm, 0, 7);
				if (MainCanvas.currentScreen.target.getUrl() != null) {
					field.setText(MainCanvas.currentScreen.target.getUrl());
				}
				widgets.addElement(field);
			}
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem("delpic", null, TextUtils.translate("|:edit_place_del_pic"), null,
					null, null, null);
			button.setLayout(0, 0, 11);
			button.setOffset(5081, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			button = new ExpandableItem("addpic", null, TextUtils.translate("|:edit_place_add_pic"), null, null, null, null);
			button.setLayout(0, 0, 12);
			button.setOffset(5083, 0);
			button.setCollapsed(true);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "editplace", 0, widgets);
			// As on the file pages, the target moves to the new screen, so later picture and
			// delete pages still find it in MainCanvas.currentScreen.target.
			ResponseHolder holder;
			if (MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Picture delete list under the "editmyplacedelpic" select. Each entry of the target
		// becomes a ContentPanel named by its index ("0", "1", ...) that carries the entry's title
		// and id.
		case 62:
		{
			SelectField select = new SelectField("editmyplacedelpic", null, TextUtils.translate("|:edit_place_del_pic"),
					null, null, 524288);
			select.setLayout(0, 0, 1);
			widgets.addElement(select);
			ResponseHolder holder;
			if (MainCanvas.currentScreen != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			// The holder is the target of the screen being left; without one the select is shown
			// with no options, and nothing is copied to the new screen.
			if (holder != null) {
				Vector entries;
				// A null entries vector gives a count of zero, so no picture options are added.
				int count = (entries = holder.getEntries()) == null ? 0 : entries.size();
				if (entries != null && count > 0) {
					for (int j = 0; j < count; j++) {
						PersonEntry person;
						String name = (person = (PersonEntry) entries.elementAt(j)).getTitle();
						long id = person.getId();
						ContentPanel option = new ContentPanel(new StringBuffer().append("").append(j).toString(),
								IconCache.getIconById(4848), name, new StringBuffer().append("").append(j).toString(),
								null, id, null, 48, 48);
						option.setLayout(0, 1, 11);
						widgets.addElement(option);
					}
				}
			}
			appendItemsToPage(lm, "editplacedelpic", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Attachment form: "attachplacename", a more-info button with setOffset 5090, and the
		// "upload" parameter shown as the file name.
		case 65:
		{
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "attachplacename", null,
					TextUtils.translate("|:place_placename"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 1);
			widgets.addElement(field);
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ExpandableItem button = new ExpandableItem(null, null, TextUtils.translate("|:place_moreinfo"), null, null,
					null, null);
			button.setLayout(lm, 0, 1);
			button.setCollapsed(true);
			button.setOffset(5090, 0);
			widgets.addElement(button);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 20);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem("file", null, TextUtils.translate("|:common_filename"), null,
					null, null);
			label.setLayout(lm, 0, 7);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 20);
			widgets.addElement(spacer);
			String filename = TextUtils.findParam(params, "upload");
			label = new LabelledTextItem("filename", null, filename, null, null, null);
			label.setLayout(lm, 0, 7);
			widgets.addElement(label);
			// The same name is stored in app.commandRouter.fileName, so it outlasts this screen's
			// widgets.
			this.app.commandRouter.fileName = filename;
			appendItemsToPage(lm, "sendattach", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Attachment details, built like page 9 with the field names "descriptionattach" and
		// "tagattach" and the "sendattachmore" items.
		case 67:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "descriptionattach", null,
					TextUtils.translate("|:place_discription"), null, MainCanvas.primaryBuffer, 16777216, 1);
			field.setLayout(lm, 0, 1);
			field.setRows(3);
			if (this.description != null) {
				field.setText(this.description);
			}
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			field = new ChoiceGroupItem(this.app.display, this.app, "tagattach", null, TextUtils.translate("|:place_tag"),
					null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 1);
			if (this.tags != null) {
				field.setText(this.tags);
			}
			widgets.addElement(field);
			spacer = new TextInputField(null, null, 10);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			pendingRequestId = MainCanvas.connection.getApi().listCommunities(this.app.elapsedTime,
					new CommunityListCallback(this.app, spacer));
			appendItemsToPage(lm, "sendattachmore", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Share message: a "sharesubject" field prefilled according to shareType and a three-row
		// "sharetext" field.
		case 68:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(0, 0, 10);
			widgets.addElement(spacer);
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "sharesubject", null,
					TextUtils.translate("|:message_sub"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(lm, 0, 7);
			if (shareType == 0) {
				field.setText(TextUtils.translate("|:message_sharetitlem"));
			} else {
				field.setText(TextUtils.translate("|:message_sharetitlep"));
			}
			widgets.addElement(field);
			field = new ChoiceGroupItem(this.app.display, this.app, "sharetext", null,
					TextUtils.translate("|:message_text"), null, MainCanvas.primaryBuffer, 16777216, 1);
			field.setLayout(lm, 0, 7);
			field.setRows(3);
			widgets.addElement(field);
			appendItemsToPage(lm, "writeshare", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Icon capture, the counterpart of page 6 with the "newicon" menu; page 70 takes its
		// frame.
		case 69:
		{
			System.gc();
			Panel panel = new Panel(this.app);
			panel.setLayout(lm, 0, 1);
			widgets.addElement(panel);
			this.app.setPendingPanel(panel);
			appendItemsToPage(lm, "newicon", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 3, pageType);
			return;
		}
		// Icon confirmation: shows the frame captured on page 69 and ends with the "sendicon"
		// items.
		case 70:
		{
			TextInputField spacer = new TextInputField(null, null, 15);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			ImageItem image = new ImageItem(null, null, false, "www", null, 0, 0, 4, 32);
			// The frame is handed over and released from the panel exactly as on page 7.
			if (this.app.pendingPanel != null) {
				image.setFrameSource(this.app.pendingPanel.frame);
				this.app.pendingPanel.frame = null;
				System.gc();
			}
			image.setLayout(lm, 0, 2);
			widgets.addElement(image);
			appendItemsToPage(lm, "sendicon", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Network setting with two choices.
		case 77:
		{
			ChoiceGroupItem field = new ChoiceGroupItem(this.app.display, this.app, "netset", null,
					TextUtils.translate("|:menu_netset"), null, MainCanvas.primaryBuffer, 64, 1);
			field.setLayout(0, 0, 1);
			field.setChoices(new String[] { TextUtils.translate("|:netsetwap"), TextUtils.translate("|:netsetnet") });
			// Index 0 is selected when MainCanvas.networkOnly is true and 1 otherwise, the same
			// flag page 200 reports as "cmwap" or "cmnet".
			field.setSelectedIndex(MainCanvas.networkOnly ? 0 : 1);
			widgets.addElement(field);
			appendItemsToPage(lm, "savenetset", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 0, pageType);
			return;
		}
		// Delete-place confirmation shown with mode 7; align 0 is passed for the menu items
		// whatever lm is.
		case 78:
		{
			TextInputField spacer = new TextInputField(null, null, 10);
			spacer.setLayout(0, 0, 6);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null, TextUtils.translate("|:delplacetip"), null, null, null);
			label.setLayout(0, 0, 1);
			widgets.addElement(label);
			appendItemsToPage(0, "delplace", 0, widgets);
			ResponseHolder holder;
			// The target carries over to the confirmation screen, so the delete acts on the place
			// the previous screen showed.
			if (MainCanvas.currentScreen.target != null) {
				holder = MainCanvas.currentScreen.target;
			} else {
				holder = null;
			}
			MainCanvas.startMapScreen(null, null, widgets, 7, pageType);
			if (holder != null) MainCanvas.currentScreen.target = holder;
			break;
		}
		// Advanced people search results; see page 55 for how the parameters reach the loader.
		case 81:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			TextUtils.findParam(params, "content");
			TextUtils.findParam(params, "sortbypeople");
			TextUtils.findParam(params, "createdby");
			FeedLoader loader = new FeedLoader(new StringBuffer().append("#type=advancedpeople").append(params).toString(), this.app);
			loader.setLayout(lm, 0, 10);
			widgets.addElement(loader);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "table", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			break;
		}
		// Result text with app.username and app.password placed after two translated labels,
		// closed by "phoneregok".
		case 86:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null,
					new StringBuffer().append(TextUtils.translate("|:reg_whitelistname")).append(" ")
					.append(this.app.username).append(". ").append(TextUtils.translate("|:reg_whitelistpwd"))
					.append(" ").append(this.app.password).append(".").toString(), null, null, null);
			label.setLayout(lm, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "phoneregok", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		// Same shape as page 86, but it starts with the phonegetpwdname text and ends with the
		// "phonegetpwd" items.
		case 87:
		{
			TextInputField spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			LabelledTextItem label = new LabelledTextItem(null, null,
					new StringBuffer().append(TextUtils.translate("|:phonegetpwdname")).append(" ")
					.append(this.app.username).append(". ").append(TextUtils.translate("|:reg_whitelistpwd"))
					.append(" ").append(this.app.password).append(".").toString(), null, null, null);
			label.setLayout(lm, 0, 12);
			widgets.addElement(label);
			spacer = new TextInputField(null, null, 5);
			spacer.setLayout(lm, 0, 5);
			widgets.addElement(spacer);
			appendItemsToPage(lm, "phonegetpwd", 0, widgets);
			MainCanvas.startMapScreen(null, null, widgets, 2, pageType);
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Appends a place's detail rows to popup, reading the place from popup.target.
	 */
	public final void addPlaceInfo(Popup popup, int layout) {
		ResponseHolder holder = null;

		if (popup != null) {
			holder = popup.target;
		}

		// When either the popup or its target is null, nothing is added.
		if (holder != null) {

			Vector entries = holder.getEntries();

			int index = 20;

			// The separator, the four-space indent and the line are single instances that are
			// bound to the popup several times, so one widget appears at several positions.
			TextInputField separator = new TextInputField(null, new int[] {0,0}, 10);
			separator.setLayout(0, layout, index ++);
			separator.setFilled(true);

			LabelledTextItem indent = new LabelledTextItem(null, null,
					"    ", null, null, null);
			indent.setLayout(0, layout, index ++);

			EmptyLayoutView line = new EmptyLayoutView();
			line.setLayout(0, layout, index ++);
			if (entries != null && entries.size() > 0) {

				// Each entry becomes a 32x32 image with setOffset 5017, whose picture loadImage
				// fetches by entry id; the TextResultHandler receives the image widget to fill.
				for (int i = 0; i < entries.size(); i++) {
					PersonEntry entry = (PersonEntry) entries.elementAt(i);
					Widget item = new ImageItem("", "", false,
							entry.getImageUrl(), null, 32,
							32, 1, 32);
					item.setOffset(5017,0);
					MainCanvas.connection.getApi().loadImage(
							entry.getId(), PlaceTypes.PHONE_TYPE,
							new TextResultHandler(this.app,
									item));
					item.setLayout(0, layout, index ++);
					popup.bindItem(item);
				}
			}

			// The separator is bound only after the images, so it sits between them and the text
			// rows.
			popup.bindItem(separator);

			String address = holder.getLabel();

			// Values ending in "null" are treated as missing. The phone and URL checks below use
			// the same test, because joining a null part into a string produces that text.
			if (address != null && address.endsWith("null")) {
				address = null;
			}

			if (address != null && address.length() > 0) {

				popup.bindItem(indent);

				LabelledTextItem item = new LabelledTextItem(null, IconCache.getIconById(151), address,
						null, null, null);
				item.setLayout(0, layout, index ++);
				popup.bindItem(item);

				popup.bindItem(line);
			}
			String info = holder.getDescription();

			if (info != null && info.endsWith("null")) {
				info = null;
			}

			if (info != null && info.length() > 0) {

				popup.bindItem(indent);

				LabelledTextItem item = new LabelledTextItem(null, IconCache.getIconById(152), info,
						null, null, null);
				item.setLayout(0, layout, index ++);
				popup.bindItem(item);

				popup.bindItem(line);
			}

			// The phone is "+" followed by the looked-up country code and the number: a key mapped
			// to 33 and the number 5550100 give "+335550100". A null number makes the text end in
			// "null", so the row is dropped.
			String phone = null;
			if (holder.getPhone() != null) {
				phone = new StringBuffer().append("+").append(
						lookupCountryCode(holder.getPhone().getCountry())).append(holder.getPhone().getNumber()).toString();
			}

			if (phone != null && phone.endsWith("null"))
				phone = null;
			if (phone != null && phone.length() > 0) {
				popup.bindItem(indent);

				Widget item = new LabelledTextItem(null, IconCache.getIconById(153),
						phone, phone, null, null);
				item.setLayout(0, layout, index ++);
                item.setOffset(5018,0);
                popup.bindItem(item);
				popup.bindItem(line);
			}
			// Joining with "" turns a null URL into the text "null", which the next check removes,
			// so only a real URL gets a row.
			String url = new StringBuffer().append("").append(holder.getUrl()).toString();

			if (url != null && url.endsWith("null"))
				url = null;
			if (url != null && url.length() > 0) {
				popup.bindItem(indent);
				Widget item = new LabelledTextItem(null, IconCache.getIconById(154),
						url, url, null, null);
				item.setLayout(0, layout, index ++);
                item.setOffset(5017,0);
                popup.bindItem(item);
				popup.bindItem(line);
			}

			// The wider gap is added when any of the four raw getters is non-null, tested before
			// the "null" filtering above.
			if (holder.getLabel() != null || holder.getDescription() != null
					|| holder.getPhone() != null || holder.getUrl() != null) {
				TextInputField gap = new TextInputField(null,
						null, 15);
				gap.setLayout(0, layout, index ++);
				popup.bindItem(gap);
			}
			popup.bindItem(indent);
			// The locate link uses setOffset 5055 here; addPoiInfo builds the same link with 5054.
			Widget link = new LabelledTextItem(null, null, TextUtils.translate(
			"|:place_locatmh"),
					"1", null, null);
            link.setLayout(0, layout, index ++);
            link.setOffset(5055, 0);
            popup.bindItem(link);

			// 仅地点的创建者可以编辑或删除
			if (popup.target != null && popup.target.getOwner() != null
					&& popup.target.getOwner().getId() == app.elapsedTime) {
				// This branch runs when the owner id equals app.elapsedTime, the value this class
				// also passes as the first argument of getProfile and the setting calls. It adds
				// an edit link (setOffset 5080) and a delete link (5082), each after its own line.
				EmptyLayoutView lineItem1 = new EmptyLayoutView();
				lineItem1.setLayout(0, layout, index ++);
				popup.bindItem(lineItem1);
				popup.bindItem(indent);

				Widget editLink = new LabelledTextItem(null,null, TextUtils
						.translate("|:edit_place"), "1", null, null);
				editLink.setLayout(0, layout,index ++);
				editLink.setOffset(5080, 0);
				popup.bindItem(editLink);

				EmptyLayoutView lineItem2 = new EmptyLayoutView();
				lineItem2.setLayout(0, layout, index ++);
				popup.bindItem(lineItem2);
				popup.bindItem(indent);

				Widget deleteLink = new LabelledTextItem(null, null, TextUtils
						.translate("|:edit_place_del_place"), "1", null, null);
				deleteLink.setLayout(0, layout, index ++);
				deleteLink.setOffset(5082, 0);
				popup.bindItem(deleteLink);
			} else {
				// Others may follow the place: 5023 adds it to their favourite places, read from
				// this page's "placeid".
				EmptyLayoutView followLine = new EmptyLayoutView();
				followLine.setLayout(0, layout, index ++);
				popup.bindItem(followLine);
				popup.bindItem(indent);

				Widget followLink = new LabelledTextItem(null, null, TextUtils
						.translate("|:place_follow"), "1", null, null);
				followLink.setLayout(0, layout, index ++);
				followLink.setOffset(5023, 0);
				popup.bindItem(followLink);
			}

			// Both branches end with the share link, setOffset 5078, whose layout value is index
			// without a further increment.
			EmptyLayoutView lastLine = new EmptyLayoutView();
			lastLine.setLayout(0, layout, index ++);
			popup.bindItem(lastLine);
			popup.bindItem(indent);

			Widget shareLink = new LabelledTextItem(null, null, TextUtils
					.translate("|:common_sharefri"), "1", null, null);
			shareLink.setLayout(0, layout, index);
            shareLink.setOffset(5078, 0);
            popup.bindItem(shareLink);
		}
	}

    /**
     * Fills the popup with the same rows as addPlaceInfo, but reads popup.rightButton, a
     * PendingRequest, and takes its images from getItems. It has no owner links, and its locate
     * and share links use 5054 and 5077.
     */
    public final void addPoiInfo(Popup popup, int layout) {
		PendingRequest page = null;

		if (popup != null) {
			page = popup.rightButton;
		}

		if (page != null) {
			// Each item is cast to PersonEntry, so getItems must hold only such entries.
			Vector entries = page.getItems();

			int index = 20;

			TextInputField separator = new TextInputField(null, new int[] {0,0}, 10);
			separator.setLayout(0, layout, index ++);
			separator.setFilled(true);

			LabelledTextItem indent = new LabelledTextItem(null, null,
					"    ", null, null, null);
			indent.setLayout(0, layout, index ++);

			EmptyLayoutView line = new EmptyLayoutView();
			line.setLayout(0, layout, index ++);
			if (entries != null && entries.size() > 0) {

				for (int i = 0; i < entries.size(); i++) {
					PersonEntry entry = (PersonEntry) entries.elementAt(i);
					Widget item = new ImageItem("", "", false,
							entry.getImageUrl(), null, 32,
							32, 1, 32);
					item.setOffset(5017,0);
					MainCanvas.connection.getApi().loadImage(
							entry.getId(), PlaceTypes.PHONE_TYPE,
							new TextResultHandler(this.app,
									item));
					item.setLayout(0, layout, index ++);
					popup.bindItem(item);
				}
			}

			popup.bindItem(separator);

			String address = page.getLabel();

			if (address != null && address.endsWith("null")) {
				address = null;
			}

			if (address != null && address.length() > 0) {

				popup.bindItem(indent);

				LabelledTextItem item = new LabelledTextItem(null, IconCache.getIconById(151), address,
						null, null, null);
				item.setLayout(0, layout, index ++);
				popup.bindItem(item);

				popup.bindItem(line);
			}
			String info = page.getDescription();

			if (info != null && info.endsWith("null")) {
				info = null;
			}

			if (info != null && info.length() > 0) {

				popup.bindItem(indent);

				LabelledTextItem item = new LabelledTextItem(null, IconCache.getIconById(152), info,
						null, null, null);
				item.setLayout(0, layout, index ++);
				popup.bindItem(item);

				popup.bindItem(line);
			}

			String phone = null;
			if (page.getPhone() != null) {
				phone = new StringBuffer().append("+").append(
						lookupCountryCode(page.getPhone().getCountry())).append(page.getPhone().getNumber()).toString();
			}

			if (phone != null && phone.endsWith("null"))
				phone = null;
			if (phone != null && phone.length() > 0) {
				popup.bindItem(indent);

				Widget item = new LabelledTextItem(null, IconCache.getIconById(153),
						phone, phone, null, null);
				item.setLayout(0, layout, index ++);
                item.setOffset(5018,0);
                popup.bindItem(item);
				popup.bindItem(line);
			}
			String url = new StringBuffer().append("").append(page.getUrl()).toString();

			if (url != null && url.endsWith("null"))
				url = null;
			if (url != null && url.length() > 0) {
				popup.bindItem(indent);
				Widget item = new LabelledTextItem(null, IconCache.getIconById(154),
						url, url, null, null);
				item.setLayout(0, layout, index ++);
                item.setOffset(5017,0);
                popup.bindItem(item);
				popup.bindItem(line);
			}

			if (page.getLabel() != null || page.getDescription() != null
					|| page.getPhone() != null || page.getUrl() != null) {
				TextInputField gap = new TextInputField(null,null, 15);
				gap.setLayout(0, layout, index ++);
				popup.bindItem(gap);
			}
			popup.bindItem(indent);
			Widget link = new LabelledTextItem(null, null, TextUtils.translate(
			"|:place_locatmh"),
					"1", null, null);
            link.setLayout(0, layout, index ++);
            link.setOffset(5054, 0);
            popup.bindItem(link);

			// Before the share link, the shared line widget is bound again instead of a new line
			// being created.
			popup.bindItem(line);
			popup.bindItem(indent);

			Widget shareLink = new LabelledTextItem(null, null, TextUtils
					.translate("|:common_sharefri"), "1", null, null);
			shareLink.setLayout(0, layout, index);
            shareLink.setOffset(5077,0);
            popup.bindItem(shareLink);
		}
	}

    /**
     * Adds the MenuLoader items stored under pageKey straight to MainCanvas.mapView, for the pages
     * drawn on the map view (5 and 8). Every item gets layer align.
     */
    public static void applyItemsToPage(int align, String pageKey, int offset) {
        Vector items = MenuLoader.getPageItems(pageKey);
        PlainItem item;
        for (int i = 0; i < items.size(); i++) {
            item = (PlainItem) items.elementAt(i);
            item.layer = align;
            // Items of weight 0, 6 or 9 are put in row 0.
            if (item.getWeight() == 0 || item.getWeight() == 6 || item.getWeight() == 9) {
            	item.row = 0;
            }
            MainCanvas.mapView.addWidget(item);
        }
    }

    //appendItemsToPage(align, page name, item start offset, formList)
    private static void appendItemsToPage(int align, String pageKey, int offset, Vector target) {
        // Same as applyItemsToPage, but appends to target and puts items of weight 0 or 6 in row
        // offset, so they join the section with that number (100, 101, ...). Weight 9 keeps its
        // own row here.
        Vector items = MenuLoader.getPageItems(pageKey);
        PlainItem item;
        for (int i = 0; i < items.size(); i++) {
            item = (PlainItem) items.elementAt(i);
            item.layer = align;
            if (item.getWeight() == 0 || item.getWeight() == 6) {
            	item.row = offset;
            }
            target.addElement(item);
        }
    }

    /**
     * Closes screen and pushes it on the back stack, creating the stack if clearHistory dropped
     * it. Once the stack holds five or more entries, each push also replaces the entry five from
     * the top with its title, the parameter string showPage stored. With six screens pushed, entry
     * 0 is a String; a seventh push turns entry 1 into one too.
     */
    public final void pushPage(Popup screen) {
		screen.close();
		if (history == null) {
	        history = new Vector();
	    }
		// Below five entries nothing is reduced, so up to five pushed screens stay alive.
		if (history.size() < 5) {
			history.addElement(screen);
			return;
		}
		Object older;
		// If that entry is already a String, nothing more is reduced. Each push reduces exactly
		// the entry at that depth, so every entry below it is already a String too.
		if ((older = history.elementAt(history.size() - 5)) instanceof String) {
			history.addElement(screen);
			return;
		}
		// 较早的页面只保留其参数字符串
		Popup olderScreen = (Popup) history.elementAt(history.size() - 5);
		history.setElementAt(olderScreen.title, history.size() - 5);
		history.addElement(screen);
	}

	/**
	 * Leaves the current screen, or shows the map menu when there is none, and reopens the top
	 * history entry. A kept Popup is reset and made current; a String is passed to showPage to
	 * rebuild the page. Returns false only when the stack is null or empty.
	 */
	public final boolean goBack() {
		if (history != null) {
			if (history.size() > 0) {
			    Object object = this.history.lastElement();
			    if (MainCanvas.currentScreen != null) {
                    MainCanvas.currentScreen.close();
			    } else {
                    MainCanvas.showMapMenu();
                }

			    // A restored Popup becomes MainCanvas.currentScreen directly, without
			    // startMapScreen, so its widgets are the ones it had when it was pushed.
			    if (object instanceof Popup) {
                    Popup popup = (Popup) object;
                    popup.resetState(1);
                    MainCanvas.currentScreen = popup;
                    // A restored screen whose width or height differs from MainCanvas.screenWidth
                    // or MainCanvas.screenHeight is marked dismissed.
                    if (popup.getWidth() != MainCanvas.screenWidth ||
                            MainCanvas.currentScreen.getHeight() != MainCanvas.screenHeight) {
                        MainCanvas.currentScreen.dismissed = true;
                    }
			    } else if (object instanceof String) {
					// Replay uses weight 0 whatever weight first built the page, and addHistory
					// false, so no new entry is pushed.
					showPage(0, (String) object, false);
			    }
			    // The entry is removed only after it is used. Because showPage pushed nothing, the
			    // last element is still the entry just reopened.
			    this.history.removeElementAt(history.size() - 1);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 清空命令分级栈
	 *
	 */
	public final void clearHistory() {

		// A null stack counts as already cleared.
		if (history == null)
			return;
		if (history.size() > 0) {
			for (int i = 0; i < history.size(); i++) {
				history.removeElementAt(i);
			}
		}

		// The stack is dropped, so the next pushPage starts a new vector and goBack returns false
		// until then.
		history = null;
	}

	/**
	 * 返回指定级
	 *
	 * @param level
	 */
	public final void goBackSteps(int level) {

		// Calls goBack on app.commandRouter level times; a level of 0 or less does nothing.
		for (int i = 0; i < level; i++) {
			// When that stack runs out before level steps, the current screen is closed and the
			// remaining steps are skipped.
			if (!app.commandRouter.goBack()) {
				MainCanvas.currentScreen.close();
				return;
			}
		}
	}

	/**
	 * 只保留历史中的第一项
	 *
	 * @param level
	 */
	public final void trimHistory(int level) {

		if (history == null)
			return;

		// Prints the stack size followed by ",1" to standard output before trimming.
		System.out.println(new StringBuffer().append(this.history.size()).append(
				",").append(1).toString());
		if (this.history.size() <= 1)
			return;

		// Removes entries from the top down to index 1, so a stack of four keeps only entry 0, the
		// oldest, which may be a String after pushPage's reduction.
		for (int i = this.history.size(); i > 1; i--) {
			this.history.removeElementAt(i - 1);
		}

	}

	/**
	 * Sends the next queued change by its code. Codes 0 to 4, 6 to 10, 13 and 14 pass the
	 * XML-escaped label to the matching setter, 11 turns it into a GPS flag and 12 into a
	 * visibility level. Each request carries app.elapsedTime and a SettingResultHandler told the
	 * code and raw value.
	 */
	public final boolean runNextAction() {
		if (changes != null) {
			// changeIndex moves forward before the bounds check. Each call sends one queued
			// setting and returns true, and returns false once the queue is used up, so the caller
			// can chain calls from each result callback.
			changeIndex++;
			if (changeIndex < changes.size()) {
				LabeledCode labeledCode = (LabeledCode) changes.elementAt(changeIndex);
				// LabeledCode's static accessors split the element into the code that picks the
				// setter and the label that is sent.
				int type = LabeledCode.getCode(labeledCode);
				String value = LabeledCode.getLabel(labeledCode);

                switch (type) {
                	case 0: {
                        pendingRequestId = MainCanvas.connection.getApi().setType(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 1: {
                        pendingRequestId = MainCanvas.connection.getApi().setDisplayName(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 2: {
                        pendingRequestId = MainCanvas.connection.getApi().setNickname(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 3: {
                        pendingRequestId = MainCanvas.connection.getApi().setCompany(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 4: {
                        pendingRequestId = MainCanvas.connection.getApi().setJob(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 6: {
        				pendingRequestId = MainCanvas.connection.getApi().setProvince(app.elapsedTime,
        						NewsFeedHandler.escapeXml(value),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 7: {
        				pendingRequestId = MainCanvas.connection.getApi().setCity(app.elapsedTime,
        						NewsFeedHandler.escapeXml(value),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 8: {
        				pendingRequestId = MainCanvas.connection.getApi().setCountry(app.elapsedTime,
        						NewsFeedHandler.escapeXml(value),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 9: {
                        pendingRequestId = MainCanvas.connection.getApi().setPhone2(app.elapsedTime,
                                NewsFeedHandler.escapeXml(value),
                                new SettingResultHandler(app, type, value)
                        );
        		        break;
                	}
                	case 10: {
        				pendingRequestId = MainCanvas.connection.getApi().setPhone3(app.elapsedTime, NewsFeedHandler.escapeXml(value),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 11: {
        				// Any value other than the text "0" switches GPS on.
        				pendingRequestId = MainCanvas.connection.getApi().setGps(app.elapsedTime, !value.equals("0"),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 12: {
        				// "0" maps to VisibilityLevels.publicLevel and anything else to
        				// friendsLevel; unlike 13 and 14, this value is not sent as text.
        				pendingRequestId = MainCanvas.connection.getApi().setInfoVisibility(app.elapsedTime,
        						value.equals("0") ? VisibilityLevels.publicLevel : VisibilityLevels.friendsLevel,
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 13: {
                		pendingRequestId = MainCanvas.connection.getApi().setHidden(app.elapsedTime, NewsFeedHandler.escapeXml(value),
        						new SettingResultHandler(app, type, value));
        		        break;
                	}
                	case 14: {
                		pendingRequestId = MainCanvas.connection.getApi().setContentVisibility(app.elapsedTime, NewsFeedHandler.escapeXml(value),
                				new SettingResultHandler(app, type, value));
        		        break;
                	}
                	default:
                		break;
                }
                // true means a queued element was consumed; the request id is in pendingRequestId.
                return true;
			}
			return false;
		}
		return false;
	}

	// 读取 "/countrycode" 资源：每行 key=value，以 \r\n 结尾
	private void loadCountryCodes() {
		// The whole resource is read byte by byte into memory before parsing; a read failure
		// prints its stack trace and parsing goes on with the bytes read so far.
		InputStream is = getClass().getResourceAsStream("/countrycode");
		ByteArrayOutputStream bai = new ByteArrayOutputStream();
		int ch;
		try {
			while ((ch = is.read()) != -1) {
				bai.write(ch);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Bytes become characters through the platform's default charset.
		String res = new String(bai.toByteArray());
		int length = res.length();
		// Two-state parser: state 0 gathers key characters until '=', and state 1 gathers value
		// characters until '\r'. Later '=' signs stay in the value, so "AB=12\r\nCD=3=4\r\n"
		// stores AB as 12 and CD as 3=4.
		int state = 0;
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		char ch2;
		for (int j = 0; j < length; j++) {
			ch2 = res.charAt(j);
			if (state == 0) {
				if (ch2 == '=') {
					state = 1;
				} else {
					key.append(ch2);
				}
			} else if (state == 1) {
				if (ch2 == '\r') {
					state = 0;
					// The extra j++ steps over the '\n' after '\r'. A pair is stored only when its
					// '\r' is reached, after which both buffers are emptied for the next line.
					j++;
					// A repeated key replaces the earlier value, as Hashtable.put does.
					countryCodes.put(key.toString(), value.toString());
					key.delete(0, key.length());
					value.delete(0, value.length());
				} else {
					value.append(ch2);
				}
			}
		}
	}

	/**
	 * Returns "" for a null key; otherwise returns whatever the shared table holds for the key,
	 * which is null when the key is absent.
	 */
	private static String lookupCountryCode(String lang) {
		if (lang == null)
			return "";
		return (String) countryCodes.get(lang);
	}
}
