/*
 * Turns a Vector of InfoRecord categories into link rows on the page's screen, one per category at
 * id 20 + i, each carrying the parameters that page type 29 reads back. Errors become alerts. The
 * spinner set in the constructor is switched off for every reply that is handled, but the early
 * return for a missing page skips that step.
 */
package unnamed;

import java.util.Vector;

/**
 * Shows the search directories (the place categories of placesearchcriteriaforclient.php) on the
 * search page's first tab. Each category links to page type 29 with the search parameters that
 * page's list request reads back: searchname (the label), searchtype (ntype), searchcategory and
 * searchtag.
 */
public final class SearchResultsHandler2 implements ResultListener {

    private MainCanvas app;

    private Widget page;

    public SearchResultsHandler2(MainCanvas app, Widget page) {
        this.app = app;
        this.page = page;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            if (page == null || page.screen == null || page.screen.getState() <= 0) {
                return;
            }
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
            } else if (result instanceof Vector) {
                Vector categories = (Vector) result;
                for (int i = 0; i < categories.size(); i++) {
                    // Every element must be an InfoRecord; any other type makes this cast throw.
                    InfoRecord category = (InfoRecord) categories.elementAt(i);
                    ItemListWidget item = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
                    // Example: the third category (i = 2) gets id 22.
                    item.setLayout(0, page.row, 20 + i);
                    item.setMode(0);
                    if (category.getThumbnailUrl() != null) {
                        item.setUrl(category.getThumbnailUrl());
                    }
                    item.addItem(category.getLabel(), true, 0, null, null);
                    // The record's fields map across: getUrl supplies searchtype, getDescription
                    // supplies searchcategory and getTitle supplies searchtag. A null field is
                    // written as the text "null".
                    item.params = "#pagetype=29#searchname=" + category.getLabel() + "#searchtype=" + category.getUrl()
                            + "#searchcategory=" + category.getDescription() + "#searchtag=" + category.getTitle() + "#";
                    item.setOffset(5087, 0);
                    page.screen.bindItem(item);
                }
                page.screen.dismissed = true;
            }
            MainCanvas.setShowSpinner(false);
        }
    }
}
