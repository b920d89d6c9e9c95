/*
 * Shows the outcome of a request as an alert and stops the spinner that its constructor started.
 */
package unnamed;

public final class ResultHandler4
    implements ResultListener
{

    private MainCanvas canvas;

    public ResultHandler4(MainCanvas canvas)
    {
        this.canvas = canvas;
        MainCanvas.setShowSpinner(true);
    }		
    
    public final void onResult(Object res)
    {
        // ServiceException is checked before Exception so that its message, not its toString text,
        // is shown. A SUCCESS string adds the left button user's name to a translated notice; any
        // other string is shown as it is.
        if(res instanceof ServiceException)
            MainCanvas.showAlert(((ServiceException)res).getMessage(), IconCache.getIconById(52), 0);
        else
        if(res instanceof Exception)
            MainCanvas.showAlert(((Exception)res).toString(), IconCache.getIconById(52), 0);
        else
        if(res instanceof String)
            if(res.equals("SUCCESS"))
            {
            	if(MainCanvas.currentScreen.leftButton != null)
            		MainCanvas.showAlert(
            				new StringBuffer().append(TextUtils.translate("|:people_addfriendsuc")).append(" ").append(MainCanvas.currentScreen.leftButton.getUser().getDisplayName()).toString(),
            				IconCache.getIconById(52), 0);
            }
            else
                MainCanvas.showAlert((String)res, IconCache.getIconById(52), 0);
        // Runs for every result, including types that none of the branches match.
        MainCanvas.setShowSpinner(false);
    }
}
