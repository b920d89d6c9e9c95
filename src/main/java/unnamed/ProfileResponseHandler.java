/*
 * Completes a profile view when a String reply arrives, or shows an alert when the reply is an
 * exception. For a String it adds the email, the reply text and a details line to the display
 * list, then branches on whether app.elapsedTime equals the profile user's id. When they are
 * equal, it binds the display and one icon row per filled profile field to the screen, then
 * requests ContentTypes.ICON_64 data into the display through TextResultHandler. Otherwise it
 * requests the user's profile with a ProfileInfoCallback and keeps the returned id in
 * PageNavigator.pendingRequestId.
 */
package unnamed;

public final class ProfileResponseHandler implements ResultListener {

  private MainCanvas app;
  private ItemListWidget display;
  private Widget screen;
  private PlaceInfo profile;
  /**
   * Next item id for rows this handler creates; it starts at 23, so the separator gets 23, the
   * empty view 24, and field rows 25 onward.
   */
  private int itemIdCounter;
  /**
   * Passed on unchanged to ProfileInfoCallback.
   */
  private int requestMode;

  public ProfileResponseHandler(MainCanvas app, ItemListWidget display, Widget screen, PlaceInfo profile, int baseId, int requestMode) {
    this.display = display;
    this.screen = screen;
    this.app = app;
    this.profile = profile;
    this.itemIdCounter = 23;
    this.requestMode = requestMode;
    // The spinner is turned off again in onResult, on both the error and the String branches.
    MainCanvas.setShowSpinner(true);
  }

  public final void onResult(Object response) {

    synchronized (MainCanvas.lock) {
      // With no display list there is nowhere to add lines, so the reply is dropped.
      if (display == null) {
        return;
      }

      if (response instanceof ServiceException) {
        MainCanvas.setShowSpinner(false);
        MainCanvas.showAlert(((ServiceException) response).getMessage(), IconCache.getIconById(52), 0);
      } else if (response instanceof Exception) {
        MainCanvas.setShowSpinner(false);
        MainCanvas.showAlert(((Exception) response).toString(), IconCache.getIconById(52), 0);
      } else if (response instanceof String) {
        // The reply text is added as its own line only when it is not blank after trimming.
        String photoUrl = (String) response;
        // The same separator and empty view instances are bound around every field row below, so
        // they share one id each.
        LabelledTextItem separator = new LabelledTextItem(null, null, "  ", null, null, null);
        separator.setLayout(0, this.screen.row, itemIdCounter++);
        EmptyLayoutView lv = new EmptyLayoutView();
        lv.setLayout(0, screen.row, itemIdCounter++);

        // The literal text "null" counts as missing here and for every field below; a missing
        // email still adds an empty line.
        if (profile.getUser().getEmail() != null && profile.getUser().getEmail().length() > 0 && !profile.getUser().getEmail().equals("null")) {
          display.addItem("(" + profile.getUser().getEmail() + ")", true, 0, null, screen.screen);
        } else {
          display.addItem("", true, 0, null, screen.screen);
        }

        if (!photoUrl.trim().equals("")) {
          display.addItem(photoUrl, true, 0, null, null);
        }
        // Title and phone are looked up as translation keys, and the address goes through
        // TimeFormat.yearsFromPrefix followed by a years-old text; address and phone are each
        // preceded by ", ".
        StringBuffer details = new StringBuffer();

        if (profile.getTitle() != null && !profile.getTitle().equals("null") && profile.getTitle().length() > 0) {
          details.append(TextUtils.translate("|:" + profile.getTitle()));
        }
        if (profile.getAddress() != null && profile.getAddress().length() > 0 && !profile.getAddress().equals("null")) {
          details.append(", ").append(TimeFormat.yearsFromPrefix(profile.getAddress())).append(" ").append(TextUtils.translate("|:people_yearsold"));
        }
        if (profile.getPhone() != null && profile.getPhone().length() > 0 && !profile.getPhone().equals("null")) {
          details.append(", ").append(TextUtils.translate("|:" + profile.getPhone()));
        }
        display.addItem(details.toString(), true, 0, null, screen.screen);


        // The field rows are built only when app.elapsedTime equals the profile user's id;
        // otherwise the profile is requested first.
        if (app.elapsedTime == profile.getUser().getUserId()) {
          if (profile.getUser().getName() != null) {
            // With a user name the line is added with 5012 and this screen; without one it is
            // added with 0 and MainCanvas.currentScreen.
            display.addItem(TextUtils.translate("|:people_showonmap"), true, 5012, null, screen.screen);
          } else {
            display.addItem(TextUtils.translate("|:people_visible"), true, 0, null, MainCanvas.currentScreen);
          }

          PageNavigator.lastSyncTime = profile.getUser().getUserId();
          // The display is bound here, before any field row.
          screen.screen.bindItem(display);

          // Each filled field adds the separator, an icon row with the next id and the empty view,
          // in the fixed order website, description, category, photo URL, URL, email, hours.
          if (profile.getWebsite() != null && !profile.getWebsite().equals("null")) {
            screen.screen.bindItem(separator);

            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(158), profile.getWebsite(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getDescription() != null && !profile.getDescription().equals("null")) {
            screen.screen.bindItem(separator);
            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(159), profile.getDescription(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getCategory() != null && !profile.getCategory().equals("null")) {
            screen.screen.bindItem(separator);
            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(160), profile.getCategory(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getPhotoUrl() != null && !profile.getPhotoUrl().equals("null")) {
            screen.screen.bindItem(separator);
            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(161), profile.getPhotoUrl(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getUrl() != null && !profile.getUrl().equals("null")) {
            screen.screen.bindItem(separator);
            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(163), profile.getUrl(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getEmail() != null && !profile.getEmail().equals("null")) {
            screen.screen.bindItem(separator);
            LabelledTextItem infoItem = new LabelledTextItem(null, IconCache.getIconById(162), profile.getEmail(), null, null, null);
            infoItem.setLayout(0, screen.row, itemIdCounter++);
            screen.screen.bindItem(infoItem);
            screen.screen.bindItem(lv);
          }

          if (profile.getHours() != null && !profile.getHours().equals("null")) {
            screen.screen.bindItem(separator);
            // Only the hours row passes its text a second time and gets setOffset(5017, 0).
            Widget linkItem = new LabelledTextItem(null, IconCache.getIconById(154), profile.getHours(), profile.getHours(), null, null);
            linkItem.setOffset(5017, 0);
            linkItem.setLayout(0, screen.row, itemIdCounter++);

            screen.screen.bindItem(linkItem);
            screen.screen.bindItem(lv);
          }

          // The spinner is turned off right after this request is sent, not when its reply reaches
          // TextResultHandler.
          MainCanvas.connection.getEngine().requestUserData(profile.getUser().getUserId(), ContentTypes.ICON_64, new TextResultHandler(app, display));
          MainCanvas.setShowSpinner(false);
        } else {
          MainCanvas.setShowSpinner(false);
          // The callback gets the same display, profile and requestMode as this handler.
          PageNavigator.pendingRequestId = MainCanvas.connection.getEngine().requestUserProfile(app.elapsedTime, profile.getUser().getUserId(),
            new ProfileInfoCallback(app, display, profile, requestMode));
        }
      }
    }
  }
}
