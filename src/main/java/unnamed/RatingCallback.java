/*
 * Reports the outcome of a rating request as an alert, then refreshes the command router and hides
 * the spinner the constructor turned on.
 */
package unnamed;

public final class RatingCallback implements ResultListener
{
    private App screen;

    /**
     * Constructor.
     *
     * @param screen
     *            The screen
     */
    public RatingCallback(App screen) {
        this.screen = screen;
        App.setShowSpinner(true);
    }

    /**
     * @see ResultListener#onResult(Object)
     */
    public final void onResult(Object o) {
        synchronized (App.lock) {
            if (o instanceof ErrorResult) {
                App.showAlert(((ErrorResult) o).getMessage(), Strings.get(52), 0);
            }
            else if (o instanceof Exception) {
                App.setShowSpinner(false);
                App.showAlert(o.toString(), Strings.get(52), 0);
            }
            else if (o instanceof String) {
                // A result equal to SUCCESS shows the translated success message, and any other
                // string is shown as received.
                if (((String) o).equals("SUCCESS")) {
                    App.showAlert(Lang.translate("|:common_ratesuc"), Strings.get(52), 0);
                }
                else {
                    App.showAlert(((String) o), Strings.get(52), 0);
                }
            }

            //refresh
            screen.commandRouter.refresh();

            // Runs after the refresh for every result type, including ErrorResult and unexpected
            // objects.
            App.setShowSpinner(false);
        }
    }
}
