/*
 * Draws one search reply on the page's screen as rows keyed by ids counted from baseId: an
 * optional ad at baseId - 1, each result at baseId + 2i with a divider at baseId + 2i + 1, and the
 * next, blank and previous links at baseId + 20, 21 and 22. Example: with baseId 100, the ad is
 * 99, the results and dividers are 100 to 119 and the links are 120 to 122. Before binding new
 * rows it dispatches every id an earlier page could have used. Errors become alerts, and the
 * spinner turned on in the constructor is turned off once a reply is handled.
 */
package unnamed;

import java.util.Vector;

/**
 * Shows one page of a content search (page types 29 and 55): people, places and POIs mixed, as
 * RemoteSearchTask returns them. With an ad (append) the result is the pair {ad, list}, as for
 * PlacesResponseHandler. Paging links are 5044 (next) and 5045 (previous); the page's offsetX
 * counts the results already shown.
 */
public final class SearchResultHandler2 implements ResultListener {

    private MainCanvas app;

    private Widget page;

    private int baseId;

    /**
     * Multiplied by ten and added to the screen's offsetX after each list; 1 moves the count ahead
     * one page, 0 leaves it unchanged.
     */
    private int pageStep;

    /**
     * When true, a Vector reply of two or more elements is read as the pair {ad, list}.
     */
    private boolean append;

    public SearchResultHandler2(MainCanvas app, Widget page, int baseId, int pageStep, boolean append) {
        this.app = app;
        this.page = page;
        this.baseId = baseId;
        this.pageStep = pageStep;
        this.append = append;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            // Without a page or screen, or with a screen state of zero or below, the reply is
            // dropped and nothing is drawn.
            if (page == null || page.screen == null || page.screen.getState() <= 0) {
                return;
            }
            Object list = result;
            // the ad row of the page shown before
            page.screen.panel.dispatchKey(page.screen.displayTime, baseId - 1, false);
            // With append set, an error reply is not a Vector, so it passes through unchanged as
            // list and still reaches the alert branches below.
            if (append && result instanceof Vector && ((Vector) result).size() >= 2) {
                showAd(((Vector) result).elementAt(0));
                list = ((Vector) result).elementAt(1);
            }
            if (list instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) list).getMessage(), IconCache.getIconById(52), 0);
            } else if (list instanceof Exception) {
                MainCanvas.showAlert(((Exception) list).toString(), IconCache.getIconById(52), 0);
            } else if (list instanceof Vector) {
                showList((Vector) list);
            }
            MainCanvas.setShowSpinner(false);
        }
    }

    /** The ad row above the list: a text or picture linking to the ad page or to its URL. */
    private void showAd(Object ad) {
        if (!(ad instanceof InviteInfo)) {
            return;
        }
        InviteInfo info = (InviteInfo) ad;
        Widget item;
        // A text ad wins over a picture; an ad with neither adds no row.
        if (info.getName() != null) {
            item = new LabelledTextItem(null, null, info.getName(), "1", null, MainCanvas.secondaryBuffer);
        } else if (info.getMedia() != null) {
            ImageItem image = new ImageItem(null, null, false, "1", null, 0, 0, 4, 32);
            if (info.getMedia().getUrl() != null) {
                image.setLinkUrl(info.getMedia().getUrl());
            }
            item = image;
        } else {
            return;
        }
        item.setLayout(0, page.row, baseId - 1);
        // An ad tied to a profile or a location links to page type 54 through action 5069;
        // otherwise the ad's email is kept in extra and the row gets action 5017.
        if (info.getProfile() != null || info.getLocation() != null) {
            item.params = "#pagetype=54#advid=" + info.getUserId() + "#advsid=" + (String) null + "#";
            item.setOffset(5069, 0);
        } else {
            item.extra = info.getEmail();
            item.setOffset(5017, 1);
        }
        page.screen.bindItem(item);
    }

    private void showList(Vector results) {
        Popup screen = page.screen;
        // rows of the previous page: two per result and the three paging rows
        for (int i = 0; i < 23; i++) {
            screen.panel.dispatchKey(screen.displayTime, baseId + i, false);
        }
        // An empty list shows an alert but still runs the paging code below, so a previous link
        // can still appear.
        if (results.size() == 0) {
            MainCanvas.showAlert(TextUtils.translate("|:common_placesnull"), IconCache.getIconById(52), 0);
        }
        for (int i = 0; i < results.size(); i++) {
            Object entry = results.elementAt(i);
            ItemListWidget item = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
            // i << 1 doubles the index, so result 3 sits at baseId + 6 and its divider at baseId +
            // 7.
            item.setLayout(0, page.row, baseId + (i << 1));
            item.setMode(0);
            if (entry instanceof UserProfile) {
                UserProfile person = (UserProfile) entry;
                item.setUrl(person.getThumbnailUrl());
                item.addItem(person.getDisplayName(), true, 0, null, null);
                item.params = "#pagetype=13#peopleid=" + person.getUserId() + "#";
                item.setOffset(5008, 0);
            } else if (entry instanceof UserProfile2) {
                UserProfile2 place = (UserProfile2) entry;
                item.setUrl(place.getAvatarUrl());
                item.addItem(place.getUserName(), true, 0, null, null);
                item.params = "#pagetype=12#placeid=" + place.getUserId() + "#";
                item.setOffset(5007, 0);
            } else if (entry instanceof PlaceRecord) {
                PlaceRecord poi = (PlaceRecord) entry;
                item.addItem(poi.getName(), true, 0, null, null);
                if (poi.getAddress() != null) {
                    item.addItem(poi.getAddress(), true, 0, null, null);
                }
                item.params = "#pagetype=30#poiid=" + poi.getId() + "#";
                item.setOffset(5088, 0);
            } else {
                // Entries of any other type are skipped with no row and no divider, which leaves
                // their two ids empty.
                continue;
            }
            screen.bindItem(item);
            TextInputField divider = new TextInputField(null, new int[] { 0, 0 }, 10);
            divider.setLayout(0, page.row, baseId + (i << 1) + 1);
            divider.setFocused2(true);
            screen.bindItem(divider);
        }
        // Example: offsetX 10 with pageStep 1 gives 20, which shows the previous link; from 0 with
        // pageStep 0 it stays 0, and no previous link appears.
        screen.offsetX += pageStep * 10;
        if (screen.offsetX > 0) {
            Widget previous = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
            previous.setLayout(0, page.row, baseId + 22);
            previous.setOffset(5045, 0);
            screen.bindItem(previous);
            Widget blank = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
            blank.setLayout(0, page.row, baseId + 21);
            screen.bindItem(blank);
        }
        // Only a full page of exactly ten results gets a next link; nine or fewer results mean no
        // next link.
        if (results.size() == 10) {
            Widget next = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
            next.setLayout(0, page.row, baseId + 20);
            next.setOffset(5044, 0);
            screen.bindItem(next);
        }
        screen.dismissed = true;
    }
}
