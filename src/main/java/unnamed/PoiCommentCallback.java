/*
 * Builds the POI rating and comment form, keyed on the POI held by the screen's rightButton. A
 * rating result adds five star images and an error shows an alert. Either way, the rating link,
 * comment label, commenttext input, submit button and a trailing field follow in layout slots
 * counted up from 20. It finishes by requesting the POI's first ten comments through a
 * PeopleListHandler when rightButton is set.
 */
package unnamed;

public final class PoiCommentCallback
implements ResultListener {

    private MainCanvas mainCanvas;

    private Widget page;

    public PoiCommentCallback(MainCanvas mainscreen, Widget page) {
        this.page = page;
        mainCanvas = mainscreen;
        // Shown for the wait; onResult hides it once the form is built or an error has been shown.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object finalResult) {
        // Widget updates run under the shared MainCanvas.lock so they do not interleave with other
        // code holding that lock.
        synchronized (MainCanvas.lock) {
            // Nothing is built for a page without a screen or a screen whose state is zero or
            // below.
            if (page == null
                    || page.screen == null
                    || page.screen.getState() <= 0) {
                return;
            }
            // Slot counter: five stars take 20 to 24 when a rating arrives, which pushes the
            // spacer to 25; otherwise the spacer takes 20.
            int y1 = 20;
            if (finalResult instanceof ServiceException) {
                MainCanvas.showAlert(
                        ((ServiceException) finalResult).getMessage(),
                        IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else if (finalResult instanceof Exception) {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(((Exception) finalResult).toString(),
                        IconCache.getIconById(52), 0);
            } else if (finalResult instanceof IntValueHolder) {
                // val is the number of icon 156 images out of five, so 0 gives all icon 155 and 5
                // or more gives all icon 156.
                int val = ((IntValueHolder) finalResult).getValue();
                for (int i = 0; i < 5; i++) {
                    ImageItem item = new ImageItem();
                    if (i < val) {
                        item.setContent(IconCache.getIconById(156));
                    } else {
                        item.setContent(IconCache.getIconById(155));
                    }
                    item.setLayout(0, page.row, y1++);
                    page.screen.bindItem(item);
                }
            }
            EmptyLayoutView view = new EmptyLayoutView();
            view.setLayout(0, page.row, y1++);
            page.screen.bindItem(view);
            LabelledTextItem label = new LabelledTextItem(null, null,
                    TextUtils.translate("|:place_ratep"), "1", null, null);
            label.setLayout(0, page.row, y1++);
            label.setOffset(5043, 0);
            // The poi id is read from rightButton only when it is present, as further down.
            if (page.screen.rightButton != null) {
                // With a POI id of 12, the params read #pagetype=32#poiid=12#.
                label.params = (new StringBuffer()).append("#pagetype=")
                        .append(32).append("#poiid=")
                        .append((page.screen.rightButton.getAccount().getUserId()))
                        .append("#").toString();
            }
            page.screen.bindItem(label);
            // The spacer already bound above is bound once more, between the two labels.
            page.screen.bindItem(view);
            label = new LabelledTextItem(null, null, TextUtils
                    .translate("|:common_comment"), "1", null, null);
            label.setLayout(0, page.row, y1++);
            label.setOffset(5015, 0);
            page.screen.bindItem(label);
            ChoiceGroupItem choiceItem = new ChoiceGroupItem(
                    mainCanvas.display, mainCanvas, "commenttext", null,
                    null, null, MainCanvas.primaryBuffer, 16777216, 1);
            choiceItem.setLayout(0, page.row, y1++);
            choiceItem.setLineCount(2);
            choiceItem.setSelected(true);
            page.screen.bindItem(choiceItem);
            ExpandableItem expandableitem = new ExpandableItem(
                    "commentbutton", null, TextUtils.translate("|:common_submit"),
                    null, null, null, null);
            expandableitem.setLayout(0, page.row, y1++);
            expandableitem.setOffset(5040, 0);
            expandableitem.setCollapsed(true);
            expandableitem.setSelected(true);
            page.screen.bindItem(expandableitem);
            TextInputField textinputfield = new TextInputField(null, null, 5);
            // The final slot is used without incrementing, since nothing follows it.
            textinputfield.setLayout(0, page.row, y1);
            page.screen.bindItem(textinputfield);
            MainCanvas.setShowSpinner(false);
            if (page.screen.rightButton != null) {
                // The returned id replaces PageNavigator.pendingRequestId, and the comments go to
                // a PeopleListHandler for this page.
                PageNavigator.pendingRequestId = MainCanvas.connection.getCache()
                        .fetchPoiComments(
                                page.screen.rightButton.getAccount().getUserId(),
                                10, 0,
                                new PeopleListHandler(mainCanvas, page,
                                        800, 0));
            }
        }
    }
}
