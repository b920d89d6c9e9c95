/*
 * Receives the result of a community list request and, while the target view is still on screen,
 * either alerts the error or adds a community choice field to that view's screen. The constructor
 * turns the spinner on, and onResult runs under App.lock and turns the spinner off. A received
 * Vector is also stored on the command router, and the router's communityIndex picks the
 * preselected option.
 */
package unnamed;

import java.util.Vector;

/**
 * @class CommunityListCallback
 *
 * Shows the received community list as a selection field.
 */
public final class CommunityListCallback implements ResultListener
{
    private Widget view;
    private MainCanvas  screen;

    /**
     * Constructor.
     *
     * @param screen
     *            The screen
     * @param view
     *            The item whose screen receives the field
     */
    public CommunityListCallback(MainCanvas screen, Widget view) {
        this.view = view;
        this.screen = screen;
        App.setShowSpinner(true);
    }

    /**
     * @see ResultListener#onResult(Object)
     */
    public final void onResult(Object o) {
        synchronized (App.lock) {
            // Results that arrive after the view has left the screen do not touch the UI at all.
            if ((view != null) && (view.screen != null) && (view.screen.isOnScreen() > 0)) {
                if (o instanceof ServiceException) {
                    // A ServiceException shows its message, while any other exception shows its
                    // toString text.
                    App.showAlert(((ServiceException) o).getMessage(), Strings.get(52), 0);
                    App.setShowSpinner(false);
                }
                else if (o instanceof Exception) {
                    App.showAlert(((Exception) o).toString(), Strings.get(52), 0);
                    App.setShowSpinner(false);
                }
                else if (o instanceof Vector) {
                    // get community list
                    Vector communityList = (Vector) o;
                    // The list is stored before the size check, so the router keeps it even when
                    // only the null option is shown.
                    screen.commandRouter.communities = communityList;

                    // Real options are offered only for two or more entries. With zero or one
                    // entry the else branch offers just the null option.
                    if (communityList.size() >= 2) {
                        String[] items = new String[communityList.size()];
                        for (int s = 0; s < communityList.size(); s++) {
                            // A community with an empty name is shown as the translated null label
                            // padded with a space on each side. For example, the names "", "A",
                            // "B" give three options, with the padded label first.
                            if (((NamedItem) communityList.elementAt(s)).getItemName().equals("")) {
                                items[s] = new StringBuffer().append(" ").append(
                                    Lang.translate("|:common_null")).append(" ").toString();
                            }
                            else {
                                items[s] = ((NamedItem) communityList.elementAt(s)).getItemName();
                            }
                        }

                        InputField community = new ChoiceGroupItem(screen.display, screen, "community", null, Lang.translate("|:common_community"), null,
                            App.primaryBuffer, 64, 1);
                        community.setLayout(0, view.row, 9);
                        community.setOptions(items);
                        // The preselection comes from the router's stored index, so it refers to a
                        // position in the list stored above.
                        community.setSelectedIndex(screen.commandRouter.communityIndex);
                        view.screen.add(community);
                    }
                    else {
                        InputField community = new ChoiceGroupItem(screen.display, screen, "community", null, Lang.translate("|:common_community"), null,
                            App.primaryBuffer, 64, 1);
                        community.setLayout(0, view.row, 9);
                        // created a default selection, the null selection
                        community.setOptions(new String[] { new StringBuffer().append(" ").append(
                            Lang.translate("|:common_null")).append(" ").toString() });
                        // The single null option is always preselected.
                        community.setSelectedIndex(0);

                        view.screen.add(community);
                    }
                }

                // This is reached for every result type once the view is on screen, including
                // results that are neither exceptions nor a Vector.
                App.setShowSpinner(false);
            }
        }
    }
}
