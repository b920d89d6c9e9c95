/*
 * Shows one page of people from a people list request on the view's screen: a link per person with
 * a thumbnail request, and previous and next pager items. Entries take consecutive cell indices
 * from firstIndex, and the pager cells follow them. The constructor shows the spinner and stores
 * the page offset change. onResult runs under App.lock and acts only while the view is on screen:
 * it alerts errors or rebuilds the page, then hides the spinner.
 */
package unnamed;

import java.util.Vector;

/**
 * @class PeopleListCallback
 *
 */
public final class PeopleListCallback implements ResultListener
{
    private Widget                 view;
    private MainCanvas             screen;
    /*
     * Cell index of the first list entry.
     */
    private int firstIndex = 0;
    private int offset = 0;

    /**
     * Constructor.
     *
     * @param screen
     *            The screen
     * @param view
     *            The item whose screen receives the list
     * @param uid
     *            not used
     * @param offset
     *            the page offset change
     */
    public PeopleListCallback(MainCanvas screen, Widget view, int uid, int offset) {
        this.view = view;
        this.screen = screen;
        this.offset = offset;
        // This overrides the field initializer, so every layout index below is counted from 800.
        this.firstIndex = 800;
        App.setShowSpinner(true);
    }

    /**
     * @see ResultListener#onResult(Object)
     */
    public final void onResult(Object o) {
        synchronized (App.lock) {
            if ((view != null) && (view.screen != null) && (view.screen.isOnScreen() > 0)) {
                if (o instanceof ServiceException) {
                    App.showAlert(((ServiceException) o).getMessage(), Strings.get(52), 0);
                }
                else if (o instanceof Exception) {
                    App.showAlert(((Exception) o).toString(), Strings.get(52), 0);
                }
                else if (o instanceof Vector) {
                    // PEOPLE LIST

                    Vector people = (Vector) o;
                    // Calls dispatchKey with false for the 13 cells 800 to 812 before new items
                    // are added. With a full page of 10, those cells are the entries 800 to 809,
                    // next at 810, spacer at 811 and prev at 812.
                    for (int i = 0; i < 13; i++) {
                        view.screen.panel.dispatchKey(view.screen.displayTime, firstIndex + i, false);
                    }

                    if ((people != null) && (people.size() > 0)) {
                        for (int i = 0; i < people.size(); i++) {
                            // iterate the objects

                            UserEntry place = (UserEntry) people.elementAt(i);

                            // link item
                            ItemListWidget link = new ItemListWidget(Strings.get(3232), null, 0, screen);
                            // Person i goes to cell firstIndex + i, so the entries are contiguous
                            // in response order.
                            link.setLayout(0, view.row, firstIndex + i);
                            link.setMode(2);
                            link.setOffset(5008, 0);
                            // The link parameters carry the page type and the person's user id.
                            // For example, id 77 gives #pagetype=13#peopleid=77#.
                            link.params = new StringBuffer().append("#pagetype=13#peopleid=").append(place.getUser().getUserId())
                                .append("#").toString();

                            // request the user's thumbnail
                            App.connection.getEngine().requestThumbnail(place.getUser().getUserId(), ContentTypes.PHONE,
                                (new TextResultHandler(screen, link)));

                            link.addItem(place.getName(), true, 0, null, null);
                            // add the item to the content page
                            view.screen.add(link);
                        }
                    }

                    // Moves the page position by ten per step. Offset 1 takes offsetX from 0 to
                    // 10, and offset -1 takes it from 10 back to 0.
                    view.screen.offsetX = view.screen.offsetX + 10 * offset;

                    // pager
                    if (view.screen.offsetX > 0) {
                        // prev
                        Widget prev = new LabelledTextItem(null, null, Lang.translate("<<"), "www", null, null);
                        // Prev is shown only when offsetX is above zero, so never on the first
                        // page. It sits two cells after the last entry and the spacer one after
                        // it, so with 4 people they go to 806 and 805.
                        prev.setLayout(0, view.row, firstIndex + people.size() + 2);
                        prev.setOffset(5010, 0);
                        view.screen.add(prev);

                        // spacer between prev and next
                        LabelledTextItem allign = new LabelledTextItem(null, null, Lang.translate(" "), null, null, null);
                        allign.setLayout(0, view.row, firstIndex + people.size() + 1);
                        view.screen.add(allign);
                    }

                    // paging
                    if (people.size() == 10) {
                        // the page is full, there may be more

                        // next
                        Widget next = new LabelledTextItem(null, null, Lang.translate(">>"), "www", null, null);
                        // Next appears only when exactly 10 people arrive, since a full page may
                        // have more after it. It sits right after the entries at firstIndex +
                        // size, for example 810.
                        next.setLayout(0, view.row, firstIndex + people.size());
                        next.setOffset(5011, 0);

                        view.screen.add(next);
                    }
                }
                App.setShowSpinner(false);
            }
        }
    }
}
