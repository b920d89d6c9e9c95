/*
 * Reacts to the result of a search-related request by changing a Popup. The constructor turns the
 * global spinner on. onResult, holding MainCanvas.lock, shows an alert for an error; for any other
 * result it adds invite items and then the controls chosen by searchType. Results that arrive once
 * the container is null or its state is 0 or less are ignored. Type 2 starts a follow-up request
 * instead of adding controls, while types 9 and 10 build place and people search forms.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultHandler implements ResultListener
{
    private MainCanvas app;
    private Widget screen;
    private Popup container;
    /**
     * searchType picks the switch branch in onResult; any value other than 2, 9 or 10 adds no
     * controls.
     */
    private int searchType;
    
    public SearchResultHandler(final MainCanvas app, final Popup container, final Widget screen, final int searchType) {
        super();
        this.container = null;
        this.searchType = -1;
        this.app = app;
        this.screen = screen;
        this.container = container;
        this.searchType = searchType;
        // Because this is set on construction, the spinner shows from the moment the handler
        // exists until onResult clears it on a handled result.
        MainCanvas.setShowSpinner(true);
    }
    
    public final void onResult(final Object result) {
        // All container changes happen while holding MainCanvas.lock.
        synchronized (MainCanvas.lock) {
            // A container whose state is 0 or below counts as gone, so nothing is added and no
            // alert is shown.
            if (this.container == null || this.container.getState() <= 0) {
                return;
            }
            // Error results turn the spinner off and show an alert.
            if (result instanceof ServiceException) {
                MainCanvas.setShowSpinner(false);
                // ServiceException is tested first, so only its message is shown; other exceptions
                // show toString, which includes the class name. Both use icon 52, and neither path
                // reaches the switch below.
                MainCanvas.showAlert(((ServiceException)result).getMessage(), IconCache.getIconById(52), 0);
            }
            else if (result instanceof Exception) {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(((Exception)result).toString(), IconCache.getIconById(52), 0);
            }
            else {
                // Any other result, such as an empty Vector or one not starting with an
                // InviteInfo, skips the invite items but still reaches the switch.
                if (result instanceof Vector) {
                    final Vector v = (Vector)result;
                    if (v.size() > 0 && v.elementAt(0) instanceof InviteInfo && v.elementAt(0) != null) {
                        final InviteInfo invite = (InviteInfo)v.elementAt(0);
                        // A named invite gets a text title; otherwise an invite with media gets a
                        // thumbnail; with neither, only the input field below is added.
                        if (invite.getName() != null) {
                            final Widget title = new LabelledTextItem(null, null, invite.getName(), "1", null, MainCanvas.secondaryBuffer);
                            title.setLayout(0, this.screen.row, 9);
                            // Without profile and location, the item carries the email in extra
                            // and uses offset 5017. Otherwise params encode the user id, and
                            // appending a null String writes "null", so user id 42 gives
                            // #pagetype=54#advid=42#advsid=null#.
                            if (invite.getProfile() == null && invite.getLocation() == null) {
                                title.extra = invite.getEmail();
                                title.setOffset(5017, 1);
                            }
                            else {
                                title.params = new StringBuffer().append("#pagetype=54#advid=").append(invite.getUserId()).append("#advsid=").append((String)null).append("#").toString();
                                title.setOffset(5069, 0);
                            }
                            this.container.bindItem(title);
                        }
                        else if (invite.getMedia() != null) {
                            final ImageItem thumbnail = new ImageItem(null, null, false, "1", null, 0, 0, 4, 32);
                            thumbnail.setLayout(0, this.screen.row, 9);
                            if (invite.getProfile() == null && invite.getLocation() == null) {
                                thumbnail.extra = invite.getEmail();
                                thumbnail.setOffset(5017, 1);
                            }
                            else {
                                thumbnail.params = new StringBuffer().append("#pagetype=54#advid=").append(invite.getUserId()).append("#advsid=").append((String)null).append("#").toString();
                                thumbnail.setOffset(5069, 0);
                            }
                            if (invite.getMedia().getUrl() != null) {
                                thumbnail.setLinkUrl(invite.getMedia().getUrl());
                            }
                            this.container.bindItem(thumbnail);
                        }
                        // The input field is added for every InviteInfo result, after the title or
                        // thumbnail.
                        final TextInputField inputField = new TextInputField(null, null, 3);
                        inputField.setLayout(0, this.screen.row, 8);
                        this.container.bindItem(inputField);
                    }
                }
                // The spinner goes off before the switch, including in case 2, where a new request
                // is then submitted.
                MainCanvas.setShowSpinner(false);
                switch (this.searchType) {
                    case 2: {
                        // The submitted handler gets the same app and screen, and submit's return
                        // value is stored in PageNavigator.pendingRequestId.
                        PageNavigator.pendingRequestId = MainCanvas.connection.getSession().submit(new SearchResultsHandler2(this.app, this.screen));
                        break;
                    }
                    case 9: {
                        // Builds the place search form in a fixed order: keyword, content, sort
                        // and creator choices, then a spacer, then a search button. Every choice
                        // list starts at its first option.
                        final ChoiceGroupItem keywordItem = new ChoiceGroupItem(this.app.display, this.app, "keyword", null, TextUtils.translate("|:search_keyword"), null, MainCanvas.primaryBuffer, 64, 1);
                        keywordItem.setLayout(0, this.screen.row, 11);
                        keywordItem.setHint(TextUtils.translate("|:clicktoinputinfo"));
                        this.container.bindItem(keywordItem);
                        final ChoiceGroupItem contentItem = new ChoiceGroupItem(this.app.display, this.app, "content", null, TextUtils.translate("|:search_content"), null, MainCanvas.primaryBuffer, 64, 1);
                        contentItem.setLayout(0, this.screen.row, 11);
                        final String[] content = { TextUtils.translate("|:search_all"), TextUtils.translate("|:search_zalrano"), TextUtils.translate("|:search_poi") };
                        contentItem.setOptions(content);
                        contentItem.setSelectedIndex(0);
                        this.container.bindItem(contentItem);
                        final ChoiceGroupItem sortItem = new ChoiceGroupItem(this.app.display, this.app, "sortby", null, TextUtils.translate("|:search_sortby"), null, MainCanvas.primaryBuffer, 64, 1);
                        sortItem.setLayout(0, this.screen.row, 11);
                        final String[] sort = { TextUtils.translate("|:search_close"), TextUtils.translate("|:search_latest") };
                        sortItem.setOptions(sort);
                        sortItem.setSelectedIndex(0);
                        this.container.bindItem(sortItem);
                        final ChoiceGroupItem createItem = new ChoiceGroupItem(this.app.display, this.app, "createby", null, TextUtils.translate("|:search_createdby"), null, MainCanvas.primaryBuffer, 64, 1);
                        createItem.setLayout(0, this.screen.row, 11);
                        final String[] create = { TextUtils.translate("|:search_anyone"), TextUtils.translate("|:search_friend"), TextUtils.translate("|:search_me") };
                        createItem.setOptions(create);
                        createItem.setSelectedIndex(0);
                        this.container.bindItem(createItem);
                        final TextInputField spacer = new TextInputField(null, null, 10);
                        spacer.setLayout(0, this.screen.row, 10);
                        this.container.bindItem(spacer);
                        final ExpandableItem searchButton = new ExpandableItem("searchbutton", null, TextUtils.translate("|:common_search"), null, null, null, null);
                        searchButton.setLayout(0, this.screen.row, 12);
                        searchButton.params = "#pagetype=55";
                        searchButton.setOffset(5070, 0);
                        searchButton.setCollapsed(true);
                        this.container.bindItem(searchButton);
                        break;
                    }
                    case 10: {
                        // The people form follows the place form's pattern: name, search-field and
                        // sort choices, a spacer, and a button carrying #pagetype=81 and offset
                        // 5094.
                        final ChoiceGroupItem peopleItem = new ChoiceGroupItem(this.app.display, this.app, "keywordpeople", null, TextUtils.translate("|:search_name"), null, MainCanvas.primaryBuffer, 64, 1);
                        peopleItem.setLayout(0, this.screen.row, 11);
                        peopleItem.setHint(TextUtils.translate("|:clicktoinputinfo"));
                        this.container.bindItem(peopleItem);
                        final ChoiceGroupItem searchIn = new ChoiceGroupItem(this.app.display, this.app, "searchin", null, TextUtils.translate("|:search_in"), null, MainCanvas.primaryBuffer, 64, 1);
                        searchIn.setLayout(0, this.screen.row, 14);
                        final String[] in = { TextUtils.translate("|:people_disname"), TextUtils.translate("|:people_email"), TextUtils.translate("|:people_loginname"), TextUtils.translate("|:people_All") };
                        searchIn.setOptions(in);
                        searchIn.setSelectedIndex(0);
                        // Unlike every other control here, searchIn is added through
                        // MainCanvas.currentScreen.addItem instead of being bound to this
                        // container.
                        MainCanvas.currentScreen.addItem(searchIn);
                        final ChoiceGroupItem sortItem = new ChoiceGroupItem(this.app.display, this.app, "sortbypeople", null, TextUtils.translate("|:search_sortby"), null, MainCanvas.primaryBuffer, 64, 1);
                        sortItem.setLayout(0, this.screen.row, 12);
                        final String[] sort = { TextUtils.translate("|:search_close"), TextUtils.translate("|:search_latest") };
                        sortItem.setOptions(sort);
                        sortItem.setSelectedIndex(0);
                        this.container.bindItem(sortItem);
                        final TextInputField spacer = new TextInputField(null, null, 10);
                        spacer.setLayout(0, this.screen.row, 10);
                        this.container.bindItem(spacer);
                        final ExpandableItem searchButton = new ExpandableItem("searchbutton", null, TextUtils.translate("|:common_search"), null, null, null, null);
                        searchButton.setLayout(0, this.screen.row, 13);
                        searchButton.params = "#pagetype=81";
                        searchButton.setOffset(5094, 0);
                        searchButton.setCollapsed(true);
                        this.container.bindItem(searchButton);
                        break;
                    }
                    // Other search types only turn the spinner off.
                    default:
                        break;
                }
            }
        }
    }
}
