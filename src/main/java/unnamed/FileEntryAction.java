/*
 * Acts on a chosen entry in a file browser when run. A name ending in "/" or equal to ".." is
 * opened through the browser; any other name is appended to the browser's path, and the browser is
 * then reloaded while MainCanvas.lock is held. If either step fails, an alert is shown and the
 * browser's error code decides the next step: 100 returns to the root, while 101 and 102 reset and
 * clear the page when a screen is current, then navigate to different page types.
 */
package unnamed;

final class FileEntryAction
    implements Runnable
{

    private final String fileName;
    private final FileBrowser browser;
    

    FileEntryAction(FileBrowser fileBrowser, String entryName)
    {
        browser = fileBrowser;
        fileName = entryName;
    }

    public final void run()
    {
        if(fileName.endsWith("/") || fileName.equals(".."))
        {
            try
            {
                // A successful open returns at once, so the reload below is skipped.
                browser.open(fileName);
                return;
            } 
            catch(Exception e)
            {
		MainCanvas.showAlert(TextUtils.translate("|:file_error"), IconCache.getIconById(52), 0);
		int errorCode = FileBrowser.getErrorCode(browser);
		boolean noFiles = errorCode == 100;
		if(noFiles)
			FileBrowser.showRoot();
		else
		{
			boolean noMemory = errorCode == 101;
			if(noMemory)
			{
			    if(MainCanvas.currentScreen != null)
			    {
				FileBrowser.getPage().reset();
				FileBrowser.getPage().menu.clear();
				MainCanvas.currentScreen.onUpdate();
			    }
			    // Navigation runs even when no screen is current; only the reset and redraw depend
			    // on one.
			    FileBrowser.getPage().menu.navigate(0, "#pagetype=6#", true);
			} 
			else
			{
			    boolean memCard = errorCode == 102;
			    if(memCard)
			    {
				if(MainCanvas.currentScreen != null)
				{
				    FileBrowser.getPage().reset();
				    FileBrowser.getPage().menu.clear();
				    MainCanvas.currentScreen.onUpdate();
				}
				FileBrowser.getPage().menu.navigate(0, "#pagetype=69#", true);
			    }
			}
		}
		return;
            }
        }
        else
        {
            FileBrowser.setPath(new StringBuffer().append(FileBrowser.getPath(browser)).append(fileName).toString());
        }
        try
        {
        	synchronized(MainCanvas.lock)
	        {
			FileBrowser.reload(browser);
	        }
        }
        catch(Exception e)
        {
	        MainCanvas.showAlert(TextUtils.translate("|:file_error"), IconCache.getIconById(52), 0);
		// Error codes other than 100, 101 and 102 leave the display as it is after the alert.
		int errorCode = FileBrowser.getErrorCode(browser);
            	boolean noFiles = errorCode == 100;
		if(noFiles)
		   FileBrowser.showRoot();
		else
		{
		    	boolean noMemory = errorCode == 101;
			if(noMemory)
			{
			    if(MainCanvas.currentScreen != null)
			    {
				FileBrowser.getPage().reset();
				FileBrowser.getPage().menu.clear();
				MainCanvas.currentScreen.onUpdate();
			    }
			    FileBrowser.getPage().menu.navigate(0, "#pagetype=6#", true);
			}
			else
			{
			    boolean memCard = errorCode == 102;
			    if(memCard)
			    {
				if(MainCanvas.currentScreen != null)
				{
				    FileBrowser.getPage().reset();
				    FileBrowser.getPage().menu.clear();
				    MainCanvas.currentScreen.onUpdate();
				}
				FileBrowser.getPage().menu.navigate(0, "#pagetype=69#", true);
			    }
			}
		}
    	}    
        return;    
    }    

}
