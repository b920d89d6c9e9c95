/*
 * Takes the result of an earlier request and, depending on requestType, either issues the
 * follow-up request for a list page or builds a search form on the current screen. The constructor
 * shows the spinner and onResult hides it, and the whole of onResult runs under MainCanvas.lock. A
 * Vector whose first element is a UserInfo becomes a PlaceInfo3 carrying that user's id and name,
 * and each branch passes it with a true flag to both the request and its handler, or null with
 * false when there is none. Error results raise an alert and then reach the same switch with no
 * PlaceInfo3. Each follow-up request's id goes into PageNavigator.pendingRequestId, and most
 * follow-ups read their filters from named parameters in the page's screen title.
 */
package unnamed;

import java.util.Vector;

public final class ListRequestCallback
        implements ResultListener {
    /**
     * Supplies elapsedTime, which goes first in the friend-request and message calls and is
     * compared with the peopleid parameter in case 4, and the display used by the form items.
     */
    private MainCanvas app;
    /**
     * Page the result handlers fill; its screen title holds the filter parameters and its row
     * places the form items.
     */
    private Widget page;
    /**
     * Given only to the places and people handlers.
     */
    private int startIndex = 0;
    private int pageId = 0;
    /**
     * Page size for the feed and people requests, fixed at 10 by the constructor; the other
     * requests pass 10 directly.
     */
    private int limit;
    /**
     * Paging offset handed to every follow-up request that takes one.
     */
    private int offset;
    /**
     * Free-text filter for types 0 and 1; type 11 puts the sortbypeople title parameter in the
     * same argument slot.
     */
    private String query;
    private String tag;
    /**
     * Chooses the case in onResult's switch; the default of -1 matches none.
     */
    private int requestType = -1;
    
    /**
     * The spinner shown here is hidden only when onResult runs.
     */
    public ListRequestCallback(MainCanvas paramMainCanvas, Widget widget, int startIndex, int pageId, int extraIndex, int offset, String query, String tag, int requestType) {
        this.app = paramMainCanvas;
        this.page = widget;
        this.app = paramMainCanvas;
        this.pageId = pageId;
        this.startIndex = startIndex;
        limit = 10;
        this.offset = offset;
        this.query = query;
        this.tag = tag;
        this.requestType = requestType;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object paramObject) {
        synchronized (MainCanvas.lock) {
            PlaceInfo3 placeInfo = null;
            Object localObject1;
            if ((paramObject instanceof Vector)) {
                // the first user of a vector result is the one the follow-up request is made for
                localObject1 = (Vector) paramObject;
                if ((localObject1 != null) && (((Vector) localObject1).size() > 0) && ((((Vector) localObject1).elementAt(0) instanceof UserInfo))) {
                    UserInfo localev = (UserInfo) ((Vector) localObject1).elementAt(0);
                    placeInfo = new PlaceInfo3();
                    placeInfo.setPlaceId(localev.getUserId());
                    placeInfo.setPlaceName(localev.getUserName());
                }
            } else if ((paramObject instanceof ServiceException)) {
                MainCanvas.showAlert(((ServiceException) paramObject).getMessage(), IconCache.getIconById(52), 0);
            } else if ((paramObject instanceof Exception)) {
                MainCanvas.showAlert(((Exception) paramObject).toString(), IconCache.getIconById(52), 0);
            }
            MainCanvas.setShowSpinner(false);
            // A requestType with no case, such as 3 or the default -1, issues nothing, and only
            // the alert and spinner handling above take effect.
            switch (requestType) {
                case 5:
                    // Friend requests; as in every case, the request and its handler get either
                    // true with placeInfo or false with null.
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestFriendRequests(app.elapsedTime, true, placeInfo, new FriendRequestHandler(app, page, pageId, true));
                    } else {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestFriendRequests(app.elapsedTime, false, null, new FriendRequestHandler(app, page, pageId, false));
                    }
                    break;
                case 4:
                    // Reads peopleid and subreq from the title. The flag after offset becomes
                    // false only when peopleid equals app.elapsedTime and subreq ends in 2, so
                    // peopleid "42", elapsedTime 42 and subreq "12" give false, while subreq "11"
                    // keeps true. The handler is built on MainCanvas.currentScreen.
                    if (placeInfo != null) {
                        boolean bool = true;
                        localObject1 = TextUtils.findParam(page.screen.title, "peopleid");
                        String str = TextUtils.findParam(page.screen.title, "subreq");
                        if ((Long.parseLong((String) localObject1) == app.elapsedTime) && (str != null) && (str.endsWith("2"))) {
                            bool = false;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestUserFeed(Long.parseLong((String) localObject1), 10, offset, bool, true, placeInfo, new UserFeedHandler(app, MainCanvas.currentScreen, page, pageId, true));
                    } else {
                        boolean bool = true;
                        localObject1 = TextUtils.findParam(page.screen.title, "peopleid");
                        String str = TextUtils.findParam(page.screen.title, "subreq");
                        if ((Long.parseLong((String) localObject1) == app.elapsedTime) && (str != null) && (str.endsWith("2"))) {
                            bool = false;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestUserFeed(Long.parseLong((String) localObject1), 10, offset, bool, false, null, new UserFeedHandler(app, MainCanvas.currentScreen, page, pageId, false));
                    }
                    break;
                // Search by the title's searchtype, searchcategory and searchtag at the locator's
                // latitude and longitude, sorted by distance; a searchtype of "all" is swapped for
                // FilterConstants.SCOPE_ALL before the call.
                case 6:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestMessages(app.elapsedTime, 1L, "", 10, offset, SortTypes.sortLatest, SortOrder2.sortOrder, null,  true, placeInfo, new MessageResultHandler(app, page, pageId, true));
                    } else {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestMessages(app.elapsedTime, 1L, "", 10, offset, SortTypes.sortLatest, SortOrder2.sortOrder, null, false, null, new MessageResultHandler(app, page, pageId, false));
                    }
                    break;
                case 7:
                    if (placeInfo != null) {
                        localObject1 = TextUtils.findParam(page.screen.title, "searchtype");
                        String str1 = TextUtils.findParam(page.screen.title, "searchcategory");
                        String str4 = TextUtils.findParam(page.screen.title, "searchtag");
                        if (((String) localObject1).equals("all")) {
                            localObject1 = FilterConstants.SCOPE_ALL;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestContentSearch(Visibility.all, (String) localObject1, FilterKeys.categoryFilter, str1, str4, MainCanvas.gameState.getLocator().getPosition().getLatitude(), MainCanvas.gameState.getLocator().getPosition().getLongitude(), "", SortOrder.sortDistance, 10, offset, true, placeInfo, new SearchResultHandler2(app, page, 500, pageId, true));
                    } else {
                        localObject1 = TextUtils.findParam(page.screen.title, "searchtype");
                        String str1 = TextUtils.findParam(page.screen.title, "searchcategory");
                        String str4 = TextUtils.findParam(page.screen.title, "searchtag");
                        if (((String) localObject1).equals("all")) {
                            localObject1 = FilterConstants.SCOPE_ALL;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestContentSearch(Visibility.all, (String) localObject1, FilterKeys.categoryFilter, str1, str4, MainCanvas.gameState.getLocator().getPosition().getLatitude(), MainCanvas.gameState.getLocator().getPosition().getLongitude(), "", SortOrder.sortDistance, 10, offset, false, null, new SearchResultHandler2(app, page, 500, pageId, false));
                    }
                    break;
                // Reads content, sortby, createdby and keyword from the title; createdby takes the
                // first argument slot, where case 7 passes Visibility.all, and sortby replaces
                // case 7's fixed distance sort.
                case 8:
                    if (placeInfo != null) {
                        localObject1 = TextUtils.findParam(page.screen.title, "content");
                        String str2 = TextUtils.findParam(page.screen.title, "sortby");
                        String str5 = TextUtils.findParam(page.screen.title, "createdby");
                        String str6 = TextUtils.findParam(page.screen.title, "keyword");
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestContentSearch(str5, (String) localObject1, FilterKeys.userIdFilter, ScopeConstants.SCOPE_NONE, str6, MainCanvas.gameState.getLocator().getPosition().getLatitude(), MainCanvas.gameState.getLocator().getPosition().getLongitude(), "", str2, 10, offset, true, placeInfo, new SearchResultHandler2(app, page, 500, pageId, true));
                    } else {
                        localObject1 = TextUtils.findParam(page.screen.title, "content");
                        String str2 = TextUtils.findParam(page.screen.title, "sortby");
                        String str5 = TextUtils.findParam(page.screen.title, "createdby");
                        String str6 = TextUtils.findParam(page.screen.title, "keyword");
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestContentSearch(str5, (String) localObject1, FilterKeys.userIdFilter, ScopeConstants.SCOPE_NONE, str6, MainCanvas.gameState.getLocator().getPosition().getLatitude(), MainCanvas.gameState.getLocator().getPosition().getLongitude(), "", str2, 10, offset, false, null, new SearchResultHandler2(app, page, 500, pageId, false));
                    }
                    break;
                // With a user, the request is made for that PlaceInfo3 through a
                // SearchResultHandler given 2; without one, default results are requested.
                case 2:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestForPlace(placeInfo, new SearchResultHandler(app, MainCanvas.currentScreen, page, 2));
                    } else {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestDefaultResults(new SearchResultsHandler2(app, page));
                    }
                    break;
                // Feed page of limit rows from offset, filtered by query and tag at the locator's
                // current position.
                case 0:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestFeed(limit, offset, query, MainCanvas.gameState.getLocator().getPosition(), tag, true, placeInfo, new PlacesResponseHandler(app, page, startIndex, pageId, true));
                    } else {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestFeed(limit, offset, query, MainCanvas.gameState.getLocator().getPosition(), tag, false, null, new PlacesResponseHandler(app, page, startIndex, pageId, false));
                    }
                    break;
                // People page built like case 0, with an empty string and SearchType.SEARCH_ALL in
                // the two extra argument slots.
                case 1:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestPeople(limit, offset, query, MainCanvas.gameState.getLocator().getPosition(), "", SearchType.SEARCH_ALL, tag, true, placeInfo, new PeopleResultHandler(app, page, startIndex, pageId, true));
                    } else {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestPeople(limit, offset, query, MainCanvas.gameState.getLocator().getPosition(), "", SearchType.SEARCH_ALL, tag, false, null, new PeopleResultHandler(app, page, startIndex, pageId, false));
                    }
                    break;
                // With a user, a place request through a SearchResultHandler given 10. Without
                // one, five items are added to MainCanvas.currentScreen on page.row: a name field,
                // a search-in choice, a sort choice, a text field and a search button carrying
                // page type 81 and action 5094.
                case 10:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestForPlace(placeInfo, new SearchResultHandler(app, MainCanvas.currentScreen, page, 10));
                    } else {
                        // build the people search form
                        localObject1 = new ChoiceGroupItem(app.display, app, "keywordpeople", null, TextUtils.translate("|:search_name"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 11);
                        ((ChoiceGroupItem) localObject1).setHint(TextUtils.translate("|:clicktoinputinfo"));
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        // Each choice list starts on its first entry.
                        localObject1 = new ChoiceGroupItem(app.display, app, "searchin", null, TextUtils.translate("|:search_in"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 14);
                        ((ChoiceGroupItem) localObject1).setChoices(new String[]{TextUtils.translate("|:people_disname"), TextUtils.translate("|:people_email"), TextUtils.translate("|:people_loginname"), TextUtils.translate("|:people_All")});
                        ((ChoiceGroupItem) localObject1).setSelectedIndex(0);
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new ChoiceGroupItem(app.display, app, "sortbypeople", null, TextUtils.translate("|:search_sortby"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 12);
                        ((ChoiceGroupItem) localObject1).setChoices(new String[]{TextUtils.translate("|:search_close"), TextUtils.translate("|:search_latest")});
                        ((ChoiceGroupItem) localObject1).setSelectedIndex(0);
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new TextInputField(null, null, 10);
                        ((TextInputField) localObject1).setPlacement(0, page.row, 10);
                        MainCanvas.currentScreen.addChild((TextInputField) localObject1);
                        localObject1 = new ExpandableItem("searchbutton", null, TextUtils.translate("|:common_search"), null, null, null, null);
                        ((ExpandableItem) localObject1).setPlacement(0, page.row, 13);
                        ((ExpandableItem) localObject1).params = "#pagetype=81";
                        ((ExpandableItem) localObject1).setAction(5094, 0);
                        ((ExpandableItem) localObject1).setEnabled(true);
                        MainCanvas.currentScreen.addChild((ExpandableItem) localObject1);
                    }
                    break;
                // Runs the people search from the form's values in the title: sortbypeople in the
                // query slot, and keywordpeople and searchin in the slots where case 1 passes an
                // empty string and SEARCH_ALL; a missing keywordpeople is sent as an empty string.
                case 11:
                    if (placeInfo != null) {
                        localObject1 = TextUtils.findParam(page.screen.title, "sortbypeople");
                        String str2 = TextUtils.findParam(page.screen.title, "searchin");
                        String str7 = TextUtils.findParam(page.screen.title, "keywordpeople");
                        String str8 = "";
                        if (str7 != null) {
                            str8 = str7;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestPeople(limit, offset, (String) localObject1, MainCanvas.gameState.getLocator().getPosition(), str8, str2, tag, true, placeInfo, new PeopleResultHandler(app, page, startIndex, pageId, true));
                    } else {
                        localObject1 = TextUtils.findParam(page.screen.title, "sortbypeople");
                        String str2 = TextUtils.findParam(page.screen.title, "searchin");
                        String str7 = TextUtils.findParam(page.screen.title, "keywordpeople");
                        String str8 = "";
                        if (str7 != null) {
                            str8 = str7;
                        }
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestPeople(limit, offset, (String) localObject1, MainCanvas.gameState.getLocator().getPosition(), str8, str2, tag, false, null, new PeopleResultHandler(app, page, startIndex, pageId, false));
                    }
                    break;
                // Content counterpart of case 10: with a user, a place request given 9; otherwise
                // keyword, content, sortby and createby items, a text field and a search button
                // carrying page type 55 and action 5070.
                case 9:
                    if (placeInfo != null) {
                        PageNavigator.pendingRequestId = MainCanvas.connection.getApi().requestForPlace(placeInfo, new SearchResultHandler(app, MainCanvas.currentScreen, page, 9));
                    } else {
                        // build the content search form
                        localObject1 = new ChoiceGroupItem(app.display, app, "keyword", null, TextUtils.translate("|:search_keyword"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 11);
                        ((ChoiceGroupItem) localObject1).setHint(TextUtils.translate("|:clicktoinputinfo"));
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new ChoiceGroupItem(app.display, app, "content", null, TextUtils.translate("|:search_content"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 11);
                        ((ChoiceGroupItem) localObject1).setChoices(new String[]{TextUtils.translate("|:search_all"), TextUtils.translate("|:search_zalrano"), TextUtils.translate("|:search_poi")});
                        ((ChoiceGroupItem) localObject1).setSelectedIndex(0);
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new ChoiceGroupItem(app.display, app, "sortby", null, TextUtils.translate("|:search_sortby"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 11);
                        ((ChoiceGroupItem) localObject1).setChoices(new String[]{TextUtils.translate("|:search_close"), TextUtils.translate("|:search_latest")});
                        ((ChoiceGroupItem) localObject1).setSelectedIndex(0);
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new ChoiceGroupItem(app.display, app, "createby", null, TextUtils.translate("|:search_createdby"), null, MainCanvas.primaryBuffer, 64, 1);
                        ((ChoiceGroupItem) localObject1).setPlacement(0, page.row, 11);
                        ((ChoiceGroupItem) localObject1).setChoices(new String[]{TextUtils.translate("|:search_anyone"), TextUtils.translate("|:search_friend"), TextUtils.translate("|:search_me")});
                        ((ChoiceGroupItem) localObject1).setSelectedIndex(0);
                        MainCanvas.currentScreen.addChild((ChoiceGroupItem) localObject1);
                        localObject1 = new TextInputField(null, null, 10);
                        ((TextInputField) localObject1).setPlacement(0, page.row, 10);
                        MainCanvas.currentScreen.addChild((TextInputField) localObject1);
                        localObject1 = new ExpandableItem("searchbutton", null, TextUtils.translate("|:common_search"), null, null, null, null);
                        ((ExpandableItem) localObject1).setPlacement(0, page.row, 12);
                        ((ExpandableItem) localObject1).params = "#pagetype=55";
                        ((ExpandableItem) localObject1).setAction(5070, 0);
                        ((ExpandableItem) localObject1).setEnabled(true);
                        MainCanvas.currentScreen.addChild((ExpandableItem) localObject1);
                    }
                    break;
            }
        }
    }
}
