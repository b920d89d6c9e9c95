/*
 * Turns the reply to a places request into rows on an existing list screen. The rows are laid out
 * under item ids counted from baseId. The constructor turns the spinner on and derives placeType
 * from baseId. onResult, run under MainCanvas.lock, shows an alert for an exception, or clears the
 * id range and rebuilds it from a Vector of ResponseHolder entries. In append mode the reply is a
 * two-element Vector: the first slot may carry an InviteInfo shown above the list, and the second
 * holds the places or an error. After the rows it moves one of four paging counters of the screen
 * by scrollStep times ten and adds previous and next links.
 */
package unnamed;

import java.util.Vector;

/**
 * Fills a places list screen with the places from a response.
 */
public final class PlacesResponseHandler implements ResultListener {

  /**
   * Passed to each ItemListWidget built for a place.
   */
  private MainCanvas app;
  /**
   * Its row sets the layout row of every item and also selects which paging counter is moved; its
   * inner screen receives the items.
   */
  private Widget screen;
  /**
   * First item id of this list; the ids used run from baseId-2 to baseId+22, as laid out in
   * onResult.
   */
  private int baseId = 0;
  /**
   * Multiplied by 10 and added to the paging counter chosen by screen.row, so a negative step
   * moves back.
   */
  private int scrollStep = 0;
  /**
   * When true the reply is expected as a Vector holding an invite slot and a places slot, rather
   * than the places Vector itself.
   */
  private boolean appendMode = false;
  /**
   * Picks the alert text for an empty list: 2 and 3 have their own texts, and any other value uses
   * the general one.
   */
  private int placeType = 0;

  /**
   * Stores the settings, maps baseId to placeType and turns the spinner on; onResult turns it off
   * when it runs to its end.
   */
  public PlacesResponseHandler(MainCanvas app, Widget screen,
    int baseId, int scrollStep, boolean append) {
    this.screen = screen;
    this.app = app;
    this.scrollStep = scrollStep;
    this.baseId = baseId;
    this.appendMode = append;

    // Only 600, 700 and 800 are mapped; for example baseId 700 gives placeType 3, and any other
    // baseId keeps 0, which falls to the general empty-list text.
    switch (baseId) {
      case 600:
        placeType = 1;
        break;
      case 700:
        placeType = 3;
        break;
      case 800:
        placeType = 2;
        break;
    }

    MainCanvas.setShowSpinner(true);
  }

