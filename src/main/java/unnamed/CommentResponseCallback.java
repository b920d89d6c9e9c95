/*
 * Handles the outcome of posting a comment, with every update made under MainCanvas.lock. An error
 * becomes an alert. A String reply reloads the first ten comments for the poiid found in the
 * screen title. After that, the commenttext field is emptied and the screen is marked dismissed.
 * The spinner switched on at construction is switched off in the error and String branches.
 */
package unnamed;

public final class CommentResponseCallback
implements ResultListener {

    private MainCanvas mainCanvas;

    private Widget page;

    public CommentResponseCallback(MainCanvas mainscreen, Widget page) {
        this.page = page;
        mainCanvas = mainscreen;
        // Shown while the post is pending; onResult hides it for error and String results.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object finalResult) {
        synchronized (MainCanvas.lock) {
            // A page with no screen, or a screen whose state is zero or below, gets no update at
            // all.
            if (page == null
                    || page.screen == null
                    || page.screen.getState() <= 0) {
                return;
            }
            if (finalResult instanceof ServiceException) {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(
                        ((ServiceException) finalResult).getMessage(),
                        IconCache.getIconById(52), 0);
            } else if (finalResult instanceof Exception) {
                MainCanvas.setShowSpinner(false);
                MainCanvas.showAlert(((Exception) finalResult).toString(),
                        IconCache.getIconById(52), 0);
            } else if (finalResult instanceof String) {
                MainCanvas.setShowSpinner(false);
                page.screen.offsetX = 0;
                // The title must carry a numeric poiid parameter, otherwise Long.parseLong throws
                // while the lock is held.
                String poiId = TextUtils.findParam(
                        page.screen.title, "poiid");
                PageNavigator.pendingRequestId = MainCanvas.connection
                        .getCache().fetchPoiComments(
                                Long.parseLong(poiId), 10,
                                page.screen.offsetX,
                                new PeopleListHandler(mainCanvas, page,
                                        800, 0));
            }
            // Reached for every result that passed the screen check, errors included, so the typed
            // comment is cleared even when posting failed.
            Widget item = page.screen.panel.findItem("commenttext",
                    page.layer);
            if (item != null && item instanceof ChoiceGroupItem) {
                ChoiceGroupItem choiceItem = (ChoiceGroupItem) item;
                choiceItem.setSelected(true);
                choiceItem.setText("");
            }
            // Only an ExpandableItem page has its layout flag cleared and is reselected; other
            // pages go straight to the dismissal.
            if (page != null
                    && page instanceof ExpandableItem) {
                ExpandableItem expandable = (ExpandableItem) page;
                Widget self = expandable;
                expandable.clearNeedsLayout(false);
                self.setSelected(true);
            }
            page.screen.dismissed = true;
        }
    }
}
