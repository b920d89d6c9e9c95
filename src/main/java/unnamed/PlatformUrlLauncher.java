/*
 * Hands a phone number or a web address to the MIDlet's platformRequest on a new thread, so the
 * caller does not block. dial and openUrl store the target and set mode, and run chooses between
 * the "tel:" request and the URL request by that mode.
 */
package unnamed;

import com.zalrano.midlet.Main;

import javax.microedition.midlet.MIDlet;

public final class PlatformUrlLauncher
implements Runnable
{
	private int mode = -1;
	private String phoneNumber;
	private String url;

	public final void dial(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
		mode = 0;
		new Thread(this).start();
	}

	public final void openUrl(String url)
	{
		if (url.startsWith("http://") || url.startsWith("https://"))
		this.url = url;
		else
		this.url = "http://" + url;
		mode = 1;
		new Thread(this).start();
	}

	// The command code's names: browse opens a web address (A5017), open dials a number (A5018).
	public final void browse(String url)
	{
		openUrl(url);
	}

	public final void open(String phoneNumber)
	{
		dial(phoneNumber);
	}

	public final void run()
	{
		switch (mode)
		{
			case 0:
			try
			{
				((MIDlet) Main.instance).platformRequest("tel:" + phoneNumber);
			}
			catch (Exception e)
			{
				// Failures of platformRequest are only printed, so the caller is never told about
				// them.
				e.printStackTrace();
			}
			break;

			case 1:
			try
			{
				((MIDlet) Main.instance).platformRequest(url);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
	}
}
