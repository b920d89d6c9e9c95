/*
 * Shows a confirmation reply on the UI. The constructor turns the spinner on. onResult shows an
 * alert for any exception or for a string other than TRUE, and moves focus and menus for TRUE. It
 * then turns the spinner off.
 */
package unnamed;

public final class ConfirmResultHandler implements ResultListener
{
    private MainCanvas app;
    private Widget screen;

    public ConfirmResultHandler (MainCanvas app, Widget screen)
    {
        this.app = app;
        this.screen = screen;
        MainCanvas.setShowSpinner (true);
    }

    public final void onResult (Object result)
    {
        if (screen == null)
        {
            return;
        }

        // ServiceException is tested before the general Exception branch, so a ServiceException
        // shows its bare message rather than its toString text.
        if (result instanceof ServiceException)
        {
            ServiceException e = (ServiceException) result;
            // process exception
            MainCanvas.showAlert (e.getMessage (), IconCache.getIconById (52), 0);
        }
        else if (result instanceof Exception)
        {
            MainCanvas.showAlert (((Exception) result).toString (), IconCache.getIconById (52), 0);
        }
        else if (result instanceof String)
        {
            // Only the exact string TRUE counts as success; any other string, SUCCESS included,
            // shows the translated alert.
            if (result.equals ("TRUE"))
            {
                MainCanvas.currentPage.focusPerson (screen.screen.leftButton);

                app.commandRouter.attach (MainCanvas.currentScreen);
                MainCanvas.currentScreen.refresh ();

                app.hideMenuBar ();
                MainCanvas.showMapMenuBack ();
            }
            else
            {
                MainCanvas.showAlert (TextUtils.translate ("|:people_visible"), IconCache.getIconById (52), 0);
            }
        }

        MainCanvas.setShowSpinner (false);
    }
}
