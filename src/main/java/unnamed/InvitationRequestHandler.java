/*
 * Fills an already shown screen with the contact rows of a fetched invitation. The constructor
 * turns the spinner on, and onResult runs under MainCanvas.lock. onResult ignores the reply when
 * the screen is gone or empty, and shows an alert for exceptions. For an InviteInfo it appends a
 * spacer, a detail row and a divider for each of phone, email and location that is present, then
 * turns the spinner off.
 */
package unnamed;

public final class InvitationRequestHandler implements ResultListener
{
    private MainCanvas app;
    private Widget screen;

    public InvitationRequestHandler (MainCanvas app, Widget screen)
    {
        this.screen = screen;
        this.app = app;
        MainCanvas.setShowSpinner (true);
    }

    public final void onResult (Object result)
    {
        synchronized (MainCanvas.lock)
        {
            // Rows are appended to the existing item list, so a screen that has been torn down or
            // holds no items is left untouched.
            if (screen == null || screen.screen == null || screen.screen.getItemCount () <= 0)
            {
                return;
            }

            if (result instanceof ServiceException)
            {
                ServiceException e = (ServiceException) result;
                // process exception
                MainCanvas.showAlert (e.getMessage (), IconCache.getIconById (52), 0);
                MainCanvas.setShowSpinner (false);
            }
            else if (result instanceof Exception)
            {
                MainCanvas.setShowSpinner (false);
                MainCanvas.showAlert (((Exception) result).toString (), IconCache.getIconById (52), 0);
            }
            else if (result instanceof InviteInfo)
            {
                InviteInfo invitation = (InviteInfo) result;
                // itemY is the vertical slot passed to each layout call and grows by one per
                // laid-out row. The spacer takes 20 and the divider 21, so with all three details
                // present phone, email and location get 22, 23 and 24; a missing phone moves email
                // up to 22.
                int itemY = 20;

                TextInputField message = new TextInputField (null, null, 10);
                message.layout (0, screen.row, 20);
                message.setFocused(true);

                Widget blankline = new LabelledTextItem (null, null, "  ", null, null, null);
                blankline.layout (0, screen.row, itemY++);

                Widget divider = new EmptyLayoutView ();
                divider.layout (0, screen.row, itemY++);

                // 1. if the object contains the phone number
                if (invitation.getPhone () != null && !invitation.getPhone ().equals ("null"))
                {
                    screen.screen.addItem (blankline);

                    Widget phoneItem = new LabelledTextItem (null, IconCache.getIconById (158),
                            invitation.getPhone (), null, null, null);
                    phoneItem.layout (0, screen.row, itemY++);

                    screen.screen.addItem (phoneItem);
                    screen.screen.addItem (divider);
                }

                // 2. if the object contains the email address
                if (invitation.getEmail () != null && !invitation.getEmail ().equals ("null"))
                {
                    screen.screen.addItem (blankline);

                    Widget emailItem = new LabelledTextItem (null, IconCache.getIconById (154), invitation.getEmail (), invitation.getEmail (), null, null);
                    emailItem.setOffset (5017, 0);
                    emailItem.layout (0, screen.row, itemY++);

                    screen.screen.addItem (emailItem);
                    screen.screen.addItem (divider);
                }

                // 3. if the object contains the location address
                String location = null;
                // The shown location is a plus sign, then the country code looked up by the place
                // name in PageNavigator.countryCodes, then the place id; with no name the code
                // part is empty, so "+" is followed directly by the id.
                if (invitation.getLocation () != null)
                {
                    String countryName = invitation.getLocation ().getName ();
                    if (countryName == null)
                    {
                        countryName = "";
                    }
                    else
                    {
                        countryName = (String) PageNavigator.countryCodes.get (countryName);
                    }
                    location = "+" + countryName + invitation.getLocation ().getId ();
                }

                // A location string ending in the text null, as when the id part is null, is
                // dropped so no location row is added.
                if (location != null && location.endsWith ("null"))
                {
                    location = null;
                }
                if (location != null && location.length () > 0)
                {
                    screen.screen.addItem (blankline);

                    Widget locationItem = new LabelledTextItem (null, IconCache.getIconById (153), location, location, null, null);
                    locationItem.layout (0, screen.row, itemY++);
                    locationItem.setOffset (5018, 0);

                    screen.screen.addItem (locationItem);
                    screen.screen.addItem (divider);
                }

                InviteInfo tmpInvitation = invitation;

                MainCanvas.setShowSpinner (false);
            }
        }
    }
}
