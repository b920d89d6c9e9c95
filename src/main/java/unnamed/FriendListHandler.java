/*
 * Fills a paged friend list on an open popup once a friend request finishes. The constructor turns
 * the spinner on, and onResult turns it off again when the popup is still open. onResult turns an
 * error into an alert, and turns a Vector of PlaceInfo entries into list rows starting at row 20,
 * followed by back and forward navigator links. The list type chooses which page a selected friend
 * opens and which parameters are carried over from the popup's title.
 */
package unnamed;

import java.util.Vector;

public final class FriendListHandler implements ResultListener {
  private MainCanvas app;
  private Popup listScreen = null;
  private int pageOffset = 0;

  /**
   * Selects the row parameters: 0 opens pagetype 13 for the friend, and 1 opens pagetype 35 with
   * name, url and any text or subject.
   */
  private int listType;

  public FriendListHandler(MainCanvas app, Popup listScreen, int pageOffset, int listType) {
    this.app = app;
    this.listScreen = listScreen;
    this.pageOffset = pageOffset;
    this.listType = listType;

    MainCanvas.setShowSpinner(true);
  }


  /**
   * Fills the list screen with the received friends, or shows an alert on error.
   *
   * @param result a Vector of results, or the error that occurred
   */
  public final void onResult(Object result) {
    // Runs under the shared canvas lock, and only while the popup is open (state above zero), so a
    // late result for a closed popup is dropped.
    synchronized (MainCanvas.lock) {
      if (listScreen != null && listScreen.getState() > 0) {
        if (result instanceof ServiceException) {
          MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
        } else if (result instanceof Exception) {
          MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
        } else if (result instanceof Vector) {
          PlaceInfo info;
          Widget w;


          Vector results = (Vector) result;

          // An empty page ends here with an alert, and the rows of the previous page are left in
          // place.
          if (results.size() == 0) {
            MainCanvas.showAlert(TextUtils.translate("|:common_friendsnull"), IconCache.getIconById(52), 0);
            MainCanvas.setShowSpinner(false);
            return;
          }

          int index = 20;
          // clear the rows used by the previous page
          for (int i = 0; i < 23; i++) {
            // Ten users at two rows each, plus three navigator rows, make 23 rows, so row 20
            // through row 42 are cleared.
            listScreen.panel.clearRow(listScreen.displayTime, i + 20, false);
          }


          for (int i = 0; i < results.size(); i++) {
            info = (PlaceInfo) results.elementAt(i);
            // Entries without a user are skipped and use no rows.
            if (info.getUser() != null) {
              ItemListWidget listItem = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
              listItem.setLayout(0, 0, index++);
              listItem.setMode(0);
              listItem.setUrl(info.getUser().getUrl());
              listItem.addItem(info.getUser().getName(), true, 0, null, listScreen);
              if (info.getUser().getLastSeen() != null)
                listItem.addItem(((int)info.getId()/1000) + " " + TextUtils.translate("|:common_kmaway") + " " + TimeFormat.timeAgo(info.getUser().getLastSeen().getTime()) + " " + TextUtils.translate("|:common_ago"), true, 0, null, listScreen);
              if (listType == 0) {
                listItem.params = "#pagetype=13#peopleid=" + info.getUser().getId() + "#";
              } else if (listType == 1) {
                listItem.params = "#pagetype=35#peopleid=" + info.getUser().getId() + "#name=" + info.getUser().getName() + "#url=" + info.getUser().getUrl() + "#";
                String text = TextUtils.findParam(listScreen.title,"text");
                if(text !=null && text.length() >0)
                  listItem.params+="text="+text+"#";
                
                text = TextUtils.findParam(listScreen.title,"subject");
                if(text !=null && text.length() >0)
                  listItem.params+="subject="+text+"#";
              }
              listItem.setOffset(5008, 0);
              listScreen.bindItem(listItem);


              // Adds a spacer row after each friend, so every user takes two consecutive rows.
              TextInputField space = new TextInputField(null, new int[]{0, 0}, 10);
              space.setLayout(0, 0, index++);
              space.setFocused2(true);
              listScreen.bindItem(space);


            }
          }

          //populate navigator
          listScreen.offsetX += pageOffset * 10;
          // The back link is shown only when the shifted offset is above zero, meaning this is not
          // the first page.
          if (listScreen.offsetX > 0) {
            w = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
            w.setLayout(0, 0, index++);
            w.params = "#listtype=" + listType + "#";
            w.setOffset(5024, 0);
            listScreen.bindItem(w);

            w = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
            w.setLayout(0, 0, index++);
            listScreen.bindItem(w);
          }


          // Exactly ten results count as a full page, so only then is a forward link added; that
          // case assumes more friends may follow.
          if (results.size() == 10) {
            w = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
            w.setLayout(0, 0, index);
            w.params = "#listtype=" + listType + "#";
            w.setOffset(5025, 0);
            listScreen.bindItem(w);
          }

        }
        MainCanvas.setShowSpinner(false);
      }
    }
  }
}
