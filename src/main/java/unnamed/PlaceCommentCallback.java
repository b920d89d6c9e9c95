/*
 * Builds the place rating and comment form once the place's rating result arrives, then requests
 * the place's first ten comments. A rating holder adds five star images and an error shows an
 * alert instead. In both cases a rating link, a comment label, the commenttext input, the submit
 * button and a trailing field follow in consecutive layout slots counted from 20.
 * CommentResponseCallback later finds the input by the name commenttext.
 */
package unnamed;

public final class PlaceCommentCallback
implements ResultListener {

    private MainCanvas mainCanvas;

    private Widget page;

    public PlaceCommentCallback(MainCanvas mainscreen, Widget page1) {
        page = page1;
        mainCanvas = mainscreen;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object robj) {
        synchronized (MainCanvas.lock) {
            // Stops before any widget is touched if the page has no screen or the screen state is
            // zero or below.
            if (page == null
                    || page.screen == null
                    || page.screen.getState() <= 0) {
                return;
            }
            // Next free layout slot; each bound item takes one and post-increments it. With a
            // rating, the stars use 20 to 24 and the text field lands on 30. Without one, the
            // spacer takes 20 and the text field lands on 25.
            int k1 = 20;
            if (robj instanceof ServiceException) {
                MainCanvas.showAlert(
                        ((ServiceException) robj).getMessage(),
                        IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else if (robj instanceof Exception) {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(((Exception) robj).toString(),
                        IconCache.getIconById(52), 0);
            } else if (robj instanceof IntValueHolder) {
                int i = ((IntValueHolder) robj).getValue();
                // Always five images: the first rating-many get icon 156 and the rest get icon
                // 155. A rating of 3 gives three and two, and any rating above 5 gives five of
                // icon 156.
                for (int j = 0; j < 5; j++) {
                    ImageItem image = new ImageItem();
                    if (j < i) {
                        image.setContent(IconCache.getIconById(156));
                    } else {
                        image.setContent(IconCache.getIconById(155));
                    }
                    image.setLayout(0, page.row, k1++);
                    page.screen.bindItem(image);
                }
            }
            EmptyLayoutView view = new EmptyLayoutView();
            view.setLayout(0, page.row, k1++);
            page.screen.bindItem(view);
            LabelledTextItem labelItem1 = new LabelledTextItem(
                    null, null, TextUtils.translate("|:place_ratep"), "1",
                    null, null);
            labelItem1.setLayout(0, page.row, k1++);
            labelItem1.setOffset(5031, 0);
            if (page.screen.target != null) {
                // For a target whose account id is 77, this yields #pagetype=3#placeid=77#.
                labelItem1.params = (new StringBuffer())
                        .append("#pagetype=").append(3).append("#placeid=")
                        .append((page.screen.target.getAccount().getUserId()))
                        .append("#").toString();
            }
            page.screen.bindItem(labelItem1);
            // The same spacer object is bound a second time, between the two labels.
            page.screen.bindItem(view);
            LabelledTextItem labelItem2 = new LabelledTextItem(
                    null, null, TextUtils.translate("|:common_comment"), "1",
                    null, null);
            labelItem2.setLayout(0, page.row, k1++);
            labelItem2.setOffset(5015, 0);
            page.screen.bindItem(labelItem2);
            ChoiceGroupItem choiceItem = new ChoiceGroupItem(
                    mainCanvas.display, mainCanvas, "commenttext", null, null,
                    null, MainCanvas.primaryBuffer,
                    16777216, 1);
            choiceItem.setLayout(0, page.row, k1++);
            choiceItem.setLineCount(2);
            choiceItem.setSelected(true);
            page.screen.bindItem(choiceItem);
            ExpandableItem expandableitem = new ExpandableItem(
                    "commentbutton", null, TextUtils.translate("|:common_submit"),
                    null, null, null, null);
            expandableitem.setLayout(0, page.row, k1++);
            expandableitem.setOffset(5016, 0);
            expandableitem.setCollapsed(true);
            expandableitem.setSelected(true);
            page.screen.bindItem(expandableitem);
            TextInputField textinputfield = new TextInputField(null, null, 5);
            // The last item reuses k1 without incrementing, since nothing is laid out after it.
            textinputfield.setLayout(0, page.row, k1);
            page.screen.bindItem(textinputfield);
            MainCanvas.setShowSpinner(false);
            // The returned request id replaces PageNavigator.pendingRequestId, and the comments
            // are delivered to a PeopleListCallback for this page.
            if (page.screen.target != null) {
                // Requests ten comments from offset zero; target is checked here as it is
                // for the label params above.
                PageNavigator.pendingRequestId = MainCanvas
                        .connection
                        .getCache()
                        .fetchPlaceComments(
                                page.screen.target.getAccount().getUserId(), 10,
                                0, new PeopleListCallback(mainCanvas, page,
                                        800, 0));
            }
        }
    }
}
