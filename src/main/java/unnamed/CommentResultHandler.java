package unnamed;

/**
 * Reply to a comment on a place (command 5016): on success the place's comments are reloaded from
 * the first page; in every case the comment box is cleared and hidden again. The POI and person
 * variants are CommentResponseCallback and CommentResultHandler2.
 */
public final class CommentResultHandler implements ResultListener {

    private MainCanvas app;

    private Widget page;

    public CommentResultHandler(MainCanvas app, Widget page) {
        this.app = app;
        this.page = page;
        // The spinner starts with the request; onResult turns it off once the page is still shown.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        // Holds MainCanvas.lock while reading and changing the page's widgets.
        synchronized (MainCanvas.lock) {
            // A page with no screen, or whose screen state is 0 or less, has been left, and the
            // reply is ignored.
            if (page == null || page.screen == null || page.screen.getState() <= 0) {
                return;
            }
            MainCanvas.setShowSpinner(false);
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
            } else if (result instanceof String) {
                // Comments reload from the first page: offset 0, 10 per request.
                page.screen.offsetX = 0;
                String placeId = TextUtils.findParam(page.screen.title, "placeid");
                // The place id comes from the placeid parameter in the screen title.
                PageNavigator.pendingRequestId = MainCanvas.connection.getDispatcher().fetchPlaceComments(
                        Long.parseLong(placeId), 10, page.screen.offsetX, new PeopleListCallback(app, page, 800, 0));
            }
            Widget item = page.screen.panel.findChild("commenttext", page.layer);
            if (item instanceof ChoiceGroupItem) {
                item.setSelected(true);
                ((ChoiceGroupItem) item).setText("");
            }
            if (page instanceof ExpandableItem) {
                ((ExpandableItem) page).clearNeedsLayout(false);
                page.setSelected(true);
            }
            // The comment box is hidden after failures as well as success.
            page.screen.dismissed = true;
        }
    }
}