  /**
   * Runs under MainCanvas.lock so the screen is not changed while other code holding that lock
   * uses it.
   */
  public final void onResult(Object response) {

    synchronized (MainCanvas.lock) {
      int i;

      // Nothing is changed when the screen or its inner screen is missing, or when the inner
      // screen's state is 0 or below.
      if (this.screen == null || this.screen.screen == null || this.screen.screen.getState() <= 0) {
        return;
      }

      // A ServiceException shows only its message and other exceptions show their toString text;
      // in both cases the list stays as it was.
      if (response instanceof ServiceException) {
        MainCanvas.showAlert(((ServiceException) response).getMessage(), IconCache.getIconById(52), 0);
      } else if (response instanceof Exception) {
        MainCanvas.showAlert(((Exception) response).toString(), IconCache.getIconById(52), 0);
      } else if (response instanceof Vector) {
        if (appendMode) {
          Vector v = (Vector) response;
          // A reply with fewer than two elements adds nothing to the list.
          if (v.size() >= 2) {
            //clear the list
            for (i = -2; i < 23; i++) {
              // Clears baseId-2 to baseId+22, the invite slots included; with baseId 600 that is
              // ids 598 to 622, so rows from the previous page are gone before new ones are bound.
              this.screen.screen.panel.removeItem(this.screen.screen.displayTime, baseId + i, false);
            }

            // The first slot is used only when it is an InviteInfo; anything else there is
            // ignored.
            if (v.elementAt(0) instanceof InviteInfo) {
              InviteInfo info = (InviteInfo) v.elementAt(0);
              if (info != null) {
                // show invite information either as text or
                // image with optional hyperlink
                if (info.getName() != null) {
                  // A name wins over media: the invite becomes a text row at id baseId-1, and
                  // media is checked only when the name is null.
                  Widget inviteItem = new LabelledTextItem(null, null, info.getName(), "1", null, MainCanvas.secondaryBuffer);
                  inviteItem.setLayout(0, screen.row, baseId - 1);

                  // With a profile or location the row gets params carrying the user id; otherwise
                  // it keeps the email in extra and gets the other setOffset values.
                  if (info.getProfile() != null || info.getLocation() != null) {
                    inviteItem.params = "#pagetype=54#advid=" + info.getUserId() + "#advsid=" + (String) null + "#";
                    inviteItem.setOffset(5069, 0);
                  } else {
                    inviteItem.extra = info.getEmail();
                    inviteItem.setOffset(5017, 1);
                  }
                  screen.screen.bindItem(inviteItem);
                } else if (info.getMedia() != null) {
                  // Image row used when there is media but no name; it takes the same id and the
                  // same two branches as the text row.
                  ImageItem inviteItem = new ImageItem(null, null, false, "1", null, 0, 0, 4, 32);
                  inviteItem.setLayout(0, screen.row, baseId - 1);

                  if (info.getProfile() != null || info.getLocation() != null) {
                    inviteItem.params = "#pagetype=54#advid=" + info.getUserId() + "#advsid=" + (String) null + "#";
                    inviteItem.setOffset(5069, 0);
                  } else {
                    inviteItem.extra = info.getEmail();
                    inviteItem.setOffset(5017, 1);
                  }

                  // The link URL is set only when the media carries one.
                  if (info.getMedia().getUrl() != null) {
                    inviteItem.setLinkUrl(info.getMedia().getUrl());
                  }
                  screen.screen.bindItem(inviteItem);
                }

                // The divider at baseId-2 is bound for any non-null InviteInfo, even one with
                // neither a name nor media.
                TextInputField inviteDivider = new TextInputField(null, null, 3);
                inviteDivider.setLayout(0, screen.row, baseId - 2);
                screen.screen.bindItem(inviteDivider);
              }
            }

            // In the second slot a ServiceException is dropped silently, other exceptions are
            // alerted, and only a Vector builds the list.
            Object objKey = v.elementAt(1);
            if (objKey instanceof ServiceException) {
              // service errors in the list part are not shown
            } else if (objKey instanceof Exception) {
              MainCanvas.showAlert(((Exception) objKey).toString(), IconCache.getIconById(52), 0);
            } else if (objKey instanceof Vector) {
              Vector places = (Vector) objKey;
              // An empty list shows the alert and then still runs the paging step and the links
              // below.
              if (places.size() == 0) {
                switch (this.placeType) {
                  case 2:
                    MainCanvas.showAlert(TextUtils.translate("|:common_friendspnull"), IconCache.getIconById(52), 0);
                    break;

                  case 3:
                    MainCanvas.showAlert(TextUtils.translate("|:common_mineplacesnull"), IconCache.getIconById(52), 0);
                    break;
                  default:
                    MainCanvas.showAlert(TextUtils.translate("|:common_placesnull"), IconCache.getIconById(52), 0);
                    break;
                }
              }
              ItemListWidget widget;
              ResponseHolder holder;
              TextInputField divider;

              // Each place i takes two ids, the row at baseId+2i and its divider at baseId+2i+1;
              // ten places fill baseId to baseId+19, just below the link ids that start at
              // baseId+20.
              for (i = 0; i < places.size(); i++) {
                holder = (ResponseHolder) places.elementAt(i);

                widget = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
                widget.setLayout(0, screen.row, baseId + (i << 1));
                widget.setMode(0);

                widget.setUrl(holder.getAccount().getImageUrl());

                // The row has three lines. The first is the account name, and the second is the
                // creator's profile name after a translated label. The third joins
                // getCreatedAt()/1000, a translated distance text and the time since getUpdatedAt.
                widget.addItem(holder.getAccount().getName(), true, 0, null, null);
                widget.addItem(TextUtils.translate("|:place_createdby") + " " + holder.getProfile().getName(), true, 0, null, null);

                widget.addItem((holder.getCreatedAt() / 1000) + " " + TextUtils.translate("|:common_kmaway") + " " + TimeFormat.timeAgo(holder.getUpdatedAt()) + " " + TextUtils.translate("|:common_ago"), true, 0, null, null);
                // The params string carries the account id of this place.
                widget.params = "#pagetype=12#placeid=" + holder.getAccount().getId() + "#";

                widget.setOffset(5007, 0);
                screen.screen.bindItem(widget);

                divider = new TextInputField(null, new int[]{0, 0}, 10);
                divider.setLayout(0, screen.row, baseId + (i << 1) + 1);
                divider.setFocused2(true);
                screen.screen.bindItem(divider);
              }
              // move the paging offset of the current list by the scroll step
              switch (this.screen.row) {
                // Exactly one counter moves; for example row 101 with offsetY 20 and scrollStep -1
                // gives 10. Other rows move nothing and never show the previous link.
                case 100:
                  screen.screen.offsetX = screen.screen.offsetX + (scrollStep * 10);
                  break;
                case 101:
                  screen.screen.offsetY = screen.screen.offsetY + (scrollStep * 10);
                  break;
                case 102:
                  screen.screen.pageIndex = screen.screen.pageIndex + (scrollStep * 10);
                  break;
                case 103:
                  screen.screen.totalCount = screen.screen.totalCount + (scrollStep * 10);
                  break;
              }

              // show PREVIOUS link when the list is scrolled
              if ((screen.row == 100 && screen.screen.offsetX > 0) ||
                (screen.row == 101 && screen.screen.offsetY > 0) ||
                (screen.row == 102 && screen.screen.pageIndex > 0) ||
                (screen.row == 103 && screen.screen.totalCount > 0)) {
                // show PREVIOUS link
                Widget next = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
                // The previous link is shown when the moved counter is above 0; it sits at
                // baseId+22, with a blank row at baseId+21.
                next.setLayout(0, screen.row, baseId + 20 + 2);
                next.setOffset(5004, 0);
                screen.screen.bindItem(next);
                LabelledTextItem divBlank = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
                divBlank.setLayout(0, screen.row, baseId + 20 + 1);
                screen.screen.bindItem(divBlank);
              }
              // A next link at baseId+20 appears only when exactly 10 places came back.
              if (places.size() == 10) {
                Widget next = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
                next.setLayout(0, screen.row, baseId + 20);
                next.setOffset(5003, 0);
                screen.screen.bindItem(next);
              }

              // Set only after a places Vector was laid out; error replies and short append
              // replies leave it unchanged.
              screen.screen.dismissed = true;
            }
          }
        } else {
          // Without append mode the reply itself is the places Vector; the alert for an empty list
          // is shown before the old rows are cleared.
          Vector places = (Vector) response;
          if (places.size() == 0) {
            switch (this.placeType) {
              case 2:
                MainCanvas.showAlert(TextUtils.translate("|:common_friendspnull"), IconCache.getIconById(52), 0);
                break;

              case 3:
                MainCanvas.showAlert(TextUtils.translate("|:common_mineplacesnull"), IconCache.getIconById(52), 0);
                break;
              default:
                MainCanvas.showAlert(TextUtils.translate("|:common_placesnull"), IconCache.getIconById(52), 0);
                break;
            }
          }
          // Clears baseId to baseId+22, which covers the place, divider and link ids; the invite
          // ids baseId-2 and baseId-1 are left in place.
          for (i = 0; i < 23; i++) {
            this.screen.screen.panel.removeItem(this.screen.screen.displayTime, baseId + i, false);
          }
          ItemListWidget widget;
          ResponseHolder holder;
          TextInputField divider;

          // Builds the same rows, with the same ids and paging, as the append branch above.
          for (i = 0; i < places.size(); i++) {
            holder = (ResponseHolder) places.elementAt(i);

            widget = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
            widget.setLayout(0, screen.row, baseId + (i << 1));
            widget.setMode(0);

            widget.setUrl(holder.getAccount().getImageUrl());

            widget.addItem(holder.getAccount().getName(), true, 0, null, null);
            widget.addItem(TextUtils.translate("|:place_createdby") + " " + holder.getProfile().getName(), true, 0, null, null);

            widget.addItem((holder.getCreatedAt() / 1000) + " " + TextUtils.translate("|:common_kmaway") + " " + TimeFormat.timeAgo(holder.getUpdatedAt()) + " " + TextUtils.translate("|:common_ago"), true, 0, null, null);
            widget.params = "#pagetype=12#placeid=" + holder.getAccount().getId() + "#";

            widget.setOffset(5007, 0);
            screen.screen.bindItem(widget);

            divider = new TextInputField(null, new int[]{0, 0}, 10);
            divider.setLayout(0, screen.row, baseId + (i << 1) + 1);
            divider.setFocused2(true);
            screen.screen.bindItem(divider);
          }
          // move the paging offset of the current list by the scroll step
          switch (this.screen.row) {
            case 100:
              screen.screen.offsetX = screen.screen.offsetX + (scrollStep * 10);
              break;
            case 101:
              screen.screen.offsetY = screen.screen.offsetY + (scrollStep * 10);
              break;
            case 102:
              screen.screen.pageIndex = screen.screen.pageIndex + (scrollStep * 10);
              break;
            case 103:
              screen.screen.totalCount = screen.screen.totalCount + (scrollStep * 10);
              break;
          }

          // show PREVIOUS link when the list is scrolled
          if ((screen.row == 100 && screen.screen.offsetX > 0) ||
            (screen.row == 101 && screen.screen.offsetY > 0) ||
            (screen.row == 102 && screen.screen.pageIndex > 0) ||
            (screen.row == 103 && screen.screen.totalCount > 0)) {
            // show PREVIOUS link
            Widget next = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
            next.setLayout(0, screen.row, baseId + 20 + 2);
            next.setOffset(5004, 0);
            screen.screen.bindItem(next);
            LabelledTextItem divBlank = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
            divBlank.setLayout(0, screen.row, baseId + 20 + 1);
            screen.screen.bindItem(divBlank);
          }
          if (places.size() == 10) {
            Widget next = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
            next.setLayout(0, screen.row, baseId + 20);
            next.setOffset(5003, 0);
            screen.screen.bindItem(next);
          }

          screen.screen.dismissed = true;
        }
      }
      // Reached after every reply that passes the screen check, errors included.
      MainCanvas.setShowSpinner(false);
    }
  }
}
